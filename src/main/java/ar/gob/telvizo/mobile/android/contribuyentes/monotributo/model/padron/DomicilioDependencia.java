/*
 * DomicilioDependencia holds an agency's postal address and optional map position, built from JSON
 * by fromJSONObject, written back by toJSONObject, parcelled, and shown as two-line text by
 * toString. Two flags control use: domicilioValido says the address fields were filled, and
 * posicionValida says coordinates were read; the no-argument constructor leaves both false.
 * hasPosicionValida also rejects a position at exactly zero, zero.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.padron;

import android.os.Parcel;
import android.os.Parcelable;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.analytics.MonotributoFirebaseService;

import org.json.JSONException;
import org.json.JSONObject;

public class DomicilioDependencia implements Parcelable {

    /**
     * Set true by fromJSONObject; toString and Dependencia.hasText read the address strings only
     * when this is true.
     */
    private boolean domicilioValido;
    private boolean posicionValida;
    private double longitud;
    private double latitud;
    private long provinciaID;
    private String codigoPostal;
    private String localidad;
    private String direccion;

    /**
     * Apart from the two flags, fields keep Java defaults: strings null, numbers zero.
     */
    public DomicilioDependencia() {
        super();
        setDomicilioValido(false);
        setPosicionValida(false);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go in as single bytes; this order must match the Parcel constructor.
        dest.writeByte((byte) (domicilioValido ? 1 : 0));
        dest.writeByte((byte) (posicionValida ? 1 : 0));
        dest.writeDouble(longitud);
        dest.writeDouble(latitud);
        dest.writeLong(provinciaID);
        dest.writeString(codigoPostal);
        dest.writeString(localidad);
        dest.writeString(direccion);
    }

    public static final Creator<DomicilioDependencia> CREATOR = new Creator<DomicilioDependencia>() {
        @Override
        public DomicilioDependencia createFromParcel(Parcel in) {
            return new DomicilioDependencia(in);
        }

        @Override
        public DomicilioDependencia[] newArray(int size) {
            return new DomicilioDependencia[size];
        }
    };

    protected DomicilioDependencia(Parcel in) {
        domicilioValido = in.readByte() != 0;
        posicionValida = in.readByte() != 0;
        longitud = in.readDouble();
        latitud = in.readDouble();
        provinciaID = in.readLong();
        codigoPostal = in.readString();
        localidad = in.readString();
        direccion = in.readString();
    }

    /**
     * Missing text fields become "" and a missing idProvincia becomes -1. Coordinates are taken
     * only when both lat and lng exist; a non-numeric value throws JSONException to the caller.
     */
    public static DomicilioDependencia fromJSONObject(JSONObject domicilioJSON)
        throws JSONException {

        DomicilioDependencia domicilioDependencia = new DomicilioDependencia();
        domicilioDependencia.setDomicilioValido(true);
        domicilioDependencia
            .setDireccion(domicilioJSON.optString("direccion",
                ""));
        domicilioDependencia
            .setLocalidad(domicilioJSON.optString("localidad",
                ""));
        domicilioDependencia
            .setCodigoPostal(
                domicilioJSON.optString("codPostal", ""));
        domicilioDependencia
            .setProvinciaID(domicilioJSON.optLong("idProvincia",
                -1));

        if (domicilioJSON.has("lat")
            && domicilioJSON.has("lng")) {
            double latitud, longitud;

            latitud = domicilioJSON.getDouble("lat");
            longitud = domicilioJSON.getDouble("lng");

            // Coordinates are forced to be non-positive: lat 34.6 and lng 58.4 become -34.6 and
            // -58.4, negative values are kept, and 0 becomes -0.0, which still counts as zero in
            // hasPosicionValida.
            if (longitud >= 0) {
                longitud *= -1;
            }

            if (latitud >= 0) {
                latitud *= -1;
            }

            domicilioDependencia.setLatitud(latitud);
            domicilioDependencia.setLongitud(longitud);
            domicilioDependencia.setPosicionValida(true);
        }

        return domicilioDependencia;
    }

    /**
     * Returns "N/A" unless the address is valid; otherwise direccion, a newline, then the trimmed
     * locality line. Empty localidad with postal code 1000 gives "C.P.: 1000" on the second line.
     */
    @Override
    public String toString() {
        String dependenciaTexto = "N/A";

        if (domicilioValido) {
            dependenciaTexto = direccion;
            dependenciaTexto += "\n";
            String loc = localidad + " C.P.: " + codigoPostal;
            dependenciaTexto += loc.trim();
        }

        return dependenciaTexto;
    }

    /**
     * lat and lng are always written, even when no position was read, so parsing this output with
     * fromJSONObject flags the position valid at zero, zero; the zero check in hasPosicionValida
     * still rejects it. Returns null after logging if a put throws.
     */
    public JSONObject toJSONObject() {
        try {
            JSONObject json = new JSONObject();

            json.put("direccion", direccion);
            json.put("localidad", localidad);
            json.put("codPostal", codigoPostal);
            json.put("idProvincia", provinciaID);
            json.put("posicionValida", posicionValida);
            json.put("lat", latitud);
            json.put("lng", longitud);

            return json;

        } catch (Exception e) {
            MonotributoFirebaseService.logException(e);
        }

        return null;
    }

    // getters and setters

    public boolean hasPosicionValida() {
        return (((latitud != 0 || longitud != 0)) && posicionValida);
    }

    public void setPosicionValida(boolean posicionValida) {
        this.posicionValida = posicionValida;
    }

    public double getLongitud() {
        return longitud;
    }

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }

    public double getLatitud() {
        return latitud;
    }

    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    public long getProvinciaID() {
        return provinciaID;
    }

    public void setProvinciaID(long provinciaID) {
        this.provinciaID = provinciaID;
    }

    public String getCodigoPostal() {
        return codigoPostal;
    }

    public void setCodigoPostal(String codigoPostal) {
        this.codigoPostal = codigoPostal;
    }

    public String getLocalidad() {
        return localidad;
    }

    public void setLocalidad(String localidad) {
        this.localidad = localidad;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public boolean isDomicilioValido() {
        return domicilioValido;
    }

    public void setDomicilioValido(boolean domicilioValido) {
        this.domicilioValido = domicilioValido;
    }
}
