package ar.gob.telvizo.mobile.android.kickstart.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.analytics.MonotributoFirebaseService;

/**
 * Clase utilitaria para obtener algunas caracteristicas especificas de la aplicacion
 */
public class AppUtils {

    /**
     * Obtiene la version del codigo de la aplicacion.
     *
     * @param context Contexto de la aplicacion.
     * @return Devuelve un entero correspondiente a la version del codigo de la aplicacion.
     */
    @SuppressWarnings("unused")
    public static int getAppVersionCode(Context context) {
        // Returns -1 only when the package manager cannot find this app's own package name.
        try {
            // Acceso al paquete para obtener detalles de la version
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            MonotributoFirebaseService.logException(e);
            e.printStackTrace();
        }
        // Se retorna un valor invalido en caso de que ocurra algun error
        return -1;
    }

    /**
     * Obtiene la version del nombre de la aplicacion.
     *
     * @param context Contexto de la aplicacion.
     * @return Devuelve un String correspondiente a la version del nombre de la aplicacion.
     */
    public static String getVersionName(Context context) {
        try {
            // Acceso al paquete para obtener detalles de la version
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            MonotributoFirebaseService.logException(e);
            e.printStackTrace();
        }
        // Se retorna un valor invalido en caso de que ocurra algun error
        return null;
    }

    /**
     * Obtiene la version de la aplicacion.
     *
     * @param context Contexto de la aplicacion.
     * @return Devuelve un String correspondiente a la version de la aplicacion.
     */
    public static String getAppVersion(final Context context) {

        // Ends as the version name in production, the name plus code and " Testing" otherwise, or
        // "N/A" on failure.
        String appVersionFormatted;

        try {
            // Acceso al paquete para obtener detalles de la version
            final PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);

            appVersionFormatted = packageInfo.versionName;

            // The resource flag decides the format, so the same build shows a different string per
            // environment, e.g. "2.1 (21) Testing".
            if (!context.getResources().getBoolean(R.bool.service_environment_production))
                appVersionFormatted += " (" + packageInfo.versionCode + ") Testing";

        } catch (final PackageManager.NameNotFoundException e) {
            MonotributoFirebaseService.logException(e);
            e.printStackTrace();
            // On failure the text is a fixed placeholder, so callers never receive null from this
            // method.
            appVersionFormatted = "N/A";
        }

        return appVersionFormatted;
    }

    /**
     * Obtiene el package del presente APK.
     *
     * @param context Contexto de la aplicacion.
     * @return Devuelve un String correspondiente al ID del paquete.
     */
    public static String getAppPackageID(Context context) {
        return context.getPackageName();
    }

    /**
     * Obtiene el nombre de la aplicacion
     *
     * @param context Contexto de la aplicacion.
     * @return Devuelve el nombre de la app en String
     */
    public static String getAppName(final Context context) {
        return context.getString(R.string.app_name);
    }

    /**
     * Obtiene el User Agent de la API
     *
     * @param context contexto de la aplicacion
     * @return el User Agent de la API
     */
    public static String getAppUserAgent(final Context context) {
        // Defaults keep the suffix well formed when the context is null or a lookup yields null.
        String packageId = "ar.gob.telvizo.mobile.android.contribuyentes.monotributo";
        String packageVersion = "0.0.0";

        if (context != null) {
            if (context.getPackageName() != null) {
                packageId = context.getPackageName();
            }

            // getVersionName is called twice, so a failing lookup is logged twice before the
            // default is kept.
            if (getVersionName(context) != null) {
                packageVersion = getVersionName(context);
            }
        }

        // The leading space separates this suffix from the WebView agent it is appended to in
        // getWebUserAgent.
        return " /AFIP/Android/" + packageId + "/" + packageVersion;
    }

    /**
     * Obtiene el User Agent del webview seguido del User Agent de la API
     *
     * @param webView  un webview
     * @param context  contexto de la aplicacion
     * @return el User Agent del webview con el de la API agregado
     */
    public static String getWebUserAgent(WebView webView, Context context) {
        return webView.getSettings().getUserAgentString() + getAppUserAgent(context);
    }

}
