package ar.gob.telvizo.mobile.android.contribuyentes.libconfigjson.models;

/**
 * One entry of a platform's deployment list: the app version and the id of the entorno that
 * version uses.
 */
public class VersionDeployment {

    private String version;
    /**
     * Holds the entorno's id as text, not an entorno object; finding the matching entorno is up to
     * the caller.
     */
    private String entorno;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getEntorno() {
        return entorno;
    }

    public void setEntorno(String entorno) {
        this.entorno = entorno;
    }
}
