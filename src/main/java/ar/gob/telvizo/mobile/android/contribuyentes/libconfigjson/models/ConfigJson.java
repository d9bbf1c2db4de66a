/*
 * Parsed form of the configuration document: app data per platform, a list of environments, and
 * per-platform version lists. ConfigJsonConverter fills app and versiones.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.libconfigjson.models;

import java.util.List;

public class ConfigJson {

    private App app;
    private List<Entorno> entornos;
    private Versiones versiones;

    public App getApp() {
        return app;
    }

    public void setApp(App app) {
        this.app = app;
    }

    public List<Entorno> getEntornos() {
        return entornos;
    }

    public void setEntornos(List<Entorno> entornos) {
        this.entornos = entornos;
    }

    public Versiones getVersiones() {
        return versiones;
    }

    public void setVersiones(Versiones versiones) {
        this.versiones = versiones;
    }
}
