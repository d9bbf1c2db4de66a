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
 * Categoria del contribuyente.
 */
public class Categoria implements Parcelable {

    // Categoría.
    private long id;

    // Descripción de la categoría.
    private String descripcion;

    /**
     * Devuelve una categoría.
     *
     * @param id          La categoria del contribuyente.
     * @param descripcion La descripción de dicha categoría.
     */
    public Categoria(long id, String descripcion) {
        // The description is stored as given and may be null.
        this.id = id;
        this.descripcion = descripcion;
    }

    /**
     * Crea una categoría a partir de un parcel (fuente de datos).
     *
     * @param in El parcel con la información.
     */
    protected Categoria(Parcel in) {
        // Only the id is read; the description always comes back empty. This must stay in step
        // with writeToParcel, which writes only the id.
        id = in.readLong();
        descripcion = "";
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Called with true and no exception after a refresh, or with false and the request error.
     */
    public interface CategoriasUpdateListener {

        void updated(boolean result, Exception reason);
    }

    public static final Creator<Categoria> CREATOR = new Creator<Categoria>() {

        @Override
        public Categoria createFromParcel(Parcel in) {
            return new Categoria(in);
        }

        @Override
        public Categoria[] newArray(int size) {
            return new Categoria[size];
        }
    };

    /**
     * Reads the short format written by toJSONObject ("id"). It throws if "id" is missing or is
     * not a number.
     */
    public static Categoria fromJSONObject(JSONObject jsonObject) throws Exception {
        long id = jsonObject.getLong("id");
        String descripcion = jsonObject.optString("descCatMonotributo", "");
        return new Categoria(id, descripcion);
    }

    /**
     * Lista de Categorías a partir de la respuesta del padrón.
     *
     * @param jsonResponse Objeto JSON con la categoría.
     * @param esAutonomo   Es autónomo o no.
     * @return La lista de Categorías.
     * @throws Exception En caso de que el padrón no retorno data correcta.
     */
    public static ArrayList<Categoria> listFromCategoriaFromWSResponseObject(JSONObject jsonResponse, boolean esAutonomo) throws Exception {
        // Lista a devolver.
        ArrayList<Categoria> listCategorias = new ArrayList<>();

        // Verifica que la respuesta haya sido correcta.
        if (!jsonResponse.optBoolean("success", false)) {
            // Arroja una excepción ya que el servicio del padrón devolvió una respuesta no exitosa.
            throw new Exception("Error interno");
        }

        // These default keys belong to the regular category. They are replaced below when
        // esAutonomo is true.
        String keyID = "idCatMonotributo";
        String keyDesc = "descCatMonotributo";

        // Creación del objeto.
        JSONArray jsonCategorias = jsonResponse.optJSONArray("data");

        if (esAutonomo) {
            keyID = "idMonotributoAutonomo";
            keyDesc = "descMonotributoAutonomo";
        }

        if (jsonCategorias != null) {
            for (int i = 0; i < jsonCategorias.length(); i++) {
                // Throws if an element is not an object or lacks the id key; one bad entry fails
                // the whole list.
                JSONObject objCategoria = jsonCategorias.getJSONObject(i);

                long idCategoria = objCategoria.getLong(keyID);

                Categoria categoria = Categoria.withID(idCategoria);
                categoria.setDescripcion(objCategoria.optString(keyDesc, ""));

                listCategorias.add(categoria);
            }
        }

        return listCategorias;
    }

    /**
     * Builds a category with only its id and an empty description.
     */
    private static Categoria withID(long idCategoria) {
        return new Categoria(idCategoria, "");
    }

    /**
     * Does nothing and never calls the listener when the last refresh is recent enough.
     */
    public static void updateDatabase(final MonotributoApplication app, final CategoriasUpdateListener listener, boolean forceUpdate) {
        if (shouldUpdateDatabase(forceUpdate, AppPreferences.getInstance(app).lastCategoriasDBUpdateTimeStamp())) {
            PadronWS.getInstance(app.getRequestQueue()).getCategoriasMonotributo(app, new PadronWS.CategoriasListener() {
                @Override
                public void onResult(List<Categoria> categorias) {
                    // The list is saved before the timestamp, so the timestamp only moves after a
                    // successful save.
                    AppPreferences.getInstance(app).saveCategorias(categorias);
                    AppPreferences.getInstance(app).setLastCategoriasDBUpdateTimeStamp(System.currentTimeMillis());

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
        // Elapsed time is in milliseconds, so the week of 604800 seconds is taken in milliseconds.
        // A timestamp of 0 or less always refreshes.
        return (forceUpdate
                || lastUpdate <= 0
                || ((System.currentTimeMillis() - lastUpdate)
                > DateUtils.WEEK_IN_MILLIS));
    }
    /*
     * Getters y Setters
     */

    /**
     * Devuelve el id de la categoría del contribuyente.
     *
     * @return La categoría del contribuyente.
     */
    public long getID() {
        return id;
    }

    /**
     * Setea la categoría del contribuyente.
     */
    public void setID(long idCatMonotributo) {
        id = idCatMonotributo;
    }

    /**
     * Devuelve la descripción de la categoría.
     *
     * @return Descripción de la categoría.
     */
    public String getDescripcion() {
        return descripcion;
    }

    /**
     * Setea la descripción de la categoría.
     */
    public void setDescripcion(String descCategoria) {
        descripcion = descCategoria;
    }

    /*
     * Parcelable
     */

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Only the id is written; the description is not kept across a Parcel.
        parcel.writeLong(id);
    }

    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        try {
            // Uses "id", the key that fromJSONObject reads, so the output can be parsed again.
            object.put("id", this.id);
            object.putOpt("descCatMonotributo", this.descripcion);
        } catch (Exception e) {
            // On failure the object is still returned, possibly without all its fields.
            e.printStackTrace();
            MonotributoFirebaseService.logException(e);
        }
        return object;
    }
}
