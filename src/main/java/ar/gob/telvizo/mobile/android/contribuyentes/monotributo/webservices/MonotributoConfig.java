package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.webservices;

import android.content.Context;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Endpoints of the services configuration that the sign-in fetches (the "config.asp" page), kept
 * in memory for the process. The configuration is a JSON array with one object per service, each
 * holding the service id and its full URL:
 * <pre>
 * [
 *   {"id": "perfil", "url": "https://..."},
 *   {"id": "deuda", "url": "https://..."},
 *   ...
 * ]
 * </pre>
 * Ids read: config, perfil, deuda, credencial_de_pago, ventanilla, portal_monotributo,
 * mi_categoria and pago_mensual. Until a configuration is saved, or for a service it lacks, the
 * web services fall back to ServicesURL's resources and the web app URLs are empty.
 */
public class MonotributoConfig {

    private static final String ID = "id";
    private static final String URL = "url";
    private static final String CONFIG = "config";
    private static final String PERFIL = "perfil";
    private static final String DEUDA = "deuda";
    private static final String CREDENCIAL_DE_PAGO = "credencial_de_pago";
    private static final String VENTANILLA = "ventanilla";
    private static final String PORTAL_MONOTRIBUTO = "portal_monotributo";
    private static final String MI_CATEGORIA = "mi_categoria";
    private static final String PAGO_MENSUAL = "pago_mensual";

    private static MonotributoConfig instance;

    /**
     * Replaced as a whole on every save, so readers on other threads never see a half-saved
     * configuration.
     */
    private volatile Map<String, String> mEndpoints = Collections.emptyMap();

    private MonotributoConfig() {
    }

    public static synchronized MonotributoConfig getInstance() {
        // The lock on getInstance makes sure only one instance is ever created, even when the
        // first calls race.
        if (instance == null) {
            instance = new MonotributoConfig();
        }
        return instance;
    }

    /**
     * Replaces the saved endpoints with those of this configuration. Elements that are not objects,
     * or lack an id or a URL, are skipped; a null configuration clears them. The context is not
     * needed to keep them in memory.
     */
    public void saveServicesConfiguration(Context context, JSONArray configuration) {
        // The new endpoints are built in a fresh map, so the old ones stay readable until the
        // final swap.
        Map<String, String> endpoints = new HashMap<>();
        if (configuration != null) {
            // An empty array leaves the map empty, which clears every endpoint just as a null
            // configuration does.
            for (int i = 0; i < configuration.length(); i++) {
                // Returns null for an element that is not an object, such as a string or a nested
                // array.
                JSONObject service = configuration.optJSONObject(i);
                if (service == null) {
                    continue;
                }
                // optString converts a non-string id to text, so an id of 5 is stored under "5".
                String id = service.optString(ID, "");
                String url = service.optString(URL, "");
                if (!id.isEmpty() && !url.isEmpty()) {
                    // When two elements share an id, the later one replaces the earlier one.
                    endpoints.put(id, url);
                }
            }
        }
        // The map is published in a single volatile write and cannot be modified afterwards, so no
        // reader can change the shared configuration.
        mEndpoints = Collections.unmodifiableMap(endpoints);
    }

    // The resources are read only when the configuration lacks the service, so a configured
    // endpoint is returned even for a null context.
    public String getConfigEndpoint(Context context) {
        String url = mEndpoints.get(CONFIG);
        // Each service falls back on its own. A configuration that lists only some ids still uses
        // the resources for the rest, and without a configured URL here a null context throws.
        return url != null ? url : context.getString(R.string.monotributo_config_service);
    }

    public String getPerfilEndpoint(Context context) {
        String url = mEndpoints.get(PERFIL);
        return url != null ? url : ServicesURL.getInformacionDeMonotribistaURL(context);
    }

    public String getDeudaEndpoint(Context context) {
        String url = mEndpoints.get(DEUDA);
        return url != null ? url : ServicesURL.getDeudaDeMonotribistaURL(context);
    }

    public String getCredencialDePagoEndpoint(Context context) {
        String url = mEndpoints.get(CREDENCIAL_DE_PAGO);
        return url != null ? url : ServicesURL.getCredencialDePagoServiceURL(context);
    }

    // The web app URLs below have no resource of their own: without a configured one they are
    // empty, never null.
    public String getVentanillaWebAPPURL(Context context) {
        return webAppURL(VENTANILLA);
    }

    public String portalMonotributoURL(Context context) {
        return webAppURL(PORTAL_MONOTRIBUTO);
    }

    public String miCategoriaURL(Context context) {
        return webAppURL(MI_CATEGORIA);
    }

    public String getPagoMensualWebAPPURL(Context context) {
        return webAppURL(PAGO_MENSUAL);
    }

    private String webAppURL(String id) {
        String url = mEndpoints.get(id);
        return url != null ? url : "";
    }
}
