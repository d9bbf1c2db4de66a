/*
 * Represents a taxpayer's debt summary and passes it between Android components as a Parcelable.
 * fromJSONObject accepts two JSON shapes and picks one by the keys present. It converts the update
 * time from seconds to milliseconds and delegates each debt line to DeudaSimple.listFromJSONArray.
 * getFormattedDate renders that time as a Spanish-language date. Parse failures are logged and
 * produce null instead of throwing.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo;

import android.os.Parcel;
import android.os.Parcelable;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.analytics.MonotributoFirebaseService;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.helpers.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class DeudaContribuyenteMonotributista implements Parcelable {

    /**
     * Only the shape keyed by "montoDeudaTotal" fills the balance in the taxpayer's favour and the
     * error text. The other shape leaves them at 0 and null.
     */
    private double montoDeudaTotal;
    /**
     * Milliseconds since the epoch, after the seconds value from JSON is multiplied by 1000.
     */
    private long actualizada;
    private ArrayList<DeudaSimple> ultimasDeudas;

    private double montoSaldoAFavorTotal;
    private String error;

    /**
     * Reads in the same order writeToParcel writes.
     */
    protected DeudaContribuyenteMonotributista(android.os.Parcel in) {
        montoDeudaTotal = in.readDouble();
        actualizada = in.readLong();
        ultimasDeudas = in.createTypedArrayList(DeudaSimple.CREATOR);
        montoSaldoAFavorTotal = in.readDouble();
        error = in.readString();
    }

    public static final Creator<DeudaContribuyenteMonotributista> CREATOR = new Creator<DeudaContribuyenteMonotributista>() {
        @Override
        public DeudaContribuyenteMonotributista createFromParcel(android.os.Parcel in) {
            return new DeudaContribuyenteMonotributista(in);
        }

        @Override
        public DeudaContribuyenteMonotributista[] newArray(int size) {
            return new DeudaContribuyenteMonotributista[size];
        }
    };

    /**
     * Starts with an empty list, so getUltimasDeudas is non-null until a setter replaces it.
     */
    public DeudaContribuyenteMonotributista() {
        this.ultimasDeudas = new ArrayList<>();
    }

    /**
     * A null input returns null. When "montoDeudaTotal" is present, the newer shape is used. If
     * that object lacks "actualizada", the result is null, and the older shape is not tried.
     * Otherwise "montoTotal" together with "actualizada" selects the older shape, and anything
     * else returns null.
     */
    public static DeudaContribuyenteMonotributista fromJSONObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        if (jsonObject.has("montoDeudaTotal")) {
            return fromJSONOBjectV2(jsonObject);
        } else if (jsonObject.has("montoTotal") && jsonObject.has("actualizada")) {
            try {
                DeudaContribuyenteMonotributista deuda = new DeudaContribuyenteMonotributista();
                double monto = jsonObject.getDouble("montoTotal");
                // Converts seconds to milliseconds; for example, 1600000000 becomes 1600000000000.
                deuda.setActualizada(jsonObject.getLong("actualizada") * 1000);
                deuda.setMontoDeudaTotal(monto);
                // The older shape lists lines under "ultimasDeudas". A missing array yields an
                // empty list.
                deuda.setUltimasDeudas(DeudaSimple.listFromJSONArray(jsonObject.optJSONArray("ultimasDeudas")));
                return deuda;
            } catch (Exception e) {
                MonotributoFirebaseService.logException(e);
                return null;
            }

        } else {
            return null;
        }
    }


    /**
     * Requires "montoSaldoAFavorTotal" through getDouble, so its absence is logged and returns
     * null. Debt lines come from "detalleDeudas", and "error" defaults to "".
     */
    private static DeudaContribuyenteMonotributista fromJSONOBjectV2(JSONObject jsonObject) {
        if (jsonObject.has("montoDeudaTotal") && jsonObject.has("actualizada")) {
            try {
                DeudaContribuyenteMonotributista deuda = new DeudaContribuyenteMonotributista();
                double monto = jsonObject.getDouble("montoDeudaTotal");
                deuda.setActualizada(jsonObject.getLong("actualizada") * 1000);
                deuda.setMontoDeudaTotal(monto);
                deuda.setUltimasDeudas(DeudaSimple.listFromJSONArray(jsonObject.optJSONArray("detalleDeudas")));
                deuda.setMontoSaldoAFavorTotal(jsonObject.getDouble("montoSaldoAFavorTotal"));
                deuda.setError(jsonObject.optString("error", ""));

                return deuda;
            } catch (Exception e) {
                MonotributoFirebaseService.logException(e);
                return null;
            }

        } else {
            return null;
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeDouble(montoDeudaTotal);
        dest.writeLong(actualizada);
        dest.writeTypedList(ultimasDeudas);
        dest.writeDouble(montoSaldoAFavorTotal);
        dest.writeString(error);
    }

    public double getMontoDeudaTotal() {
        return montoDeudaTotal;
    }

    public void setMontoDeudaTotal(double montoTotal) {
        this.montoDeudaTotal = montoTotal;
    }

    public long getActualizada() {
        return actualizada;
    }

    public void setActualizada(long actualizada) {
        this.actualizada = actualizada;
    }

    public ArrayList<DeudaSimple> getUltimasDeudas() {
        return ultimasDeudas;
    }

    public void setUltimasDeudas(ArrayList<DeudaSimple> detalle) {
        this.ultimasDeudas = detalle;
    }

    /**
     * Formats actualizada in the device's default time zone with a Spanish pattern of day, month
     * name and year, joined by "de". After TextUtils.toCamelCase, every "De" is turned back into
     * "de", so the connecting words stay lowercase. A new formatter is built on each call.
     */
    public String getFormattedDate() {
        SimpleDateFormat formatter = new SimpleDateFormat(
                "d 'de' MMMM 'de' yyyy", new Locale("es", "ES"));
        Date date = new Date(actualizada);
        String formattedDate = formatter.format(date);

        return TextUtils.toCamelCase(formattedDate).replace("De", "de");
    }

    public double getMontoSaldoAFavorTotal() {
        return montoSaldoAFavorTotal;
    }

    public void setMontoSaldoAFavorTotal(double montoSaldoAFavorTotal) {
        this.montoSaldoAFavorTotal = montoSaldoAFavorTotal;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
