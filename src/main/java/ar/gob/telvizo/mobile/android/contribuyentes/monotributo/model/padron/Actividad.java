/*
 * Models one activity as a numeric id plus a description, and builds lists of them from three JSON
 * shapes: a bare array of ids, a web service response guarded by a "success" flag, and an array of
 * objects in either of two key layouts. updateDatabase asks PadronWS for the full list only when a
 * refresh is forced, no timestamp is stored, or the stored one is over a week old. On success it
 * stores the list and then the new timestamp in AppPreferences before calling the listener. Parcel
 * writes and reads go id first, then description.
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Actividad del contribuyente.
 */
public class Actividad implements Parcelable {

    /**
     * Stays 0 until setID runs, because the no-arg constructor leaves it at the long default.
     */
    private long id;
    /**
     * The no-arg constructor sets this to the empty string, so instances built from ids alone
     * carry "" rather than null.
     */
    private String descripcion;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Receives true with a null reason after the list and timestamp are stored, or false with the
     * request's error.
     */
    public interface ActividadesUpdateListener {

        void updated(boolean result, Exception reason);
    }

    /**
     * The Android framework uses this to rebuild instances from a Parcel; each call goes through
     * the protected Parcel constructor.
     */
    public static final Creator<Actividad> CREATOR = new Creator<Actividad>() {

        @Override
        public Actividad createFromParcel(Parcel in) {
            return new Actividad(in);
        }

        @Override
        public Actividad[] newArray(int size) {
            return new Actividad[size];
        }
    };

    Actividad() {
        descripcion = "";
    }

    /**
     * Reads in the same order writeToParcel writes (long, then string); changing one order without
     * the other would mix up the fields.
     */
    protected Actividad(Parcel in) {
        id = in.readLong();
        descripcion = in.readString();
    }

    /**
     * Yields an instance whose description is still "" from the no-arg constructor.
     */
    private static Actividad withID(long id) {
        Actividad a = new Actividad();

        a.setID(id);

        return a;
    }

    /**
     * Lista de Actividades a partir de un JSONArray de ids.
     */
    public static ArrayList<Actividad> listWithIDFromJSONObject(JSONArray actividades) throws JSONException {

        // A null array gives an empty list, never null.
        ArrayList<Actividad> actividadesList = new ArrayList<>();

        if (actividades != null) {

            for (int i = 0; i < actividades.length(); i++) {
                // getLong throws JSONException for a non-numeric element, which aborts the whole
                // list; for example [3, 7] gives two activities with ids 3 and 7 and empty
                // descriptions.
                long actividadID = actividades.getLong(i);

                actividadesList.add(Actividad.withID(actividadID));
            }
        }

        return actividadesList;
    }

    /**
     * Lista de Actividades a partir de la respuesta del padrón.
     */
    public static ArrayList<Actividad> listFromActivitiesFromWSResponseObject(JSONObject jsonResponse) throws Exception {
        // Lista a devolver
        ArrayList<Actividad> listActividades = new ArrayList<>();

        // Verifica que la respuesta haya sido correcta
        if (!jsonResponse.optBoolean("success", false)) {
            // Arroja una excepción ya que el servicio del padrón devolvió una respuesta no exitosa
            throw new Exception("Error interno");
        }

        // Creación del objeto
        JSONArray jsonActividades = jsonResponse.optJSONArray("data");

        Actividad actividad;

        // With "success" true but no "data" array, the result is an empty list.
        if (jsonActividades != null) {
            for (int i = 0; i < jsonActividades.length(); i++) {
                JSONObject jsonObject = jsonActividades.getJSONObject(i);

                if (jsonObject != null) {
                    // Elements lacking either key are skipped, even though a missing description
                    // would only default to ""; {"idActividad":5} alone is dropped.
                    if (jsonObject.has("idActividad") && jsonObject.has("descActividad")) {
                        long idActividad = jsonObject.getLong("idActividad");

                        actividad = Actividad.withID(idActividad);

                        actividad.setDescripcion(jsonObject.optString("descActividad", ""));

                        listActividades.add(actividad);
                    }
                }
            }
        }

        return listActividades;
    }

