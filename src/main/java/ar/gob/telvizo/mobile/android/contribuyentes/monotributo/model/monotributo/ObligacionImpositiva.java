/*
 * Carries a text category, a category id, a billing limit, an amount and a long value parsed from
 * JSON, and passes them between Android components as a Parcelable. fromJSONObject pulls each key
 * with a default, constructs through the package-private id constructor and fills the rest through
 * setters. writeToParcel and the Parcel constructor share one fixed field order, and CREATOR
 * depends on it.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Datos de una consulta, extraídos del resultado en formato JSON
 */
public class ObligacionImpositiva implements android.os.Parcelable {

    /**
     * Public constant that is not used inside this class; its value differs from those declared by
     * the other obligation types in this package.
     */
    public final static int ID_IMPUESTO = 20;
    private String categoria;
    private long idCategoria;
    private double limiteFacturacion;
    private double importe;
    private long curImpositivo;

    /**
     * Package-private, so code outside this package can obtain instances only through
     * fromJSONObject or CREATOR.
     */
    ObligacionImpositiva(long idCategoria) {
        this.idCategoria = idCategoria;
    }

    protected ObligacionImpositiva(Parcel in) {
        categoria = in.readString();
        idCategoria = in.readLong();
        limiteFacturacion = in.readDouble();
        importe = in.readDouble();
        curImpositivo = in.readLong();
    }

    /**
     * Every key is optional: an absent limiteFacturacion or importe becomes 0, and an absent
     * categoria becomes "". If the argument is null, the first opt call throws
     * NullPointerException and the catch returns null instead, so callers must check for it.
     */
    public static ObligacionImpositiva fromJSONObject(JSONObject jObligacionImpositiva) {
        try {
            String categoria = jObligacionImpositiva.optString("categoria", "");
            long idCategoria = jObligacionImpositiva.optLong("idCategoria",0);
            double limiteFacturacion = jObligacionImpositiva.optDouble("limiteFacturacion",0);
            double importe = jObligacionImpositiva.optDouble("importe",0);
            long curImpositivo = jObligacionImpositiva.optLong("curImpositivo",0);

            ObligacionImpositiva oi = new ObligacionImpositiva(idCategoria);
            oi.setCategoria(categoria);
            oi.setLimiteFacturacion(limiteFacturacion);
            oi.setImporte(importe);
            oi.setCurImpositivo(curImpositivo);

            return oi;
        } catch (Exception e) {
            return null;
        }
    }

    public String getCategoria() {
        return categoria;
    }

    void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public long getIdCategoria() {
        return idCategoria;
    }

    /**
     * Public, as is setCurImpositivo, so these two fields can be changed from outside the package
     * while the other setters stay package-private.
     */
    public void setIdCategoria(long idCategoria) {
        this.idCategoria = idCategoria;
    }

    public double getLimiteFacturacion() {
        return limiteFacturacion;
    }

    void setLimiteFacturacion(double limiteFacturacion) {
        this.limiteFacturacion = limiteFacturacion;
    }

    public double getImporte() {
        return importe;
    }

    void setImporte(double importe) {
        this.importe = importe;
    }

    public long getCurImpositivo() {
        return curImpositivo;
    }

    public void setCurImpositivo(long curImpositivo) {
        this.curImpositivo = curImpositivo;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Written as string, long, double, double, long. The two doubles must keep this relative
        // order, because the Parcel constructor reads limiteFacturacion before importe and the two
        // would otherwise swap without any error.
        parcel.writeString(this.categoria);
        parcel.writeLong(this.idCategoria);
        parcel.writeDouble(this.limiteFacturacion);
        parcel.writeDouble(this.importe);
        parcel.writeLong(this.curImpositivo);
    }

    public static final Parcelable.Creator<ObligacionImpositiva> CREATOR = new Parcelable.Creator<ObligacionImpositiva>() {
        @Override
        public ObligacionImpositiva createFromParcel(Parcel parcel) {
            return new ObligacionImpositiva(parcel);
        }

        @Override
        public ObligacionImpositiva[] newArray(int i) {
            return new ObligacionImpositiva[i];
        }
    };
}
