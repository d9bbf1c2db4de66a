/*
 * Holds one set of values read from a JSON object (a text category, a numeric category id, an
 * amount and a further long value) and carries them between Android components as a Parcelable.
 * fromJSONObject builds an instance through the id constructor plus setters, using defaults for
 * absent keys. writeToParcel and the Parcel constructor must keep the same field order so that
 * CREATOR rebuilds an equal object.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Datos de una consulta, extraídos del resultado en formato JSON
 */
public class ObligacionAutonomo implements android.os.Parcelable {

    /**
     * Public constant that is not read anywhere in this class; each sibling obligation type in
     * this package declares its own different value.
     */
    public final static int ID_IMPUESTO = 21;
    private String categoria;
    private long idCategoria;
    private double importe;
    private long curAutonomo;

    public ObligacionAutonomo(long idCategoria) {
        this.idCategoria = idCategoria;
    }

    protected ObligacionAutonomo(Parcel in) {
        categoria = in.readString();
        idCategoria = in.readLong();
        importe = in.readDouble();
        curAutonomo = in.readLong();
    }

    /**
     * Missing keys fall back to "", 0 or 0.0, so {"idCategoria":7} yields categoria "", importe
     * 0.0 and curAutonomo 0. A null jData makes the first opt call throw, the catch turns that
     * into a null return, and callers must handle null.
     */
    public static ObligacionAutonomo fromJSONObject (JSONObject jData) {
        try {
            String categoria = jData.optString("categoria","");
            long idCategoria = jData.optLong("idCategoria", 0);
            double importe = jData.optDouble("importe", 0.0);
            long curAutonomo = jData.optLong("curAutonomo", 0);

            ObligacionAutonomo oa = new ObligacionAutonomo(idCategoria);
            oa.setCategoria(categoria);
            oa.setImporte(importe);
            oa.setCurAutonomo(curAutonomo);

            return oa;
        } catch (Exception e) {
            return null;
        }
    }

    public String getCategoria() {
        return categoria;
    }

    /**
     * Package-private like the other setters except setCurAutonomo, so outside this package only
     * curAutonomo can be changed after construction.
     */
    void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public long getIdCategoria() {
        return idCategoria;
    }

    void setIdCategoria(long idCategoria) {
        this.idCategoria = idCategoria;
    }

    public double getImporte() {
        return importe;
    }

    void setImporte(double importe) {
        this.importe = importe;
    }

    public long getCurAutonomo() {
        return curAutonomo;
    }

    public void setCurAutonomo(long curAutonomo) {
        this.curAutonomo = curAutonomo;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order here is string, long, double, long; the Parcel constructor reads in exactly
        // this order, and any change must be mirrored there.
        parcel.writeString(this.categoria);
        parcel.writeLong(this.idCategoria);
        parcel.writeDouble(this.importe);
        parcel.writeLong(this.curAutonomo);
    }

    public static final Parcelable.Creator<ObligacionAutonomo> CREATOR = new Parcelable.Creator<ObligacionAutonomo>() {
        @Override
        public ObligacionAutonomo createFromParcel(Parcel parcel) {
            return new ObligacionAutonomo(parcel);
        }

        @Override
        public ObligacionAutonomo[] newArray(int i) {
            return new ObligacionAutonomo[i];
        }
    };
}
