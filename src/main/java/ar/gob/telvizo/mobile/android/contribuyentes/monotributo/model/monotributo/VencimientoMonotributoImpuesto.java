/*
 * Models one tax line of a vencimiento entry: ids, two descriptions and an amount.
 * fromJSONArrayList turns a JSON array into a list, using a per-element parser that returns null
 * for elements it cannot read, and those nulls are dropped. The same fields go out through
 * writeToParcel and toJSONObject, and come back through the Parcel constructor and CREATOR.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo;

import android.os.Parcel;
import android.os.Parcelable;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.analytics.MonotributoFirebaseService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VencimientoMonotributoImpuesto implements Parcelable {

    private long idImpuesto;

    private long idConcepto;

    private String descImpuesto;

    private String descConcepto;

    private double importe;

    /**
     * Reads in the same order writeToParcel writes: two longs, two strings, then a double.
     */
    protected VencimientoMonotributoImpuesto(Parcel in) {
        idImpuesto = in.readLong();
        idConcepto = in.readLong();
        descImpuesto = in.readString();
        descConcepto = in.readString();
        importe = in.readDouble();
    }

    public static final Creator<VencimientoMonotributoImpuesto> CREATOR = new Creator<VencimientoMonotributoImpuesto>() {
        @Override
        public VencimientoMonotributoImpuesto createFromParcel(Parcel in) {
            return new VencimientoMonotributoImpuesto(in);
        }

        @Override
        public VencimientoMonotributoImpuesto[] newArray(int size) {
            return new VencimientoMonotributoImpuesto[size];
        }
    };

    /**
     * A null or empty array gives an empty list. Elements the parser rejects are left out, so the
     * result can be shorter than the input.
     */
    public static ArrayList<VencimientoMonotributoImpuesto> fromJSONArrayList(JSONArray jImpuestos) {
        ArrayList<VencimientoMonotributoImpuesto> ret = new ArrayList<>();
        if (jImpuestos != null && jImpuestos.length() > 0) {
            for (int i = 0; i < jImpuestos.length(); i++) {
                JSONObject jImp = jImpuestos.optJSONObject(i);
                VencimientoMonotributoImpuesto vencimientoMonotributoImpuesto = vencimientoMonotributoImpuestoFromJSONObject(jImp);
                if (vencimientoMonotributoImpuesto != null) {
                    ret.add(vencimientoMonotributoImpuesto);
                }
            }
        }
        return ret;
    }

    /**
     * idImpuesto, idConcepto and importe are required, because get* throws when a key is missing
     * or not numeric, while the descriptions default to "". A non-object element arrives as null
     * and throws at its first lookup. Every failure is logged and yields null.
     */
    private static VencimientoMonotributoImpuesto vencimientoMonotributoImpuestoFromJSONObject(JSONObject jImp) {
        try {
            long idImpuesto = jImp.getLong("idImpuesto");
            long idConcepto = jImp.getLong("idConcepto");
            String descImpuesto = jImp.optString("descImpuesto", "");
            String descConcepto = jImp.optString("descConcepto", "");
            double importe = jImp.getDouble("importe");

            VencimientoMonotributoImpuesto ret = new VencimientoMonotributoImpuesto();
            ret.setIdImpuesto(idImpuesto);
            ret.setIdConcepto(idConcepto);
            ret.setDescImpuesto(descImpuesto);
            ret.setDescConcepto(descConcepto);
            ret.setImporte(importe);

            return ret;
        } catch (Exception e) {
            MonotributoFirebaseService.logException(e);
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Public no-argument constructor that starts every field at "" or zero; the parser fills the
     * fields through the setters.
     */
    public VencimientoMonotributoImpuesto() {
        this.descImpuesto = "";
        this.descConcepto = "";
        this.importe = 0.0;
        this.idConcepto = 0L;
        this.idImpuesto = 0L;
    }

    public long getIdImpuesto() {
        return idImpuesto;
    }

    public void setIdImpuesto(long idImpuesto) {
        this.idImpuesto = idImpuesto;
    }

    public long getIdConcepto() {
        return idConcepto;
    }

    public void setIdConcepto(long idConcepto) {
        this.idConcepto = idConcepto;
    }

    public String getDescImpuesto() {
        return descImpuesto;
    }

    public void setDescImpuesto(String descImpuesto) {
        this.descImpuesto = descImpuesto;
    }

    public String getDescConcepto() {
        return descConcepto;
    }

    public void setDescConcepto(String descConcepto) {
        this.descConcepto = descConcepto;
    }

    public double getImporte() {
        return importe;
    }

    public void setImporte(double importe) {
        this.importe = importe;
    }

    /**
     * Field order here must match the Parcel constructor exactly.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(idImpuesto);
        parcel.writeLong(idConcepto);
        parcel.writeString(descImpuesto);
        parcel.writeString(descConcepto);
        parcel.writeDouble(importe);
    }

    /**
     * Any failure during put is logged, and the object is returned with whatever keys were already
     * set; a NaN or infinite importe, for example, is rejected by JSONObject.put.
     */
    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("idImpuesto", idImpuesto);
            object.put("idConcepto", idConcepto);
            object.put("descImpuesto", descImpuesto);
            object.put("descConcepto", descConcepto);
            object.put("importe", importe);
        } catch (Exception e) {
            MonotributoFirebaseService.logException(e);
        }
        return object;
    }
}
