/*
 * Models one due-date entry received from a web service and carries it between Android components
 * as a Parcelable. listFromWSResponseJSONObject unwraps a response envelope and hands each element
 * to fromJSONObject, which checks the required keys and turns the "vencimiento" text into epoch
 * milliseconds. toJSONObject writes the same keys back, formatting the date with the same pattern,
 * so its output matches what fromJSONObject reads. detailsString and getEventDescription build
 * display text from the optional fields, and getEventTitle looks up the tax description in
 * AppPreferences.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.padron;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.preferences.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Vencimiento implements Parcelable {
    /**
     * Rebuilds instances through the Parcel constructor, which reads the fields in exactly the
     * order writeToParcel writes them.
     */
    public static final Parcelable.Creator<Vencimiento> CREATOR = new Parcelable.Creator<Vencimiento>() {
        @Override
        public Vencimiento createFromParcel(Parcel source) {
            return new Vencimiento(source);
        }

        @Override
        public Vencimiento[] newArray(int size) {
            return new Vencimiento[size];
        }
    };
    private String tipoOperacion;
    private String formularios;
    private String periodo;
    private long idImpuesto;
    private long idConcepto;
    private long anticipoCuota;
    /**
     * Epoch milliseconds of the due day's midnight in the device's default time zone, as produced
     * by SimpleDateFormat.parse; it is 0 until set.
     */
    private long fechaVencimiento;

    /**
     * Starts the text fields as empty strings so detailsString and getEventDescription treat unset
     * values as absent; only fromJSONObject uses it.
     */
    private Vencimiento() {
        tipoOperacion = "";
        formularios = "";
        periodo = "";
    }

    /**
     * The read order must stay idImpuesto, idConcepto, periodo, anticipoCuota, tipoOperacion,
     * fechaVencimiento, formularios to match writeToParcel; changing one side without the other
     * shifts every later field.
     */
    protected Vencimiento(Parcel in) {
        idImpuesto = in.readLong();
        idConcepto = in.readLong();
        periodo = in.readString();
        anticipoCuota = in.readLong();
        tipoOperacion = in.readString();
        fechaVencimiento = in.readLong();
        formularios = in.readString();
    }

    /**
     * Requires "success" to be true and throws otherwise, even if data is present; a missing
     * "data" array makes getJSONArray throw. Array entries that are not objects are skipped, but
     * any element that fails fromJSONObject aborts the whole call, so no partial list is returned.
     */
    public static ArrayList<Vencimiento> listFromWSResponseJSONObject(JSONObject response) throws Exception {
        ArrayList<Vencimiento> _toReturn = new ArrayList<>();
        if (response.optBoolean("success", false)) {
            JSONArray _array = response.getJSONArray("data");
            for (int i = 0; i < _array.length(); i++) {
                JSONObject _element = _array.optJSONObject(i);
                if (_element != null) {
                    Vencimiento _p = Vencimiento.fromJSONObject(_element);
                    _toReturn.add(_p);
                }
            }
        } else {
            throw new Exception("Error interno");
        }
        return _toReturn;
    }

    public static Vencimiento fromJSONObject(JSONObject json) throws Exception {
        Vencimiento _toReturn = new Vencimiento();
        // getLong throws when either id is absent, so both ids are mandatory; the text fields and
        // anticipoCuota fall back to defaults.
        _toReturn.setIdImpuesto(json.getLong("idImpuesto"));
        _toReturn.setIdConcepto(json.getLong("idConcepto"));
        _toReturn.setPeriodo(json.optString("periodo", ""));
        // -1 marks a missing installment; detailsString and getEventDescription only show values
        // above zero, so both -1 and 0 are hidden.
        _toReturn.setAnticipoCuota(json.optLong("anticipoCuota", -1));
        _toReturn.setTipoOperacion(json.optString("tipoOperacion", ""));
        _toReturn.setFormularios(json.optString("formularios", ""));
        // The date is required; a missing key reaches the throw below.
        String _fecha = json.optString("vencimiento", null);
        if (_fecha == null) {
            throw new Exception("Fecha de vencimiento invalida");
        }
        // Expects year, month and day as four, two and two digits; text the pattern cannot parse
        // makes parse throw a ParseException.
        SimpleDateFormat _format = new SimpleDateFormat("yyyy-MM-dd", new Locale("ES", "ES"));
        Date _date = _format.parse(_fecha);
        if (_date == null) {
            throw new Exception("Fecha de vencimiento invalida");
        }
        _toReturn.setFechaVencimiento(_date.getTime());
        return _toReturn;
    }

    /**
     * shouldBePaid and mustPresentDocumentation split entries on the same test: for any non-null
     * entry exactly one of them is true, and both are false for null.
     */
    public static boolean shouldBePaid(Vencimiento vencimiento) {
        return vencimiento != null && vencimiento.getIdImpuesto() == Impuesto.MONOTRIBUTO_ID;
    }

    public static boolean mustPresentDocumentation(Vencimiento vencimiento) {
        return vencimiento != null && !(vencimiento.getIdImpuesto() == Impuesto.MONOTRIBUTO_ID);
    }

    /**
     * putOpt leaves out a key whose value is null, so if fechaDeVencimiento returns null the
     * "vencimiento" key is absent and fromJSONObject would reject the result.
     */
    public JSONObject toJSONObject() {
        JSONObject _toReturn = new JSONObject();
        try {
            _toReturn.putOpt("idImpuesto", idImpuesto);
            _toReturn.putOpt("idConcepto", idConcepto);
            _toReturn.putOpt("periodo", periodo);
            _toReturn.putOpt("anticipoCuota", anticipoCuota);
            _toReturn.putOpt("tipoOperacion", tipoOperacion);
            _toReturn.putOpt("formularios", formularios);
            _toReturn.putOpt("vencimiento", fechaDeVencimiento());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _toReturn;
    }

    /**
     * Returns only the first present field, in the priority formularios, then anticipoCuota, then
     * periodo; for example, empty formularios, anticipoCuota 3 and a set periodo give "Anticipo
     * cuota: 3".
     */
    public String detailsString() {
        if (!TextUtils.isEmpty(formularios)) {
            return "Formulario(s): " + formularios;
        } else if (anticipoCuota > 0) {
            return "Anticipo cuota: " + anticipoCuota;
        } else if (!TextUtils.isEmpty(periodo)) {
            return "Período: " + periodo;
        }
        return "";
    }

    /**
     * Uses the same pattern and locale that fromJSONObject parses with, so a value parsed and
     * formatted in the same time zone gives back the original text.
     */
    public String fechaDeVencimiento() {
        try {
            SimpleDateFormat _format = new SimpleDateFormat("yyyy-MM-dd", new Locale("ES", "ES"));
            return _format.format(new Date(fechaVencimiento));
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * The Parcel constructor mirrors this write order.
     */
    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeLong(idImpuesto);
        dest.writeLong(idConcepto);
        dest.writeString(periodo);
        dest.writeLong(anticipoCuota);
        dest.writeString(tipoOperacion);
        dest.writeLong(fechaVencimiento);
        dest.writeString(formularios);
    }

    @Override
    public int describeContents() {
        return 0;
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

    public long getAnticipoCuota() {
        return anticipoCuota;
    }

    public void setAnticipoCuota(long anticipoCuota) {
        this.anticipoCuota = anticipoCuota;
    }

    public String getTipoOperacion() {
        return tipoOperacion;
    }

    public void setTipoOperacion(String tipoOperacion) {
        this.tipoOperacion = tipoOperacion;
    }

    public long getFechaVencimiento() {
        return fechaVencimiento;
    }

    public void setFechaVencimiento(long fechaVencimiento) {
        this.fechaVencimiento = fechaVencimiento;
    }

    public String getFormularios() {
        return formularios;
    }

    public void setFormularios(String formularios) {
        this.formularios = formularios;
    }

    public String getPeriodo() {
        return periodo;
    }

    public void setPeriodo(String periodo) {
        this.periodo = periodo;
    }

    /**
     * Always starts with tipoOperacion in parentheses, which gives "() " when it is empty; if the
     * lookup throws or returns null, the caught exception leaves just that prefix.
     */
    public String getEventTitle(Context context) {
        String _toReturn = "";
        _toReturn += "(" + getTipoOperacion() + ") ";
        try {
            _toReturn += AppPreferences.getInstance(context).getImpuestoById(getIdImpuesto()).getDescripcion();
        } catch (Exception e) {

        }
        return _toReturn;
    }

    /**
     * Unlike detailsString, lists every present field in the order periodo, anticipoCuota,
     * formularios, each ending in a newline; returns an empty string when none is set.
     */
    public String getEventDescription() {
        String _toReturn = "";
        if (!TextUtils.isEmpty(periodo)) {
            _toReturn += "Período: " + periodo + "\n";
        }
        if (anticipoCuota > 0) {
            _toReturn += "Anticipo cuota: " + anticipoCuota + "\n";
        }
        if (!TextUtils.isEmpty(formularios)) {
            _toReturn += "Formulario(s): " + formularios + "\n";
        }
        return _toReturn;
    }
}
