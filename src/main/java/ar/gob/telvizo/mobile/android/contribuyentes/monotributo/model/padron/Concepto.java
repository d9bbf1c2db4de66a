/*
 * Models a concept as a numeric id plus a description, parsed from and written to JSON under the
 * "idConcepto" and "descConcepto" keys. listFromWSResponseJSONObject checks the "success" flag and
 * turns each object in "data" into a Concepto. updateDatabase fetches the full list through
 * PadronWS only when forced, when no timestamp is stored or when it is over a week old, then
 * stores the list before the timestamp in AppPreferences. Parcel writes and reads go id, then
 * description.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.padron;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.MonotributoApplication;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.analytics.MonotributoFirebaseService;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.preferences.AppPreferences;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.webservices.PadronWS;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Concepto de una obligación.
 */
public class Concepto implements Parcelable {

    private long id;
    private String descripcion;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Receives true with a null reason after storing, or false with the request's error.
     */
    public interface ConceptosUpdateListener {
        void updated(boolean result, Exception reason);
    }

    /**
     * Reads in writeToParcel's order (long, then string).
     */
    protected Concepto(Parcel in) {
        id = in.readLong();
        descripcion = in.readString();
    }

    public static final Creator<Concepto> CREATOR = new Creator<Concepto>() {
        @Override
        public Concepto createFromParcel(Parcel in) {
            return new Concepto(in);
        }

        @Override
        public Concepto[] newArray(int size) {
            return new Concepto[size];
        }
    };

    /**
     * Starts with id 0 and an empty description.
     */
    public Concepto() {
        descripcion = "";
    }

    public static List<Concepto> listFromWSResponseJSONObject(JSONObject jsonResponse) throws Exception {
        List<Concepto> conceptos = new ArrayList<>();

        // Verifica que la respuesta haya sido correcta.
        if (!jsonResponse.optBoolean("success", false)) {
            // Arroja una excepcion ya que el servicio del padron devolvio una respuesta no exitosa.
            throw new Exception("Error interno");
        }

        // Creacion del objeto.
        JSONArray jsonConceptos = jsonResponse.getJSONArray("data");

        for (int i = 0; i < jsonConceptos.length(); i++) {
            // Elements that are not objects are skipped; an object without a numeric "idConcepto"
            // makes fromJSONObject throw, which aborts the whole list.
            JSONObject jsonObject = jsonConceptos.optJSONObject(i);
            if (jsonObject != null) {
                conceptos.add(Concepto.fromJSONObject(jsonObject));
            }
        }

        return conceptos;
    }

    public static Concepto fromJSONObject(JSONObject jsonObject) throws Exception {
        Concepto concepto = new Concepto();
        concepto.setID(jsonObject.getLong("idConcepto"));
        // A missing description becomes "No especificado" rather than the empty string.
        concepto.setDescripcion(jsonObject.optString("descConcepto", "No especificado"));
        return concepto;
    }

    /**
     * No refresh due means no request and no listener call; a failure keeps the old timestamp, so
     * the next call retries.
     */
    public static void updateDatabase(final MonotributoApplication app, final Concepto.ConceptosUpdateListener listener, boolean forceUpdate) {
        if (shouldUpdateDatabase(forceUpdate, AppPreferences.getInstance(app).lastConceptosDBUpdateTimeStamp())) {
            PadronWS.getInstance(app.getRequestQueue()).getConceptos(app, new PadronWS.ConceptosListener() {
                @Override
                public void onResult(List<Concepto> conceptos) {
                    // The timestamp is only written after saveConceptos, so it only advances after
                    // a successful save call.
                    AppPreferences.getInstance(app).saveConceptos(conceptos);
                    AppPreferences.getInstance(app).setLastConceptosDBUpdateTimeStamp(System.currentTimeMillis());

                    if (listener != null) {
                        listener.updated(true, null);
                    }
                }

                @Override
                public void onRequestFailed(Exception error) {
                    if (listener != null) {
                        listener.updated(false, error);
                    }
                }
            });
        }
    }
    /*
     * Define la frecuencia con la que se actualiza la base de datos local.
     */
    private static boolean shouldUpdateDatabase(boolean forceUpdate, long lastUpdate) {
        // Elapsed time is in milliseconds: a refresh happens after a week (604800 seconds), or
        // whenever the timestamp is 0 or less.
        return (forceUpdate
                || lastUpdate <= 0
                || ((System.currentTimeMillis() - lastUpdate)
                > DateUtils.WEEK_IN_MILLIS));
    }

    /**
     * Convierte el objeto a un JSONObject para enviar al padrón.
     *
     * @return JSON Object
     */
    public JSONObject toJSONObject() {
        // Uses the same keys fromJSONObject reads, so the output parses back to the same id and
        // description. On an exception it logs and returns null.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("idConcepto", id);
            jsonObject.put("descConcepto", descripcion);
            return jsonObject;
        } catch (Exception e) {
            MonotributoFirebaseService.logException(e);
        }
        return null;
    }

    /*
     * Parcelable
     */

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Same order the Parcel constructor reads back.
        parcel.writeLong(id);
        parcel.writeString(descripcion);
    }

    public long getID() {
        return id;
    }

    public void setID(long idObligacion) {
        this.id = idObligacion;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descObligacion) {
        descripcion = descObligacion;
    }
}
