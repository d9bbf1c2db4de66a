/*
 * Turns the configuration JSON text into model objects with org.json, using one static method per
 * nesting level: the document, the app block, each platform block and each version array. A
 * missing required key raises JSONException to the caller, except inside the version arrays.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.libconfigjson.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigJsonConverter {

    /**
     * Requires the top-level objects app and versiones; the environment list is not read here.
     */
    public static ConfigJson fromJsonString(String data) throws JSONException {

        ConfigJson configJson = new ConfigJson();

        JSONObject jsonObject = new JSONObject(data);

        App app = getAppFromJson(jsonObject);
        Versiones versiones = getVersionFromJson(jsonObject);

        configJson.setApp(app);
        configJson.setVersiones(versiones);

        return configJson;
    }

    public static App getAppFromJson(JSONObject jsonObject) throws JSONException {

        App app = new App();

        JSONObject appJson = jsonObject.getJSONObject("app");

        String appName = appJson.getString("name");
        app.setName(appName);

        // Both platform blocks are required, though ConfigService reads only the Android
        // min-version.
        JSONObject android = appJson.getJSONObject("android");
        JSONObject ios = appJson.getJSONObject("ios");

        Platform androidPlatform = getPlatformFromJson(android);
        Platform iosPlatform = getPlatformFromJson(ios);

        app.setAndroid(androidPlatform);
        app.setIos(iosPlatform);

        return app;
    }

    public static Versiones getVersionFromJson(JSONObject jsonObject) throws JSONException {

        Versiones versiones = new Versiones();

        JSONObject jsonVersiones = jsonObject.getJSONObject("versiones");

        // A missing array under either key throws, unlike a malformed entry inside the arrays.
        JSONArray android = jsonVersiones.getJSONArray("android");
        JSONArray ios = jsonVersiones.getJSONArray("ios");

        List<VersionDeployment> listAndroid = getVersionDeployment(android);
        List<VersionDeployment> listIos = getVersionDeployment(ios);

        versiones.setAndroid(listAndroid);
        versiones.setIos(listIos);

        return versiones;
    }

    public static Platform getPlatformFromJson(JSONObject jsonObject) throws JSONException {
        Platform platform = new Platform();

        String platformPackage = jsonObject.getString("package");
        String minVersion = jsonObject.getString("min-version");
        String storeURL = jsonObject.getString("store-url");

        platform.setPackage(platformPackage);
        platform.setMinVersion(minVersion);
        platform.setStoreURL(storeURL);

        return platform;
    }

    /**
     * Stops at the first entry that is not an object or lacks version or entorno, and returns the
     * entries read before it. With three entries where the second has no entorno, the list holds
     * only the first. An empty array gives an empty list.
     */
    public static List<VersionDeployment> getVersionDeployment(JSONArray jsonArray) {

        List<VersionDeployment> versionDeploymentList = new ArrayList<>();

        try {

            for(int i = 0; i < jsonArray.length(); i++) {

                VersionDeployment versionDeployment = new VersionDeployment();

                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String version = jsonObject.getString("version");
                String environment = jsonObject.getString("entorno");

                versionDeployment.setVersion(version);
                versionDeployment.setEntorno(environment);

                versionDeploymentList.add(versionDeployment);
            }

        } catch (JSONException error) {}

        return versionDeploymentList;
    }
}
