/*
 * Per-platform lists of version-to-environment entries from the versiones block. After parsing,
 * ConfigJsonConverter has set both lists, and either may be empty.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.libconfigjson.models;

import java.util.List;

public class Versiones {

    private List<VersionDeployment> android;
    private List<VersionDeployment> ios;

    public List<VersionDeployment> getAndroid() {
        return android;
    }

    public void setAndroid(List<VersionDeployment> android) {
        this.android = android;
    }

    public List<VersionDeployment> getIos() {
        return ios;
    }

    public void setIos(List<VersionDeployment> ios) {
        this.ios = ios;
    }
}
