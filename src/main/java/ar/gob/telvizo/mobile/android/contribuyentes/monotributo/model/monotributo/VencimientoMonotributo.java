/*
 * Models one vencimiento entry read from a web-service JSON array, with its ids, descriptions,
 * period, operation type, timestamps, info link and a list of VencimientoMonotributoImpuesto
 * lines. Parsing runs from listFromWSResponseJSONArray through fromJSONObject, which uses
 * getVencimientoFromJSONProperty for the timestamp and
 * VencimientoMonotributoImpuesto.fromJSONArrayList for the nested lines. Static helpers classify
 * entries by tipoOperacion, sort them by vencimiento and pick the next unexpired PAGO entry.
 * Instances go out through writeToParcel and back through the Parcel constructor in one shared
 * field order, are written back to JSON by toJSONObject, and expose display strings built from the
 * same fields.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.analytics.MonotributoFirebaseService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class VencimientoMonotributo implements Parcelable {

    public static final long ID_IMPUESTO_MI_CATEGORIA = 9998;

    private Long idImpuesto;

    private Long idConcepto;

    private String descImpuesto;

    private String descConcepto;

    private String periodo;

    private String tipoOperacion;

    /**
     * Epoch milliseconds; 0 when the JSON value is missing or neither of the accepted formats.
     */
    private long vencimiento;

    /**
     * Taken as-is from the JSON long, with no unit conversion, and 0 when absent.
     */
    private long visibleDesde;

    private String infoLink;

    private ArrayList<VencimientoMonotributoImpuesto> impuestos;

    private String obligacionId;

    @SuppressWarnings("SpellCheckingInspection")
    private static final String PAGO = "PAGO";
    @SuppressWarnings("SpellCheckingInspection")
    private static final String PRESENTACION = "PRESENTACION";

    /**
     * Shared fallback parser for vencimiento values given as day/month/year text.
     */
    static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", new Locale("ES", "ES"));

    /**
     * Non-null defaults let fromJSONObject overwrite only what the JSON supplies, and let the text
     * getters run on a bare instance.
     */
    private VencimientoMonotributo() {
        this.idImpuesto = 0L;
        this.idConcepto = 0L;
        this.descImpuesto = "";
        this.descConcepto = "";
        this.periodo = "";
        this.tipoOperacion = "";
        this.infoLink = "";
        this.impuestos = new ArrayList<>();
        this.obligacionId = "";
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them; reordering either side
     * misaligns every later field.
     */
    protected VencimientoMonotributo(Parcel in) {
        idImpuesto = in.readLong();
        idConcepto = in.readLong();
        descImpuesto = in.readString();
        descConcepto = in.readString();
        periodo = in.readString();
        tipoOperacion = in.readString();
        vencimiento = in.readLong();
        visibleDesde = in.readLong();
        infoLink = in.readString();
        impuestos = in.createTypedArrayList(VencimientoMonotributoImpuesto.CREATOR);
        obligacionId = in.readString();
    }

    public static final Creator<VencimientoMonotributo> CREATOR = new Creator<VencimientoMonotributo>() {
        @Override
        public VencimientoMonotributo createFromParcel(Parcel in) {
            return new VencimientoMonotributo(in);
        }

        @Override
        public VencimientoMonotributo[] newArray(int size) {
            return new VencimientoMonotributo[size];
        }
    };

    /**
     * A null array gives an empty list, and elements that are not JSON objects are skipped.
     */
    public static ArrayList<VencimientoMonotributo> listFromWSResponseJSONArray(JSONArray vencimientos) throws Exception {
        ArrayList<VencimientoMonotributo> ret = new ArrayList<>();
        if (vencimientos != null) {
            for (int i = 0; i < vencimientos.length(); i++) {
                JSONObject jVencimiento = vencimientos.optJSONObject(i);
                if (jVencimiento != null) {
                    VencimientoMonotributo vto = VencimientoMonotributo.fromJSONObject(jVencimiento);
                    ret.add(vto);
                }
            }
        }
        return ret;
    }

    /**
     * Missing keys fall back to 0 or "", so most absent fields never throw; any exception that
     * does occur is logged and null is returned instead of being thrown.
     */
    public static VencimientoMonotributo fromJSONObject(JSONObject jsonObject) throws Exception {
        try {
            VencimientoMonotributo ret = new VencimientoMonotributo();
            ret.setIdImpuesto(jsonObject.optLong("idImpuesto", 0));
            ret.setIdConcepto(jsonObject.optLong("idConcepto", 0));
            ret.setDescImpuesto(jsonObject.optString("descImpuesto", ""));
            ret.setDescConcepto(jsonObject.optString("descConcepto", ""));
            ret.setPeriodo(jsonObject.optString("periodo", ""));
            ret.setTipoOperacion(jsonObject.optString("tipoOperacion", ""));
            ret.setVencimiento(getVencimientoFromJSONProperty("vencimiento", jsonObject));
            ret.setVisibleDesde(jsonObject.optLong("visibleDesde"));
            ret.setInfoLink(jsonObject.optString("infoLink", ""));
            ret.setImpuestos(VencimientoMonotributoImpuesto.fromJSONArrayList(jsonObject.optJSONArray("impuestos")));
            // The JSON key is "obligacion", not "obligacionId"; the one-argument optString yields
            // "" when the key is absent.
            ret.setObligacionId(jsonObject.optString("obligacion"));
            return ret;
        } catch (Exception e) {
            MonotributoFirebaseService.logException(e);
            return null;
        }
    }

    /**
     * Accepts either epoch seconds or day/month/year text, tried in that order, and returns 0 when
     * neither works.
     */
    private static long getVencimientoFromJSONProperty(String vencimiento, JSONObject jsonObject) {
        String rawVencimiento = jsonObject.optString(vencimiento, null);
        if (rawVencimiento == null) {
            return 0;
        }

        try {
            // Seconds are scaled to milliseconds, e.g. "1700000000" becomes 1700000000000; text
            // that is not a number throws and is ignored so the date format gets its turn.
            Long aux = Long.parseLong(rawVencimiento) * 1000;
            // A zero or negative product is not accepted and falls through to date parsing.
            if (aux > 0) return aux;
        } catch (Exception e) {}

        try {
            // Hour, minute and millisecond are reset, so the result is the start of that day in
            // the default time zone.
            Date date = dateFormat.parse(rawVencimiento);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTimeInMillis();
        } catch (Exception e) {}

        return 0;
    }

    /**
     * Null-safe, case-sensitive match on the operation type; mustPresentDocumentation below works
     * the same way for PRESENTACION.
     */
    public static boolean shouldBePaid(VencimientoMonotributo vencimiento) {
        return vencimiento != null && PAGO.equals(vencimiento.tipoOperacion);
    }

    public static boolean mustPresentDocumentation(VencimientoMonotributo vencimiento) {
        return vencimiento != null && PRESENTACION.equals(vencimiento.tipoOperacion);
    }

    /**
     * Sorts the given list in place in ascending vencimiento order, null elements first, and
     * returns the same list object.
     */
    public static ArrayList<VencimientoMonotributo> sortVencimientos(ArrayList<VencimientoMonotributo> vencimientoMonotributos) {
        Collections.sort(vencimientoMonotributos, new Comparator<VencimientoMonotributo>() {
            @Override
            public int compare(VencimientoMonotributo vencimiento, VencimientoMonotributo otroVencimiento) {
                if (vencimiento == null) {
                    return -1;
                } else if (otroVencimiento == null) {
                    return 1;
                } else if (vencimiento.getVencimiento() > otroVencimiento.getVencimiento()) {
                    return 1;
                } else if (vencimiento.getVencimiento() < otroVencimiento.getVencimiento()) {
                    return -1;
                }
                return 0;
            }
        });
        return vencimientoMonotributos;
    }

    /**
     * The caller's list is reordered by the sort. Entries whose vencimiento is earlier than now
     * are skipped, including those left at 0, so the result is the earliest current-or-future PAGO
     * entry, or null if there is none.
     */
    public static VencimientoMonotributo getProximoFromList(ArrayList<VencimientoMonotributo> vencimientos) {
        vencimientos = sortVencimientos(vencimientos);
        long ahora = System.currentTimeMillis();
        for (VencimientoMonotributo vencimiento : vencimientos) {
            if (vencimiento.getVencimiento() < ahora) {
                continue;
            }

            if (shouldBePaid(vencimiento)) {
                return vencimiento;
            }
        }
        return null;
    }

    /**
     * Equality looks only at vencimiento, visibleDesde, periodo and tipoOperacion; ids,
     * descriptions, link and impuestos are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VencimientoMonotributo that = (VencimientoMonotributo) o;

        if (getVencimiento() != that.getVencimiento()) return false;
        if (getVisibleDesde() != that.getVisibleDesde()) return false;
        if (!getPeriodo().equals(that.getPeriodo())) return false;
        return getTipoOperacion().equals(that.getTipoOperacion());

    }

    /**
     * Hashes the same four fields as equals; each long is folded as high bits XOR low bits, as
     * Long.hashCode does.
     */
    @Override
    public int hashCode() {
        int result = getPeriodo() != null ? getPeriodo().hashCode() * 31 : 0;
        result = getTipoOperacion() != null ? 31 * result + getTipoOperacion().hashCode() : result;
        result = 31 * result + (int) (getVencimiento() ^ (getVencimiento() >>> 32));
        result = 31 * result + (int) (getVisibleDesde() ^ (getVisibleDesde() >>> 32));
        return result;
    }

    /**
     * putOpt skips null values, so keys with null fields are left out; any exception is printed
     * and the partly filled object is still returned.
     */
    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        try {
            object.putOpt("idImpuesto", idImpuesto);
            object.putOpt("idConcepto", idConcepto);
            object.putOpt("descImpuesto", descImpuesto);
            object.putOpt("descConcepto", descConcepto);
            object.putOpt("periodo", periodo);
            object.putOpt("tipoOperacion", tipoOperacion);
            object.putOpt("vencimiento", vencimiento);
            object.putOpt("visibleDesde", visibleDesde);
            object.putOpt("infoLink", infoLink);

            // Each nested line is serialised through its own toJSONObject into an "impuestos"
            // array.
            if (this.impuestos != null) {
                JSONArray array = new JSONArray();
                for (VencimientoMonotributoImpuesto vencimiento : impuestos) {
                    array.put(vencimiento.toJSONObject());
                }
                object.put("impuestos", array);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Formats vencimiento as year-month-day in the default time zone, using a new formatter on
     * each call.
     */
    public String fechaDeVencimiento() {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", new Locale("ES", "ES")).format(new Date(vencimiento));
        } catch (Exception e) {
            return null;
        }
    }

    public String getPeriodo() {
        return periodo;
    }

    void setPeriodo(String periodo) {
        this.periodo = periodo;
    }

    String getTipoOperacion() {
        return tipoOperacion;
    }

    void setTipoOperacion(String tipoOperacion) {
        this.tipoOperacion = tipoOperacion;
    }

    public long getVencimiento() {
        return vencimiento;
    }

    void setVencimiento(long vencimiento) {
        this.vencimiento = vencimiento;
    }

    public long getVisibleDesde() {
        return visibleDesde;
    }

    void setVisibleDesde(long visibleDesde) {
        this.visibleDesde = visibleDesde;
    }

    public String getInfoLink() {
        return infoLink;
    }

    void setInfoLink(String infoLink) {
        this.infoLink = infoLink;
    }

    public ArrayList<VencimientoMonotributoImpuesto> getImpuestos() {
        return impuestos;
    }

    void setImpuestos(ArrayList<VencimientoMonotributoImpuesto> impuestos) {
        this.impuestos = impuestos;
    }

    public String getDescImpuesto() {
        return descImpuesto;
    }

    void setDescImpuesto(String descImpuesto) {
        this.descImpuesto = descImpuesto;
    }

    public String getDescConcepto() {
        return descConcepto;
    }

    void setDescConcepto(String descConcepto) {
        this.descConcepto = descConcepto;
    }

    public String getObligacionId() {
        return obligacionId;
    }

    public void setObligacionId(String obligacionId) {
        this.obligacionId = obligacionId;
    }

    public Long getIdImpuesto() {
        return idImpuesto;
    }

    public void setIdImpuesto(Long idImpuesto) {
        this.idImpuesto = idImpuesto;
    }

    public Long getIdConcepto() {
        return idConcepto;
    }

    public void setIdConcepto(Long idConcepto) {
        this.idConcepto = idConcepto;
    }

    /**
     * Prefers descImpuesto; otherwise uses the camel-cased description of the first nested line,
     * or "" when there are none.
     */
    public String getTituloVencimiento() {
        if (descImpuesto != null && !TextUtils.isEmpty(descImpuesto)) {
            return descImpuesto;
        }
        if (impuestos == null || impuestos.size() == 0) {
            return "";
        }
        return ar.gob.telvizo.mobile.android.contribuyentes.monotributo.helpers.TextUtils.toCamelCase(impuestos.get(0).getDescImpuesto());
    }

    /**
     * Builds newline-terminated lines: title, camel-cased operation type, then optional period and
     * link lines. For example, a PAGO entry with a period and no link gives three lines.
     */
    public String getDetalleDelVencimiento() {
        String ret = getTituloVencimiento() + "\n";
        ret += ar.gob.telvizo.mobile.android.contribuyentes.monotributo.helpers.TextUtils.toCamelCase(tipoOperacion) + "\n";
        if (periodo != null && !TextUtils.isEmpty(periodo)) {
            ret += "Período: " + periodo + "\n";
        }
        if (infoLink != null && !TextUtils.isEmpty(infoLink)) {
            ret += "Más información: " + infoLink + "\n";
        }
        return ret;
    }

    /**
     * Single-line summary: the period if present, otherwise descConcepto, otherwise "".
     */
    public String getDetalleDelVencimientoUnaLinea() {
        String ret;
        if (periodo != null && !TextUtils.isEmpty(periodo)) {
            ret = "Período: " + periodo;
        } else if (descConcepto != null && !TextUtils.isEmpty(descConcepto)) {
            ret = descConcepto;
        } else {
            ret = "";
        }
        return ret;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Same order as read by the Parcel constructor
        parcel.writeLong(idImpuesto != null ? idImpuesto : 0L);
        // Null ids are written as 0, because unboxing a null Long would throw and the reader
        // always expects a long here.
        parcel.writeLong(idConcepto != null ? idConcepto : 0L);
        parcel.writeString(descImpuesto);
        parcel.writeString(descConcepto);
        parcel.writeString(periodo);
        parcel.writeString(tipoOperacion);
        parcel.writeLong(vencimiento);
        parcel.writeLong(visibleDesde);
        parcel.writeString(infoLink);
        // Pairs with createTypedArrayList in the Parcel constructor, which rebuilds the lines
        // through VencimientoMonotributoImpuesto.CREATOR.
        parcel.writeTypedList(impuestos);
        parcel.writeString(obligacionId);
    }
}
