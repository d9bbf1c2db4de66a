/*
 * Caches reference catalogs (dependencias, impuestos, categorias, actividades, conceptos) in one
 * private SharedPreferences file, together with per-catalog update timestamps, the last installed
 * version code and the set of users who have logged in. Each catalog item is stored as JSON text
 * under a key made of a catalog prefix plus the item ID. The save methods also write a string set
 * of those keys as an index. Lookups by ID rebuild the key and parse the stored JSON through the
 * model's fromJSONObject; only dependencias can also be listed in full through the index. All
 * callers share a single lazily created instance.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.padron.Actividad;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.padron.Categoria;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.padron.Concepto;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.padron.Dependencia;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.padron.Impuesto;
import ar.gob.telvizo.mobile.android.kickstart.helpers.AppUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class AppPreferences {
    /**
     * Name of the SharedPreferences file; every key below lives in it.
     */
    private static final String APP_PREFERENCES = "app_preferences";
    private final static String DEPENDENCIAS_DB_UPDATE_TIMESTAMP = "DEPENDENCIAS_DB_UPDATE_TIMESTAMP";
    private static final String CATEGORIAS_DB_UPDATE_TIMESTAMP = "CATEGORIAS_DB_UPDATE_TIMESTAMP";
    private static final String IMPUESTOS_DB_UPDATE_TIMESTAMP = "IMPUESTOS_DB_UPDATE_TIMESTAMP";
    private static final String ACTIVIDADES_DB_UPDATE_TIMESTAMP = "ACTIVIDADES_DB_UPDATE_TIMESTAMP";
    private static final String CONCEPTOS_DB_UPDATE_TIMESTAMP = "CONCEPTOS_DB_UPDATE_TIMESTAMP";
    /**
     * Item keys are the prefix plus the ID, so DEPENDENCIAS_PREFIX with ID 12 gives
     * "DEPENDENCIAS_PREFIX_12"; lookups must build the same string.
     */
    private static final String DEPENDENCIAS_PREFIX = "DEPENDENCIAS_PREFIX_";
    private static final String ACTIVIDAES_PREFIX = "ACTIVIDAES_PREFIX_";
    private static final String IMPUESTOS_PREFIX = "IMPUESTOS_PREFIX_";
    private static final String CATEGORIAS_PREFIX = "CATEGORIAS_PREFIX_";
    private static final String CONCEPTOS_PREFIX = "CONCEPTOS_PREFIX_";
    private static final String ALL_DEPENDENCIAS_LIST_KEY = "DEPENDENCIAS_ALL_KEY";
    private static final String ALL_CATEGORIAS_LIST_KEY = "ALL_CATEGORIAS_LIST_KEY";
    private static final String ALL_ACTIVIDADES_LIST_KEY = "ALL_ACTIVIDADES_LIST_KEY";
    private static final String APP_LAST_INSTALLED_VERSION = "APP_LAST_INSTALLED_VERSION";
    private static final String APP_LAST_LOGGEDIN_USER_ID = "APP_LAST_LOGGEDIN_USER_ID";
    private static final String APP_ALL_LOGGEDIN_USERS_SET = "APP_ALL_LOGGEDIN_USERS_SET";
    private static final String ALL_IMPUESTOS_LIST_KEY = "ALL_IMPUESTOS_LIST_KEY";
    private static final String ALL_CONCEPTOS_LIST_KEY = "ALL_CONCEPTOS_LIST_KEY";
    private final SharedPreferences mSharedPreferences;
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AppPreferences instance;

    private AppPreferences(Context context) {
        mSharedPreferences = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so concurrent first calls build only one instance; the context passed on later
     * calls is ignored.
     */
    public static synchronized AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    /**
     * Returns -1 when no timestamp was ever stored, which callers can read as never updated.
     */
    public long lastDependenciasDBUpdateTimeStamp() {
        return mSharedPreferences.getLong(DEPENDENCIAS_DB_UPDATE_TIMESTAMP, -1);
    }

    public void setLastDependenciasDBUpdateTimeStamp(long value) {
        mSharedPreferences.edit().putLong(DEPENDENCIAS_DB_UPDATE_TIMESTAMP, value).apply();
    }

    /**
     * Builds the index and all item entries in one editor and applies them together, with the disk
     * write done asynchronously. Items whose toJSONObject returns null are neither stored nor
     * indexed. Two items with the same ID share one key, so the later one wins and the index holds
     * the key once. Keys from earlier saves that are missing from the new list are not removed, so
     * getDependenciaById can still find them even though getAllDependencias no longer lists them.
     */
    public void saveDependencias(List<Dependencia> data) {
        SharedPreferences.Editor _editor = mSharedPreferences.edit();
        _editor.remove(ALL_DEPENDENCIAS_LIST_KEY);
        Set<String> _dependenciasKeys = new HashSet<>();
        for (Dependencia dependencia : data) {
            JSONObject _tmp = dependencia.toJSONObject();
            if (_tmp != null) {
                String _id = DEPENDENCIAS_PREFIX + dependencia.getID();
                _editor.putString(_id, _tmp.toString());
                _dependenciasKeys.add(_id);
            }
        }
        _editor.putStringSet(ALL_DEPENDENCIAS_LIST_KEY, _dependenciasKeys);
        _editor.apply();
    }

    /**
     * Returns null when nothing is stored for that ID; stored text that fails to parse makes the
     * JSONObject constructor or fromJSONObject throw.
     */
    public Dependencia getDependenciaById(long sucursalID) throws Exception {
        return getDependencia(DEPENDENCIAS_PREFIX + sucursalID);
    }

    /**
     * Shared by the by-ID lookup and getAllDependencias; the key must already include the prefix.
     */
    private Dependencia getDependencia(String key) throws Exception {
        String _data = mSharedPreferences.getString(key, null);
        if (_data != null) {
            JSONObject _obj = new JSONObject(_data);
            return Dependencia.fromJSONObject(_obj);
        }
        return null;
    }

    /**
     * Returns an empty list when no index exists; the order follows the stored set's iteration and
     * is not fixed. Indexed keys without data are skipped, but a single entry that fails to parse
     * makes the whole call throw.
     */
    public ArrayList<Dependencia> getAllDependencias() throws Exception {
        ArrayList<Dependencia> toReturn = new ArrayList<>();
        Set<String> _sucursalesIds = mSharedPreferences.getStringSet(ALL_DEPENDENCIAS_LIST_KEY, null);
        if (_sucursalesIds != null) {
            for (String id : _sucursalesIds) {
                Dependencia _s = getDependencia(id);
                if (_s != null) {
                    toReturn.add(_s);
                }
            }
        }
        return toReturn;
    }


    /**
     * Uses the same -1 default as the other timestamps.
     */
    public long lastImpuestosDBUpdateTimeStamp() {
        return mSharedPreferences.getLong(IMPUESTOS_DB_UPDATE_TIMESTAMP, -1);
    }

    public void setLastImpuestosDBUpdateTimeStamp(long value) {
        mSharedPreferences.edit().putLong(IMPUESTOS_DB_UPDATE_TIMESTAMP, value).apply();
    }

    /**
     * Follows the same scheme as saveDependencias: one editor, entries with null JSON skipped,
     * duplicate IDs collapsed to one key, and entries from earlier saves kept.
     */
    public void saveImpuestos(List<Impuesto> data) {
        SharedPreferences.Editor _editor = mSharedPreferences.edit();
        _editor.remove(ALL_IMPUESTOS_LIST_KEY);
        Set<String> _impuestosKeys = new HashSet<>();
        for (Impuesto impuesto : data) {
            JSONObject _tmp = impuesto.toJSONObject();
            if (_tmp != null) {
                String _id = IMPUESTOS_PREFIX + impuesto.getID();
                _editor.putString(_id, _tmp.toString());
                _impuestosKeys.add(_id);
            }
        }
        _editor.putStringSet(ALL_IMPUESTOS_LIST_KEY, _impuestosKeys);
        _editor.apply();
    }

    /**
     * Vencimiento.getEventTitle depends on this lookup, and its catch absorbs a null result.
     */
    public Impuesto getImpuestoById(long impuestoID) throws Exception {
        return getImpuesto(IMPUESTOS_PREFIX + impuestoID);
    }

    private Impuesto getImpuesto(String key) throws Exception {
        String _data = mSharedPreferences.getString(key, null);
        if (_data != null) {
            JSONObject _obj = new JSONObject(_data);
            return Impuesto.fromJSONObject(_obj);
        }
        return null;
    }

    /**
     * Actividades and conceptos have timestamp accessors like the other catalogs, also defaulting
     * to -1.
     */
    public long lastActividadesDBUpdateTimeStamp() {
        return mSharedPreferences.getLong(ACTIVIDADES_DB_UPDATE_TIMESTAMP, -1);
    }

    public void setLastActividadesDBUpdateTimeStamp(long value) {
        mSharedPreferences.edit().putLong(ACTIVIDADES_DB_UPDATE_TIMESTAMP, value).apply();
    }

    public long lastConceptosDBUpdateTimeStamp() {
        return mSharedPreferences.getLong(CONCEPTOS_DB_UPDATE_TIMESTAMP, -1);
    }

    public void setLastConceptosDBUpdateTimeStamp(long value) {
        mSharedPreferences.edit().putLong(CONCEPTOS_DB_UPDATE_TIMESTAMP, value).apply();
    }

    public long lastCategoriasDBUpdateTimeStamp() {
        return mSharedPreferences.getLong(CATEGORIAS_DB_UPDATE_TIMESTAMP, -1);
    }

    public void setLastCategoriasDBUpdateTimeStamp(long value) {
        mSharedPreferences.edit().putLong(CATEGORIAS_DB_UPDATE_TIMESTAMP, value).apply();
    }

    /**
     * Same storage scheme as saveDependencias, using CATEGORIAS_PREFIX.
     */
    public void saveCategorias(List<Categoria> data) {
        SharedPreferences.Editor _editor = mSharedPreferences.edit();
        _editor.remove(ALL_CATEGORIAS_LIST_KEY);
        Set<String> _categoriasKeys = new HashSet<>();
        for (Categoria act : data) {
            JSONObject _tmp = act.toJSONObject();
            if (_tmp != null) {
                String _id = CATEGORIAS_PREFIX + act.getID();
                _editor.putString(_id, _tmp.toString());
                _categoriasKeys.add(_id);
            }
        }
        _editor.putStringSet(ALL_CATEGORIAS_LIST_KEY, _categoriasKeys);
        _editor.apply();
    }

    public Categoria getCategoriaById(long categoriaID) throws Exception {
        return getCategoria(CATEGORIAS_PREFIX + categoriaID);
    }

    private Categoria getCategoria(String key) throws Exception {
        String _data = mSharedPreferences.getString(key, null);
        if (_data != null) {
            JSONObject _obj = new JSONObject(_data);
            return Categoria.fromJSONObject(_obj);
        }
        return null;
    }

    /**
     * Keys use ACTIVIDAES_PREFIX, and getActividadById must build keys with the same prefix to
     * find what this writes.
     */
    public void saveActividades(List<Actividad> data) {
        SharedPreferences.Editor _editor = mSharedPreferences.edit();
        _editor.remove(ALL_ACTIVIDADES_LIST_KEY);
        Set<String> _actividadesKeys = new HashSet<>();
        for (Actividad act : data) {
            JSONObject _tmp = act.toJSONObject();
            if (_tmp != null) {
                String _id = ACTIVIDAES_PREFIX + act.getID();
                _editor.putString(_id, _tmp.toString());
                _actividadesKeys.add(_id);
            }
        }
        _editor.putStringSet(ALL_ACTIVIDADES_LIST_KEY, _actividadesKeys);
        _editor.apply();
    }

    public Actividad getActividadById(long actividadId) throws Exception {
        return getActividad(ACTIVIDAES_PREFIX + actividadId);
    }

    private Actividad getActividad(String key) throws Exception {
        String _data = mSharedPreferences.getString(key, null);
        if (_data != null) {
            JSONObject _obj = new JSONObject(_data);
            return Actividad.fromJSONObject(_obj);
        }
        return null;
    }

    /**
     * Same storage scheme as the other catalogs, using CONCEPTOS_PREFIX.
     */
    public void saveConceptos(List<Concepto> data) {
        SharedPreferences.Editor _editor = mSharedPreferences.edit();
        _editor.remove(ALL_CONCEPTOS_LIST_KEY);
        Set<String> _conceptosKeys = new HashSet<>();
        for (Concepto act : data) {
            JSONObject _tmp = act.toJSONObject();
            if (_tmp != null) {
                String _id = CONCEPTOS_PREFIX + act.getID();
                _editor.putString(_id, _tmp.toString());
                _conceptosKeys.add(_id);
            }
        }
        _editor.putStringSet(ALL_CONCEPTOS_LIST_KEY, _conceptosKeys);
        _editor.apply();
    }

    /**
     * Returns null when the ID was never saved.
     */
    public Concepto getConceptoById(long ID) throws Exception {
        return getConcepto(CONCEPTOS_PREFIX + ID);
    }

    private Concepto getConcepto(String key) throws Exception {
        String _data = mSharedPreferences.getString(key, null);
        if (_data != null) {
            JSONObject _obj = new JSONObject(_data);
            return Concepto.fromJSONObject(_obj);
        }
        return null;
    }

    /**
     * Returns true whenever the stored version code differs from the running one: on the first run
     * (stored default -1), after an upgrade and after a downgrade. It stores the current code at
     * once, so a second call in the same run returns false, and callers that need the answer must
     * keep the first result.
     */
    public boolean firstStart(Context context) {
        int _savedVersionCode = mSharedPreferences.getInt(APP_LAST_INSTALLED_VERSION, -1);
        int _currentVersionCode = AppUtils.getAppVersionCode(context);
        if (_currentVersionCode != _savedVersionCode) {
            mSharedPreferences.edit().putInt(APP_LAST_INSTALLED_VERSION, _currentVersionCode).apply();
            return true;
        }
        return false;
    }

    /**
     * The set returned by getStringSet must not be modified, so the new ID goes into a copy that
     * is then written back. Adding an ID already present leaves the set unchanged but still
     * records it as the last logged-in user, and both values are written in one apply. Any
     * exception is swallowed, which leaves the stored values as they were.
     */
    public void addNewUser(String userID) {
        try {
            Set<String> _users = mSharedPreferences.getStringSet(APP_ALL_LOGGEDIN_USERS_SET, new HashSet<String>());
            Set<String> _output = new HashSet<>(_users);
            _output.add(userID);
            mSharedPreferences.edit().putStringSet(APP_ALL_LOGGEDIN_USERS_SET, _output).putString(APP_LAST_LOGGEDIN_USER_ID, userID).apply();
        } catch (Exception e) {

        }
    }
}
