/*
 * Holds one debt line: tax, concept, amount and due time. Each line is parsed from JSON and
 * carried as a Parcelable inside DeudaContribuyenteMonotributista. listFromJSONArray turns an
 * array into a list and drops any entry that fails to parse, so one bad element does not discard
 * the others.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo;

import android.os.Parcel;
import android.os.Parcelable;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.analytics.MonotributoFirebaseService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeudaSimple implements Parcelable {

    private String impuesto;
    private String concepto;
    private double monto;
    private long vencimiento;

    /**
     * Reads in the same order writeToParcel writes.
     */
    public DeudaSimple(android.os.Parcel in) {
        impuesto = in.readString();
        concepto = in.readString();
        monto = in.readDouble();
        vencimiento = in.readLong();
    }

    public static final Creator<DeudaSimple> CREATOR = new Creator<DeudaSimple>() {
        @Override
        public DeudaSimple createFromParcel(android.os.Parcel in) {
            return new DeudaSimple(in);
        }

        @Override
        public DeudaSimple[] newArray(int size) {
            return new DeudaSimple[size];
        }
    };

    /**
     * Defaults are empty strings, a zero amount and a due time of the current moment in
     * milliseconds.
     */
    public DeudaSimple() {

        impuesto = "";
        concepto = "";
        monto = 0;
        vencimiento = System.currentTimeMillis();
    }

    /**
     * Never returns null; a null or empty array gives an empty list. Elements that are not
     * objects, or that lack a required key, are logged and skipped. For example, three elements
     * where the second has no "monto" produce a list of two.
     */
    public static ArrayList<DeudaSimple> listFromJSONArray(JSONArray jsonArray) {
        ArrayList<DeudaSimple> deudas = new ArrayList<>();

        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    DeudaSimple deuda = DeudaSimple.fromJSONObject(jsonArray.optJSONObject(i));
                    if (deuda != null) deudas.add(deuda);
                } catch (Exception e) {
                    MonotributoFirebaseService.logException(e);
                }
            }

        }

        return deudas;
    }

    /**
     * All four keys are required. Any failure, including a null element, is logged and returns
     * null. Although the method is declared to throw, it catches every exception itself.
     */
    private static DeudaSimple fromJSONObject(JSONObject jsonObject) throws Exception {
        try {
            DeudaSimple deuda = new DeudaSimple();
            deuda.setMonto(jsonObject.getDouble("monto"));
            // Converts the due time from seconds to milliseconds, as the summary class does.
            deuda.setVencimiento(jsonObject.getLong("vencimiento") * 1000);
            // The JSON keys "descConcepto" and "descImpuesto" feed concepto and impuesto.
            deuda.setConcepto(jsonObject.getString("descConcepto"));
            deuda.setImpuesto(jsonObject.getString("descImpuesto"));

            return deuda;
        } catch (Exception e) {
            MonotributoFirebaseService.logException(e);
            return null;
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int i) {
        parcel.writeString(impuesto);
        parcel.writeString(concepto);
        parcel.writeDouble(monto);
        parcel.writeLong(vencimiento);
    }

    public String getImpuesto() {
        return impuesto;
    }

    public void setImpuesto(String impuesto) {
        this.impuesto = impuesto;
    }

    public String getConcepto() {
        return concepto;
    }

    public void setConcepto(String descripcion) {
        this.concepto = descripcion;
    }

    public double getMonto() {
        return monto;
    }

    public void setMonto(double monto) {
        this.monto = monto;
    }

    public long getVencimiento() {
        return vencimiento;
    }

    public void setVencimiento(long vencimiento) {
        this.vencimiento = vencimiento;
    }
}
