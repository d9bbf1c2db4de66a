package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.environment;

import ar.gob.telvizo.mobile.android.contribuyentes.libconfigjson.models.App;
import ar.gob.telvizo.mobile.android.contribuyentes.libconfigjson.models.Versiones;

import java.util.List;

/**
 * Root of the parsed remote configuration: app data, the list of environment entries and version
 * data. Each field stays null until its setter is called.
 */
public class MonotributoConfig {

    /**
     * Gets the value of the App property.
     *
     * @return
     * possible object is App
     */
    public App getApp() {
        return app;
    }

    /**
     * Sets the value of the App property.
     *
     * @param value allowed object is App
     */
    public void setApp(App value) {
        this.app = value;
    }

    private App app;

    /**
     * Gets the value of the Entornos property.
     *
     * @return
     * possible object is List of Entorno
     */
    public List<Entorno> getEntornos() {
        return entornos;
    }

    /**
     * Sets the value of the Entornos property.
     *
     * @param value allowed object is List of Entorno
     */
    public void setEntornos(List<Entorno> value) {
        this.entornos = value;
    }

    /**
     * The list may be null or empty; callers must choose an entry before passing it to
     * Environment.getEnvironmentFromConfig.
     */
    private List<Entorno> entornos;

    /**
     * Gets the value of the Versiones property.
     *
     * @return
     * possible object is Versiones
     */
    public Versiones getVersiones() {
        return versiones;
    }

    /**
     * Sets the value of the Versiones property.
     *
     * @param value allowed object is Versiones
     */
    public void setVersiones(Versiones value) {
        this.versiones = value;
    }

    private Versiones versiones;
}
