/*
 * DomicilioFiscal holds a taxpayer's fiscal address parsed from JSON, together with a derived flag
 * telling whether a usable address is present, and can be passed between components as a
 * Parcelable.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.padron;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class DomicilioFiscal implements Parcelable {
    private String direccion;
    private String localidad;
    private String codPostal;
    private int idProvincia;
    /**
     * Derived only in fromJSONObject: true when direccion is not blank and idProvincia is not -1.
     */
    private boolean poseeDomicilioFiscal;

    public DomicilioFiscal() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(direccion);
        dest.writeString(localidad);
        dest.writeString(codPostal);
        dest.writeInt(idProvincia);
        // The boolean travels as an int, 1 or 0; the Parcel constructor treats only 1 as true.
        dest.writeInt(poseeDomicilioFiscal ? 1 : 0);
    }

    public static final Creator<DomicilioFiscal> CREATOR = new Creator<DomicilioFiscal>() {
        @Override
        public DomicilioFiscal createFromParcel(Parcel in) {
            return new DomicilioFiscal(in);
        }

        @Override
        public DomicilioFiscal[] newArray(int size) {
            return new DomicilioFiscal[size];
        }
    };

    protected DomicilioFiscal(Parcel in) {
        direccion = in.readString();
        localidad = in.readString();
        codPostal = in.readString();
        idProvincia = in.readInt();
        poseeDomicilioFiscal = in.readInt() == 1;
    }

    /**
     * A null argument yields an object with the flag false, null strings and idProvincia 0. Each
     * text field maps the literal text "null" to "", so later checks and display see an empty
     * value.
     */
    public static DomicilioFiscal fromJSONObject(JSONObject domicilioJSON) throws JSONException {
        String direccionJSON;
        String localidadJSON;
        int idProvinciaJSON;

        DomicilioFiscal domicilioFiscal = new DomicilioFiscal();

        boolean poseeDomicilioFiscal;

        if (domicilioJSON != null) {
            direccionJSON = domicilioJSON
                .optString("direccion", "");
            if (direccionJSON.equals("null")) {
                direccionJSON = "";
            }
            domicilioFiscal.setDireccion(direccionJSON);

            localidadJSON = domicilioJSON
                .optString("localidad", "");
            if (localidadJSON.equals("null")) {
                localidadJSON = "";
            }
            domicilioFiscal.setLocalidad(localidadJSON);

            String codPost = domicilioJSON
                .optString("codPostal", "");
            if (codPost.equals("null")) {
                codPost = "";
            }
            domicilioFiscal.setCodPostal(codPost);

            // A missing or non-integer idProvincia gives -1, which alone makes the flag false. For
            // example, direccion "Calle 1" without idProvincia gives false, and direccion "   "
            // with idProvincia 2 gives false because blank text is trimmed to empty. localidad and
            // codPostal do not affect the flag.
            idProvinciaJSON = domicilioJSON
                .optInt("idProvincia", -1);
            domicilioFiscal.setIdProvincia(idProvinciaJSON);

            if (!direccionJSON.trim().isEmpty() && (idProvinciaJSON != -1)) {
                poseeDomicilioFiscal = true;
            } else {
                poseeDomicilioFiscal = false;
            }

            domicilioFiscal.setPoseeDomicilioFiscal(poseeDomicilioFiscal);
        } else {
            domicilioFiscal.setPoseeDomicilioFiscal(false);
        }

        return domicilioFiscal;

    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getLocalidad() {
        return localidad;
    }

    public void setLocalidad(String localidad) {
        this.localidad = localidad;
    }

    public String getCodPostal() {
        return codPostal;
    }

    public void setCodPostal(String codPostal) {
        this.codPostal = codPostal;
    }

    public int getIdProvincia() {
        return idProvincia;
    }

    public void setIdProvincia(int idProvincia) {
        this.idProvincia = idProvincia;
    }

    public boolean hasDomicilioFiscal() {
        return poseeDomicilioFiscal;
    }

    public void setPoseeDomicilioFiscal(boolean poseeDomicilioFiscal) {
        this.poseeDomicilioFiscal = poseeDomicilioFiscal;
    }

}
