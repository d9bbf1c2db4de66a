/*
 * Dependencia models an agency record read from web-service JSON, passed between Android
 * components as a Parcelable, and turned back into JSON by toJSONObject. listFromWSResponseObject
 * checks the response's success flag and hands each object in "data" to fromJSONObject, which
 * returns null for records it cannot parse so they can be dropped. updateDatabase asks PadronWS
 * for the list; on a result it stores the list and the current time through AppPreferences, then
 * reports to the optional listener. hasText matches a search string against the description, the
 * address fields and the phone.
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

public class Dependencia implements Parcelable {

    /**
     * Receives the outcome of updateDatabase: true with a null exception once the list and
     * timestamp are saved, or false with the request's error, in which case nothing is stored.
     */
    public interface DependenciasUpdateListener {
        void updated(boolean success, Exception exception);
    }

    private long ID;
    private String descripcion;
    private DomicilioDependencia domicilio;
    private String telefono;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor exactly; a new field has
        // to be added at the same position in both.
        dest.writeLong(ID);
        dest.writeString(descripcion);
        dest.writeParcelable(domicilio, flags);
        dest.writeString(telefono);
    }

    public static final Creator<Dependencia> CREATOR = new Creator<Dependencia>() {
        @Override
        public Dependencia createFromParcel(Parcel in) {
            return new Dependencia(in);
        }

        @Override
        public Dependencia[] newArray(int size) {
            return new Dependencia[size];
        }
    };

    /**
     * Reads fields in the order writeToParcel wrote them; the nested address needs
     * DomicilioDependencia's class loader to be rebuilt.
     */
    private Dependencia(Parcel in) {
        ID = in.readLong();
        descripcion = in.readString();
        domicilio = in.readParcelable(DomicilioDependencia.class.getClassLoader());
        telefono = in.readString();
    }

    public Dependencia() {
        super();
    }

    /**
     * Throws when "success" is missing or false, and getJSONArray throws when "data" is missing.
     * Entries that are not objects, or that fromJSONObject rejects with null, are skipped, so the
     * result can be shorter than the array or empty.
     */
    public static List<Dependencia> listFromWSResponseObject(JSONObject json) throws Exception {
        List<Dependencia> dependencias = new ArrayList<>();

        boolean success = json.optBoolean("success", false);
        if (!success) {
            throw new Exception("Error interno");
        }

        JSONArray jsonArray = json.getJSONArray("data");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject dependenciaJSON = jsonArray.optJSONObject(i);

            if (dependenciaJSON != null) {
                Dependencia dependencia = Dependencia.fromJSONObject(dependenciaJSON);
                if (dependencia != null) {
                    dependencias.add(dependencia);
                }
            }
        }

        return dependencias;
    }

    /**
     * Any parse failure, such as a missing or non-numeric idDependencia, is logged and turned into
     * a null return instead of an exception. The description falls back from descDependencia to
     * descripcion to a generated label: id 42 with neither key gives "Agencia (42)".
     */
    public static Dependencia fromJSONObject(JSONObject dependenciaJSON) throws Exception {
        try {
            Dependencia dependencia = new Dependencia();
            dependencia.setID(dependenciaJSON.getLong("idDependencia"));
            dependencia.setDescripcion(dependenciaJSON.optString("descDependencia", ""));

            if (dependencia.getDescripcion().isEmpty()) {
                dependencia.setDescripcion(dependenciaJSON.optString("descripcion", "Agencia (" + dependencia.getID() + ")"));
            }

            // The address is read as text and parsed a second time, so it may arrive as a
            // JSON-encoded string; it is looked up under "domicilio" first, then
            // "domicilioDependencia", the key toJSONObject writes.
            String domicilioJSON = dependenciaJSON.optString("domicilio", null);
            if (domicilioJSON == null) {
                domicilioJSON = dependenciaJSON.optString("domicilioDependencia", null);
            }

            // With no address key the record still gets an empty DomicilioDependencia with
            // domicilioValido false, so parsed records have a non-null address. Address text that
            // is not valid JSON throws and makes the whole record null.
            DomicilioDependencia domicilio = new DomicilioDependencia();
            if (domicilioJSON != null) {
                JSONObject domicilioObj = new JSONObject(domicilioJSON);
                domicilio = DomicilioDependencia.fromJSONObject(domicilioObj);
            }

            dependencia.setDomicilio(domicilio);

            String telefono = dependenciaJSON.optString("telefono", "");
            dependencia.setTelefono(telefono);

            return dependencia;

        } catch (Exception e) {
            MonotributoFirebaseService.logException(e);
            return null;
        }
    }

    /**
     * On a result the list is saved before the timestamp and both before the listener runs, so a
     * listener reading AppPreferences sees the new data. A null delegate is allowed.
     */
    public static void updateDatabase(final MonotributoApplication application, final DependenciasUpdateListener delegate, boolean force) {
        PadronWS.getInstance(application.getRequestQueue()).getDependencias(application, new PadronWS.DependenciasListener() {
            @Override
            public void onResult(List<Dependencia> dependencias) {
                AppPreferences.getInstance(application).saveDependencias(dependencias);
                AppPreferences.getInstance(application).setLastDependenciasDBUpdateTimeStamp(System.currentTimeMillis());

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

    /**
     * Same rule as Impuesto.shouldUpdateDatabase: a week, 604800 seconds, compared in
     * milliseconds.
     */
    private static boolean shouldUpdateDependencias(boolean force, long last) {
        if (force || last <= 0) {
            return true;
        }

        // The comparison is strict: exactly one week after last still gives false.
        long current = System.currentTimeMillis();
        final long diff = current - last;
        if (diff > DateUtils.WEEK_IN_MILLIS) {
            return true;
        }

        return false;
    }

    /**
     * Only the fields are lowercased, not text, so callers must pass lowercase text for the
     * description and address checks to match; the phone is compared as stored. Address fields are
     * searched only when an address is present and marked valid. Expects non-null description and
     * phone, which fromJSONObject always sets.
     */
    public static boolean hasText(String text, Dependencia dependencia) {
        if (dependencia.getDescripcion().toLowerCase().contains(text)) {
            return true;
        }

        DomicilioDependencia domicilioDependencia = dependencia.getDomicilio();
        if ((domicilioDependencia != null) && domicilioDependencia.isDomicilioValido()) {
            if (domicilioDependencia.getDireccion().toLowerCase().contains(text)) {
                return true;
            }

            if (domicilioDependencia.getLocalidad().toLowerCase().contains(text)) {
                return true;
            }

            if (domicilioDependencia.getCodigoPostal().toLowerCase().contains(text)) {
                return true;
            }
        }

        return dependencia.getTelefono().contains(text);
    }

    /**
     * Keys mirror those fromJSONObject reads, with the address stored as a JSON string under
     * domicilioDependencia and a missing address or phone written as an empty string. Returns
     * null, after logging, if building the object throws.
     */
    public JSONObject toJSONObject() {
        try {
            JSONObject json = new JSONObject();

            json.put("idDependencia", ID);
            json.put("descDependencia", descripcion);

            if (domicilio != null) {
                JSONObject domicilioJSON = domicilio.toJSONObject();
                json.put("domicilioDependencia", domicilioJSON.toString());
            } else {
                json.put("domicilioDependencia", "");
            }

            if (telefono != null) {
                json.put("telefono", telefono);
            } else {
                json.put("telefono", "");
            }

            return json;

        } catch (Exception e) {
            MonotributoFirebaseService.logException(e);
        }

        return null;
    }

    // getters and setters

    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public DomicilioDependencia getDomicilio() {
        return domicilio;
    }

    public void setDomicilio(DomicilioDependencia domicilio) {
        this.domicilio = domicilio;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    /**
     * True only when an address exists and its own check passes: position flagged valid and not
     * both coordinates zero.
     */
    public boolean hasPosicionValida() {
        return ((domicilio != null) && domicilio.hasPosicionValida());
    }
}
