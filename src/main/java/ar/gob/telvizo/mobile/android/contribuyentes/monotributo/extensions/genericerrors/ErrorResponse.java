/*
 * Plain error value carrying an id, a description, a category from Tipo and an optional map from
 * field names to lists of messages; nothing is validated and every field can be replaced through
 * its setter.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.extensions.genericerrors;

import java.util.HashMap;
import java.util.List;

public class ErrorResponse {
    private String id;
    private String descripcion;
    /**
     * Keyed by field name, each key holding that field's messages; stays null when the
     * three-argument constructor is used.
     */
    private HashMap<String, List<String>> camposErrores;
    private Tipo tipoError;
    public enum Tipo {SERVER, CONFIG, DATA, CONNECTION}

    public ErrorResponse(String id, String descripcion, HashMap<String, List<String>> camposErrores, Tipo tipo) {
        this.id = id;
        this.descripcion = descripcion;
        tipoError = tipo;
        this.camposErrores = camposErrores;
    }

    /**
     * Leaves camposErrores null, so callers reading getCamposErrores must handle null.
     */
    public ErrorResponse(String id, String descripcion, Tipo tipo) {
        this.id = id;
        this.descripcion = descripcion;
        tipoError = tipo;
    }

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

    public HashMap<String, List<String>> getCamposErrores() {
        return camposErrores;
    }

    public void setCamposErrores(HashMap<String, List<String>> camposErrores) {
        this.camposErrores = camposErrores;
    }
}
