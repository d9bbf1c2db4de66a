/*
 * Parses a JSON object into an adherent count, an amount, two flags and a long value, and ships
 * them as a Parcelable. fromJSONObject fills defaults for missing keys and sets the fields through
 * package-private setters. The two booleans travel through the Parcel as the ints 1 and 0, so the
 * writer and the Parcel constructor must agree on both order and encoding.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Datos de una consulta, extraídos del resultado en formato JSON
 */
public class ObligacionObraSocial implements android.os.Parcelable {

    /**
     * Public constant that is not used inside this class.
     */
    public final static int ID_IMPUESTO = 24;
    private long adherentes;
    private double importe;
    private boolean esEfector;
    private long curObraSocial;
    private boolean tieneOS;

    public ObligacionObraSocial(long adherentes) {
        this.adherentes = adherentes;
    }

    protected ObligacionObraSocial(Parcel in) {
        adherentes = in.readLong();
        importe = in.readDouble();
        // Any int other than 1 decodes as false, which matches writeToParcel writing only 1 or 0.
        esEfector = in.readInt() == 1;
        curObraSocial = in.readLong();
        tieneOS = in.readInt() == 1;
    }

    /**
     * Flags default to false and numbers to 0, so {"adherentes":2,"tieneOS":true} yields
     * adherentes 2, importe 0.0, esEfector false, curObraSocial 0 and tieneOS true. A null
     * argument throws inside the try and comes back as null.
     */
    public static ObligacionObraSocial fromJSONObject(JSONObject jData) {
        try {
            long adherentes = jData.optLong("adherentes",0);
            double importe = jData.optDouble("importe",0);
            boolean esEfector = jData.optBoolean("esEfector", false);
            long curObraSocial = jData.optLong("curObraSocial",0);
            boolean tieneOS = jData.optBoolean("tieneOS", false);

            ObligacionObraSocial oa = new ObligacionObraSocial(adherentes);
            oa.setImporte(importe);
            oa.setEsEfector(esEfector);
            oa.setCurObraSocial(curObraSocial);
            oa.setTieneOS(tieneOS);

            return oa;
        } catch (Exception e) {
            return null;
        }
    }

    public long getAdherentes() {
        return adherentes;
    }

    void setAdherentes(long adherentes) {
        this.adherentes = adherentes;
    }

    public double getImporte() {
        return importe;
    }

    void setImporte(double importe) {
        this.importe = importe;
    }

    public boolean isEsEfector() {
        return esEfector;
    }

    void setEsEfector(boolean esEfector) {
        this.esEfector = esEfector;
    }

    public long getCurObraSocial() {
        return curObraSocial;
    }

    void setCurObraSocial(long curObraSocial) {
        this.curObraSocial = curObraSocial;
    }

    /**
     * The only accessor for tieneOS; its name has no is or get prefix, so callers must use this
     * exact spelling.
     */
    public boolean TieneOS() {
        return tieneOS;
    }

    void setTieneOS(boolean tieneOS){
        this.tieneOS = tieneOS;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order is long, double, int, long, int; the Parcel constructor mirrors it field for
        // field.
        parcel.writeLong(this.adherentes);
        parcel.writeDouble(this.importe);
        parcel.writeInt(esEfector ? 1:0);
        parcel.writeLong(this.curObraSocial);
        parcel.writeInt(tieneOS ? 1:0);
    }

    public static final Parcelable.Creator<ObligacionObraSocial> CREATOR = new Parcelable.Creator<ObligacionObraSocial>() {
        @Override
        public ObligacionObraSocial createFromParcel(Parcel parcel) {
            return new ObligacionObraSocial(parcel);
        }

        @Override
        public ObligacionObraSocial[] newArray(int i) {
            return new ObligacionObraSocial[i];
        }
    };
}