    /**
     * When no refresh is due, nothing is requested and the listener is never called. A failed
     * request leaves the old timestamp, so the next call retries.
     */
    public static void updateDatabase(final MonotributoApplication app, final ActividadesUpdateListener listener, boolean forceUpdate) {
        if (shouldUpdateDatabase(forceUpdate, AppPreferences.getInstance(app).lastActividadesDBUpdateTimeStamp())) {
            PadronWS.getInstance(app.getRequestQueue()).getActividades(app, new PadronWS.ActividadesListener() {
                @Override
                public void onResult(List<Actividad> actividades) {
                    // The list is saved before the timestamp, so the timestamp only advances after
                    // a successful save call.
                    AppPreferences.getInstance(app).saveActividades(actividades);
                    AppPreferences.getInstance(app).setLastActividadesDBUpdateTimeStamp(System.currentTimeMillis());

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
        // Times are System.currentTimeMillis values, so the week of 604800 seconds is taken in
        // milliseconds. A stored timestamp of 0 or less always forces a refresh.
        return (forceUpdate
                || lastUpdate <= 0
                || ((System.currentTimeMillis() - lastUpdate) > DateUtils.WEEK_IN_MILLIS));
    }

    /**
     * Logs and returns null when "idActividad" is missing or not numeric; a missing
     * "descActividad" just gives "".
     */
    public static Actividad fromJSONObject(JSONObject jsonObject) {
        try {
            Actividad actividad = new Actividad();
            long id = jsonObject.getLong("idActividad");
            String descripcion = jsonObject.optString("descActividad", "");
            actividad.setID(id);
            actividad.setDescripcion(descripcion);
            return actividad;
        } catch (Exception e) {
            MonotributoFirebaseService.logException(e);
            return null;
        }
    }

    /**
     * Accepts objects keyed either by "idActividad"/"descActividad" or by "codigo"/"descripcion".
     * An exception stops the loop but still returns the activities parsed before it.
     */
    public static ArrayList<Actividad> listWithActividadesFromJSONArray(JSONArray actividades) {
        ArrayList<Actividad> actividadesList = new ArrayList<>();

        if (actividades == null) {
            return actividadesList;
        }

        try {
            for (int i = 0; i < actividades.length(); i++) {
                Actividad actividad;
                JSONObject actividadJSONObject = actividades.getJSONObject(i);
                if (actividadJSONObject.has("idActividad")) {
                    actividad = Actividad.fromJSONObject(actividades.getJSONObject(i));
                } else {
                    // optLong gives 0 when "codigo" is absent, so {"descripcion":"X"} becomes id 0
                    // with description "X".
                    long id = actividadJSONObject.optLong("codigo");
                    String descripcion = actividadJSONObject.optString("descripcion", "");
                    actividad = new Actividad();
                    actividad.setID(id);
                    actividad.setDescripcion(descripcion);
                }

                // A "descripcion" key overrides the description in either shape; for
                // {"idActividad":4,"descActividad":"A","descripcion":"B"} the result is id 4,
                // description "B".
                if (actividadJSONObject.has("descripcion") && actividad != null) {
                    actividad.setDescripcion(actividadJSONObject.optString("descripcion", ""));
                }

                actividadesList.add(actividad);
            }
        } catch (Exception e) {
            MonotributoFirebaseService.logException(e);
        }

        return actividadesList;
    }

    /*
     * Getters y Setters
     */

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descActividad) {
        descripcion = descActividad;
    }

    public long getID() {
        return id;
    }

    public void setID(long id) {
        this.id = id;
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

    /**
     * Uses the same keys fromJSONObject reads, so the output parses back to an equal id and
     * description; putOpt omits the key when the description is null. Logs and returns null on
     * failure.
     */
    public JSONObject toJSONObject() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("idActividad", id);
            jsonObject.putOpt("descActividad", descripcion);
            return jsonObject;
        } catch (Exception e) {
            MonotributoFirebaseService.logException(e);
            return null;
        }
    }
}
