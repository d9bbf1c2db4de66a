/*
 * Store data for one platform from the app block: package name, minimum supported version and
 * store URL, each held as text.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.libconfigjson.models;

public class Platform {

    private String platformPackage;
    /**
     * Kept as a string; ConfigService parses it with the Version class when it compares.
     */
    private String minVersion;
    private String storeURL;

    public String getPackage() {
        return platformPackage;
    }

    public void setPackage(String platformPackage) {
        this.platformPackage = platformPackage;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(String minVersion) {
        this.minVersion = minVersion;
    }

    public String getStoreURL() {
        return storeURL;
    }

    public void setStoreURL(String storeURL) {
        this.storeURL = storeURL;
    }
}
