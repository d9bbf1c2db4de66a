package ar.gob.telvizo.mobile.android.contribuyentes.libconfigjson.models;

/**
 * The "app" block of the configuration: the app's name and its store data for each platform.
 */
public class App {

    private String name;
    /**
     * The only platform this class exposes a getter for; ios can be set but not read back here.
     */
    private Platform android;
    private Platform ios;

    public void setName(String name) {
        this.name = name;
    }

    public Platform getAndroid() {
        return android;
    }

    public void setAndroid(Platform android) {
        this.android = android;
    }

    public void setIos(Platform ios) {
        this.ios = ios;
    }
}
