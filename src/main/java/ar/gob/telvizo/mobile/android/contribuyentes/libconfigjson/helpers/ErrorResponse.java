/*
 * Carries one failure to an onFailure callback: an id, a readable description, a category, and two
 * flags for the session-expired and outdated-version cases. Every field can still be changed
 * through its setter after construction.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.libconfigjson.helpers;

public class ErrorResponse {

    /*
     ****************************************************************************
     * Atributos
     ****************************************************************************
     */

    private String id;
    /**
     * ConfigService fills this with a fixed update message, a JSON exception message or the Volley
     * error's toString.
     */
    private String descripcion;
    /**
     * Only the five-argument constructor or the setter sets this; the other constructors leave it
     * false.
     */
    private boolean isSessionExpired;
    /**
     * True when the running app is older than the configured minimum version.
     */
    private boolean isMinVersion;
    private Tipo tipoError;

    /*
     ***************************************************************************
     * Constructor
     ***************************************************************************
     */

    public ErrorResponse(String id, String descripcion, Tipo tipo, boolean isMinVersion){
        // Takes the category before the flag; isSessionExpired stays false.
        this.id = id;
        this.descripcion = descripcion;
        this.tipoError = tipo;
        this.isMinVersion = isMinVersion;
    }

    /**
     * Same fields in a different order, with the category last. Swapping the two boolean arguments
     * swaps their meanings without any error.
     */
    public ErrorResponse(String id, String descripcion, boolean isSessionExpired, boolean isMinVersion, Tipo tipo){
        this.isMinVersion = isMinVersion;
        this.id = id;
        this.descripcion = descripcion;
        this.tipoError = tipo;
        this.isSessionExpired = isSessionExpired;
    }

    public ErrorResponse(String id, String descripcion, Tipo tipo){
        this.id = id;
        this.descripcion = descripcion;
        this.tipoError = tipo;
        // Explicitly false, the same as the field default.
        this.isMinVersion = false;
    }
    /*
     ***************************************************************************
     * Getters - Setters
     ***************************************************************************
     */

    public Tipo getTipoError() {
        return tipoError;
    }

    public void setTipoError(Tipo tipoError) {
        this.tipoError = tipoError;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public boolean isSessionExpired() {
        return isSessionExpired;
    }

    public void setSessionExpired(boolean sessionExpired) {
        isSessionExpired = sessionExpired;
    }

    public boolean isMinVersion() {
        return isMinVersion;
    }

    public void setMinVersion(boolean minVersion) {
        isMinVersion = minVersion;
    }


    //Enumeradores

    public enum Tipo { SERVER, CONFIG, DATA, CONNECTION }
}
