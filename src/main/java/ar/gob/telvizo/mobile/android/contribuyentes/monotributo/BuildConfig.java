package ar.gob.telvizo.mobile.android.contribuyentes.monotributo;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "ar.gob.telvizo.mobile.android.contribuyentes.monotributo";
    public static final String BUILD_TYPE = "release_json_config";
    public static final String VERSION_NAME = "1.5.3";
    public static final int VERSION_CODE = 118;
    public static final boolean JSON = true;
    public static final String ENVIRONMENT = "ENVIRONMENT_DYNAMIC_CONFIG";
}
