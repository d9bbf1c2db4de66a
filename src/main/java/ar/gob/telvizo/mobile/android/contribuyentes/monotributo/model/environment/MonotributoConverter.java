/*
 * Builds a MonotributoConfig from a configuration JSON string. The top-level text is parsed once
 * into a JSONObject. The app and version sections are handed to ConfigJsonConverter, and the
 * environment list is read here into Entorno objects. Optional keys on each environment fall back
 * to defaults, so a sparse entry still yields a populated object.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.environment;

import ar.gob.telvizo.mobile.android.contribuyentes.libconfigjson.models.App;
import ar.gob.telvizo.mobile.android.contribuyentes.libconfigjson.models.ConfigJsonConverter;
import ar.gob.telvizo.mobile.android.contribuyentes.libconfigjson.models.Versiones;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonotributoConverter {

    /**
     * Throws JSONException when the text is not a JSON object. The environment step never throws,
     * so a config whose "entornos" array is absent or broken still produces a MonotributoConfig,
     * with a shorter or empty environment list.
     */
    public static MonotributoConfig fromJsonString(String jsonString) throws JSONException {
        MonotributoConfig monotributoConfig = new MonotributoConfig();
        final JSONObject object = new JSONObject(jsonString);
        App app = ConfigJsonConverter.getAppFromJson(object);
        Versiones versiones = ConfigJsonConverter.getVersionFromJson(object);
        List<Entorno> entornos = getEntornosFromJson(object);
        monotributoConfig.setApp(app);
        monotributoConfig.setVersiones(versiones);
        monotributoConfig.setEntornos(entornos);
        return monotributoConfig;
    }

    /**
     * The whole loop sits in one try block. The first JSONException stops parsing and returns the
     * environments collected so far. That happens on a missing array, an element that is not an
     * object, or an element without a required key. For example, if the third of five entries
     * lacks "id", the result holds only the first two. The method never returns null.
     */
    public static List<Entorno> getEntornosFromJson(JSONObject json) {
        List<Entorno> entornosLst = new ArrayList<>();
        try {
            JSONArray entornosJsonArray = json.getJSONArray("entornos");
            for (int i = 0; i < entornosJsonArray.length(); i++) {
                Entorno e = new Entorno();
                JSONObject obj = entornosJsonArray.getJSONObject(i);
                // "id" here and "monotributo_social_credencial" below use getString, so they are
                // the only required keys. Every other key falls back to a default when absent.
                e.setID(obj.getString("id"));
                e.setAuthURL(obj.optString("auth_url", ""));
                e.setServiceid(obj.optString("serviceid", ""));
                e.setSystemHost(obj.optString("system_host", ""));
                e.setWsURL(obj.optString("ws_url", ""));
                e.setConfigEndPoints(obj.optString("config_end_points", ""));
                e.setConstanciaConCAIURL(obj.optString("constancia_con_cai_url", ""));
                e.setConstanciaSinCAIURL(obj.optString("constancia_sin_cai_url", ""));
                e.setConstanciaConCAEURL(obj.optString("constancia_con_cae_url", ""));
                e.setConstanciaConCaeaURL(obj.optString("constancia_con_caea_url", ""));
                e.setConstanciaInscripcion(obj.optString("constancia_inscripcion", ""));
                e.setConstancias(obj.optString("constancias", ""));
                e.setMonotributoMicrositeURL(obj.optString("monotributo_microsite_url", ""));
                // Unlike the other optional keys, "adhesion_url" falls back to a fixed address
                // rather than an empty string.
                e.setMonotributoAdhesionURL(obj.optString("adhesion_url",
                        "https://servicios1.afip.gov.ar/genericos/GuiaDeTramites/VerGuia.aspx?tr=12"));
                e.setMonotributoSocialCredencialURL(obj.getString("monotributo_social_credencial"));
                e.setTurneroURL(obj.optString("turnero_url", ""));
                e.setConsultasURL(obj.optString("consultas_url", ""));
                e.setBanner(obj.optString("banner", ""));
                entornosLst.add(e);
            }
        } catch (JSONException ignored) {
        }

        return entornosLst;
    }

    public static String toJsonString(MonotributoConfig config) throws JsonProcessingException {
        return "";
    }
}
