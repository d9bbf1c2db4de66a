/*
 * Holds the endpoints and identifiers of one backend environment. It has a separate auth URL,
 * service id, system host and web-service URL for a CF and a Sua variant, plus a plain wsURL.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.libconfigjson.models;

public class Entorno {

    private String id;
    private String authURLCF;
    private String serviceidCF;
    private String systemHostCF;
    private String wsURLCF;
    private String authURLSua;
    private String serviceidSua;
    private String systemHostSua;
    private String wsURLSua;
    /**
     * Has no CF or Sua counterpart and no alias accessor.
     */
    private String wsURL;

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getAuthURLCF() {
        return authURLCF;
    }

    public void setAuthURLCF(String authURLCF) {
        this.authURLCF = authURLCF;
    }

    public String getServiceidCF() {
        return serviceidCF;
    }

    public void setServiceidCF(String serviceidCF) {
        this.serviceidCF = serviceidCF;
    }

    public String getSystemHostCF() {
        return systemHostCF;
    }

    public void setSystemHostCF(String systemHostCF) {
        this.systemHostCF = systemHostCF;
    }

    public String getWsURLCF() {
        return wsURLCF;
    }

    public void setWsURLCF(String wsURLCF) {
        this.wsURLCF = wsURLCF;
    }

    public String getAuthURLSua() {
        return authURLSua;
    }

    public void setAuthURLSua(String authURLSua) {
        this.authURLSua = authURLSua;
    }

    public String getServiceidSua() {
        return serviceidSua;
    }

    public void setServiceidSua(String serviceidSua) {
        this.serviceidSua = serviceidSua;
    }

    public String getSystemHostSua() {
        return systemHostSua;
    }

    public void setSystemHostSua(String systemHostSua) {
        this.systemHostSua = systemHostSua;
    }

    public String getWsURLSua() {
        return wsURLSua;
    }

    public void setWsURLSua(String wsURLSua) {
        this.wsURLSua = wsURLSua;
    }

    public String getWsURL() {
        return wsURL;
    }

    public void setWsURL(String wsURL) {
        this.wsURL = wsURL;
    }

    /**
     * Alias of the CF service id: getServiceid and getServiceidCF read the same field, and
     * setServiceid overwrites what setServiceidCF stored.
     */
    public String getServiceid() {
        return serviceidCF;
    }

    public void setServiceid(String serviceid) {
        this.serviceidCF = serviceid;
    }

    /**
     * Alias of systemHostCF; a write through either setter lands in the same field.
     */
    public String getSystemHost() {
        return systemHostCF;
    }

    public void setSystemHost(String systemHost) {
        this.systemHostCF = systemHost;
    }

    /**
     * Alias of authURLCF, so getAuthURL returns the same value as getAuthURLCF.
     */
    public String getAuthURL() {
        return authURLCF;
    }

    /**
     * setAuthURL and setAuthURLCF are interchangeable; the last call wins.
     */
    public void setAuthURL(String authURLCF) {
        this.authURLCF = authURLCF;
    }
}
