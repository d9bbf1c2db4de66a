package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.preferences.complex;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * SharedPreferences file whose values are objects stored as JSON text. Every change is applied at
 * once, so callers need no commit.
 */
public class ComplexPreferences {

    /**
     * Gson instances are thread-safe, so one shared instance serves every wrapper and thread.
     */
    private static final Gson GSON = new Gson();

    private final SharedPreferences mPreferences;

    private ComplexPreferences(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    /**
     * Each call wraps the named file; the platform keeps one SharedPreferences per name, so every
     * wrapper of a name sees the same values.
     */
    public static ComplexPreferences getComplexPreferences(Context context, String name, int mode) {
        return new ComplexPreferences(context.getSharedPreferences(name, mode));
    }

    public void putObject(String key, Object value) {
        // apply updates memory at once and writes to disk in the background. A null value is
        // stored as the text "null", which getObject turns back into null.
        mPreferences.edit().putString(key, GSON.toJson(value)).apply();
    }

    /**
     * Returns null when nothing is stored under the key; throws JsonSyntaxException when the stored
     * text is not a JSON form of the type.
     */
    public <T> T getObject(String key, Class<T> type) {
        String json = mPreferences.getString(key, null);
        return json == null ? null : GSON.fromJson(json, type);
    }

    /**
     * True even when the stored value is JSON null, in which case getObject returns null.
     */
    public boolean hasKey(String key) {
        return mPreferences.contains(key);
    }

    public void clear() {
        mPreferences.edit().clear().apply();
    }
}
