/*
 * Keeps app settings in a separate store named mi_monotributo_preferences, accessed through
 * ComplexPreferences and shared as one lazily created instance; it offers the notifications flag
 * and a way to wipe the whole store.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.preferences;

import android.content.Context;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.preferences.complex.ComplexPreferences;

/**
 * Clase que establece las preferencias de la app
 */
public class MiMonotributoPreferences {
    private static final String APP_PREFERENCES = "mi_monotributo_preferences";
    private static final String PUSH_NOTIFICATIONS_ENABLED = "push_notifications";
    private static final String LOGGED_IN_USER_ALERTS_ENABLED = "local_notifications";
    private static MiMonotributoPreferences instance;
    private final ComplexPreferences mSharedPreferences;

    private MiMonotributoPreferences(Context context) {
        mSharedPreferences = ComplexPreferences.getComplexPreferences(context, APP_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so only one instance is created; contexts passed on later calls are ignored.
     */
    public static synchronized MiMonotributoPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new MiMonotributoPreferences(context);
        }
        return instance;
    }

    /**
     * After clearing, notificationsEnabled falls back to true because the key is gone.
     */
    public void clear() {
        mSharedPreferences.clear();
    }

    /**
     * Defaults to true when nothing has been stored; otherwise returns the saved Boolean, unboxed.
     */
    public boolean notificationsEnabled() {
        if (!mSharedPreferences.hasKey(PUSH_NOTIFICATIONS_ENABLED)) {
            return true;
        }
        return mSharedPreferences.getObject(PUSH_NOTIFICATIONS_ENABLED, Boolean.class);
    }

    public void setNotificationsEnabled(boolean value) {
        mSharedPreferences.putObject(PUSH_NOTIFICATIONS_ENABLED, value);
    }

}
