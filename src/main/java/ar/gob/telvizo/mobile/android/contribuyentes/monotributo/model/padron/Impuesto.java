/*
 * Impuesto is a tax catalogue entry with an id and description, parsed from a web-service
 * response, passed as a Parcelable, and written back to JSON. updateDatabase first checks
 * shouldUpdateDatabase against the timestamp stored in AppPreferences, and only then asks PadronWS
 * for the list. A result is saved with the current time before the optional listener is told; a
 * failure stores nothing.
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

public class Impuesto implements Parcelable {

    public interface ImpuestosUpdateListener {
        void updated(boolean success, Exception exception);
    }

    private long id;
    private String description;

    public static final long MONOTRIBUTO_ID = 20;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor.
        dest.writeLong(id);
        dest.writeString(description);
    }

    public static final Creator<Impuesto> CREATOR = new Creator<Impuesto>() {
        @Override
        public Impuesto createFromParcel(Parcel in) {
            return new Impuesto(in);
        }

        @Override
        public Impuesto[] newArray(int size) {
            return new Impuesto[size];
        }
    };

    protected Impuesto(Parcel in) {
        id = in.readLong();
        description = in.readString();
    }

    public Impuesto(long id, String description) {
        this.id = id;
        this.description = description;
    }

    /**
     * Throws when "success" is missing or false or "data" is absent. Non-object entries are
     * skipped, but an object that fromJSONObject cannot parse throws and fails the whole list
     * instead of being dropped.
     */
    public static List<Impuesto> listFromWSResponseJSONObject(JSONObject json) throws Exception {
        List<Impuesto> impuestosList = new ArrayList<>();

        boolean success = json.optBoolean("success", false);
        if (!success) {
            throw new Exception("Error interno");
        }

        JSONArray jsonArray = json.getJSONArray("data");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject impuestoJSON = jsonArray.optJSONObject(i);

            if (impuestoJSON != null) {
                impuestosList.add(Impuesto.fromJSONObject(impuestoJSON));
            }
        }

        return impuestosList;
    }

    /**
     * idImpuesto is required, and getLong throws when it is missing or not numeric; descImpuesto
     * defaults to "".
     */
    public static Impuesto fromJSONObject(JSONObject impuestoJSON) throws Exception {
        long id = impuestoJSON.getLong("idImpuesto");
        String descripcion = impuestoJSON.optString("descImpuesto",
            "");

        return new Impuesto(id, descripcion);
    }

    /**
     * Uses the same keys fromJSONObject reads. Returns null after logging if a put throws.
     */
    public JSONObject toJSONObject() {
        try {
            JSONObject json = new JSONObject();
            json.put("idImpuesto", id);
            json.put("descImpuesto", description);
            return json;

        } catch (Exception e) {
            MonotributoFirebaseService.logException(e);
        }

        return null;
    }

    /**
     * When no refresh is due nothing is requested and the delegate is never called, so callers
     * cannot rely on a callback; with force false and a timestamp three days old, this returns
     * silently. On failure the stored timestamp is left unchanged, so the next call is still due.
     */
    public static void updateDatabase(final MonotributoApplication application, final ImpuestosUpdateListener delegate, boolean force) {
        if (Impuesto.shouldUpdateDatabase(force, AppPreferences.getInstance(application).lastImpuestosDBUpdateTimeStamp())) {
            PadronWS.getInstance(application.getRequestQueue()).getImpuestos(application, new PadronWS.ImpuestosListener() {
                @Override
                public void onResult(List<Impuesto> impuestos) {
                    AppPreferences.getInstance(application).saveImpuestos(impuestos);
                    AppPreferences.getInstance(application).setLastImpuestosDBUpdateTimeStamp(System.currentTimeMillis());

                    if (delegate != null) {
                        delegate.updated(true, null);
                    }
                }

                @Override
                public void onRequestFailed(Exception error) {
                    if (delegate != null) {
                        delegate.updated(false, error);
                    }
                }
            });
        }
    }

    /**
     * Refreshes when forced, when nothing was stored yet (last <= 0), or when more than a week
     * (604800 seconds) has passed since last. last comes from System.currentTimeMillis, so the
     * week is compared in milliseconds.
     */
    private static boolean shouldUpdateDatabase(boolean forced, long last) {
        if (forced || last <= 0) {
            return true;
        }

        // Strict comparison: exactly one week after last gives false, and a last in the future
        // gives a negative diff and false.
        long current = System.currentTimeMillis();
        final long diff = current - last;
        if (diff > DateUtils.WEEK_IN_MILLIS) {
            return true;
        }

        return false;
    }

    // getters

    public long getID() {
        return id;
    }

    public String getDescripcion() {
        return description;
    }
}
