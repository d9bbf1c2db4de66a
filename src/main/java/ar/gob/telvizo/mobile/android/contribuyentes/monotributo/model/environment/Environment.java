/*
 * Holds one set of endpoint URLs, host names and identifiers for reaching back-end services. An
 * instance comes either from one of four fixed presets chosen by key or from an Entorno record
 * read from configuration. Callers get an instance from getEnvironment, a preset factory or
 * getEnvironmentFromConfig, can share it process-wide with setDefaultInstance, and read it back
 * with getDefaultInstance. The stored environment key drives isTestingEnvironment and the SSL
 * context choice in installCertificates. Instances cross Android component boundaries as
 * Parcelables, writing and reading each instance field in one fixed order.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.environment;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ar.gob.telvizo.mobile.android.internal.seginfo.ca.TestingExternalSslCertificateAuthority;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

/**
 * <code>Environment</code> is a class that defines employed configuration environments
 * for the application.
 */
public class Environment implements Parcelable {

    /**
     * Development environment constant.
     */
    public static final String ENVIRONMENT_DEVELOPMENT = "ENVIRONMENT_DEVELOPMENT";
    /**
     * Testing environment constant.
     */
    public static final String ENVIRONMENT_TESTING = "ENVIRONMENT_TESTING";
    /**
     * Production environment constant.
     */
    public static final String ENVIRONMENT_PRODUCTION = "ENVIRONMENT_PRODUCTION";
    /**
     * Testing external environment constant.
     */
    public static final String ENVIRONMENT_TESTING_EXTERNAL = "ENVIRONMENT_TESTING_EXTERNAL";

    /**
     * Environment key.
     */
    public static final String ENVIRONMENT = "ENVIRONMENT";

    public static final CharSequence AFIP_GOB_DOMAIN = "telvizo.gob.ar";
    public static final CharSequence AFIP_GOV_DOMAIN = "afip.gov.ar";

    /**
     * Process-wide instance shared by every caller of getDefaultInstance. It stays null until
     * setDefaultInstance is called, and replacing it does not change references that callers
     * already hold.
     */
    private static Environment mDefaultInstance;

    /**
     * Auth base url.
     */
    private String authBaseURL;
    /**
     * Auth url.
     */
    private String authURL;
    /**
     * Application system ID.
     */
    private String systemID;

    /**
     * Holds one of the ENVIRONMENT_* keys for preset instances. isTestingEnvironment and
     * installCertificates compare against it, so an instance with an empty or unrecognised key
     * counts as testing and gets the default SSL context.
     */
    private String environment;

    /**
     * Root for the app's own pages. getEnvironmentFromConfig fills it with the same value as
     * wsURL.
     */
    private String appBaseURL;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Short identifier. The testing, testing-external and production presets set it, while the
     * development preset and getEnvironmentFromConfig leave it null.
     */
    private String id;

    public String getSystemHost() {
        return systemHost;
    }

    public void setSystemHost(String systemHost) {
        this.systemHost = systemHost;
    }

    private String systemHost;

    public String getWsURL() {
        return wsURL;
    }

    public void setWsURL(String wsURL) {
        this.wsURL = wsURL;
    }

    private String wsURL;

    public String getConfigEndPoints() {
        return configEndPoints;
    }

    public void setConfigEndPoints(String configEndPoints) {
        this.configEndPoints = configEndPoints;
    }

    private String configEndPoints;

    /**
     * Private, so instances come only from the factories, the config mapper or the Parcel
     * constructor. The five core fields start as empty strings, so their getters return empty
     * rather than null until set; every other field starts null.
     */
    private Environment() {
        authBaseURL = "";
        authURL = "";
        systemID = "";
        environment = "";
        appBaseURL = "";
    }

    /**
     * Gets the development configuration environment.
     *
     * @return Development configuration environment
     */
    static Environment getDevelopmentEnvironment() {

        // Fills only the five core fields, so id, wsURL and every Constancia, Consultas, Turnero
        // and banner URL stay null for this preset. It is package-private, so code outside the
        // package reaches it only through getEnvironment with ENVIRONMENT_DEVELOPMENT.
        Environment developmentEnvironment = new Environment();

        // The key is set first in every preset because isTestingEnvironment and
        // installCertificates later decide their behaviour from it alone.
        developmentEnvironment.setEnvironment(ENVIRONMENT_DEVELOPMENT);
        developmentEnvironment.setAuthURL("https://authhomo.telvizo.gob.ar/contribuyente/?action=SYSTEM&system=admin_mono");
        developmentEnvironment.setAuthBaseURL("https://authhomo.telvizo.gob.ar/");
        developmentEnvironment.setSystemID("admin_mono");
        developmentEnvironment.setAppBaseURL("https://internetqa.telvizo.gob.ar");

        return developmentEnvironment;
    }

    /**
     * Gets the testing configuration environment.
     *
     * @return Testing configuration environment
     */
    public static Environment getTestingEnvironment() {

        // Each call builds a new instance, so changing one returned object never affects another
        // call's result or the default instance.
        Environment testingEnvironment = new Environment();

        testingEnvironment.setEnvironment(ENVIRONMENT_TESTING);
        testingEnvironment.setAuthURL("https://authhomo.telvizo.gob.ar/contribuyente/?action=SYSTEM&system=admin_mono");
        testingEnvironment.setAuthBaseURL("https://authhomo.telvizo.gob.ar/");
        testingEnvironment.setSystemID("admin_mono");
        testingEnvironment.setAppBaseURL("https://internetqa.telvizo.gob.ar/clavefiscal/mimonotributo/");
        testingEnvironment.setId("hint");
        testingEnvironment.setSystemHost("servicioscfhomoext.telvizo.gob.ar");
        testingEnvironment.setConfigEndPoints("https://internetqa.telvizo.gob.ar/clavefiscal/mimonotributo/mobile/config.aspx");
        testingEnvironment.setConstanciaSinCAIURL("https://serviciosweb.telvizo.gob.ar/genericos/comprobantes/sincai.aspx");
        testingEnvironment.setConstanciaConCAEURL("https://serviciosweb.telvizo.gob.ar/genericos/comprobantes/cae.aspx");
        testingEnvironment.setConstanciaInscripcion("https://seti.telvizo.gob.ar/padron-puc-constancia-internet/ConsultaConstanciaAction.do");
        testingEnvironment.setMonotributoMicrositeURL("https://www.telvizo.gob.ar/monotributo/");
        testingEnvironment.setConsultasURL("https://www.telvizo.gob.ar/consultas/");
        testingEnvironment.setConstanciaConCAIURL("https://serviciosweb.telvizo.gob.ar/genericos/comprobantes/cai.aspx");
        testingEnvironment.setConstanciaConCaeaURL("https://serviciosweb.telvizo.gob.ar/genericos/comprobantes/caea.aspx");
        // The Turnero URL ends with an open cuil= parameter, so it forms a full request only after
        // a value is appended to it.
        testingEnvironment.setTurneroURL("https://serviciosweb.telvizo.gob.ar/Publico/Turnos/Turnos.aspx?cuil=");
        testingEnvironment.setBanner("https://www.telvizo.gob.ar/appMovil/monotributo/bannersMonotributo.json");
        testingEnvironment.setConstancias("https://internetqa.telvizo.gob.ar/clavefiscal/mimonotributo/Constancias.aspx");
        testingEnvironment.setMonotributoAdhesionURL("https://servicios1.afip.gov.ar/genericos/GuiaDeTramites/VerGuia.aspx?tr=12");
        testingEnvironment.setMonotributoSocialCredencialURL("https://seti.telvizo.gob.ar/padron-puc-constancia-internet/ConsultaCredencialEfectorAction.do");
        // Same value as appBaseURL in this preset, so service calls and app pages share one root
        // here.
        testingEnvironment.setWsURL("https://internetqa.telvizo.gob.ar/clavefiscal/mimonotributo/");

        return testingEnvironment;
    }

    /**
     * Gets the testing external configuration environment.
     *
     * @return Testing external configuration environment
     */
    public static Environment getTestingExternalEnvironment() {

        // Same shape as the testing preset, but with its own auth host, app base, config endpoint,
        // constancias page and wsURL. The Constancia, Consultas, Turnero, banner and Monotributo
        // URLs are identical across the three full presets.
        Environment testingExternalEnvironment = new Environment();

        testingExternalEnvironment.setEnvironment(ENVIRONMENT_TESTING_EXTERNAL);
        testingExternalEnvironment.setAuthURL("https://authhomo-ext.telvizo.gob.ar/contribuyente/?action=SYSTEM&system=admin_mono");
        testingExternalEnvironment.setAuthBaseURL("https://authhomo-ext.telvizo.gob.ar/");
        testingExternalEnvironment.setSystemID("admin_mono");
        testingExternalEnvironment.setAppBaseURL("https://internethomo.telvizo.gob.ar/");
        testingExternalEnvironment.setId("homo");
        testingExternalEnvironment.setSystemHost("servicioscfhomoext.telvizo.gob.ar");
        testingExternalEnvironment.setConfigEndPoints("https://monotributo.telvizo.gob.ar/app/mobile/config.aspx");
        testingExternalEnvironment.setConstanciaSinCAIURL("https://serviciosweb.telvizo.gob.ar/genericos/comprobantes/sincai.aspx");
        testingExternalEnvironment.setConstanciaConCAEURL("https://serviciosweb.telvizo.gob.ar/genericos/comprobantes/cae.aspx");
        testingExternalEnvironment.setConstanciaInscripcion("https://seti.telvizo.gob.ar/padron-puc-constancia-internet/ConsultaConstanciaAction.do");
        testingExternalEnvironment.setMonotributoMicrositeURL("https://www.telvizo.gob.ar/monotributo/");
        testingExternalEnvironment.setConsultasURL("https://www.telvizo.gob.ar/consultas/");
        testingExternalEnvironment.setConstanciaConCAIURL("https://serviciosweb.telvizo.gob.ar/genericos/comprobantes/cai.aspx");
        testingExternalEnvironment.setConstanciaConCaeaURL("https://serviciosweb.telvizo.gob.ar/genericos/comprobantes/caea.aspx");
        testingExternalEnvironment.setTurneroURL("https://serviciosweb.telvizo.gob.ar/Publico/Turnos/Turnos.aspx?cuil=");
        testingExternalEnvironment.setBanner("https://www.telvizo.gob.ar/appMovil/monotributo/bannersMonotributo.json");
        testingExternalEnvironment.setConstancias("https://monotributo.telvizo.gob.ar/app/Constancias.aspx");
        testingExternalEnvironment.setMonotributoAdhesionURL("https://servicios1.afip.gov.ar/genericos/GuiaDeTramites/VerGuia.aspx?tr=12");
        testingExternalEnvironment.setMonotributoSocialCredencialURL("https://seti.telvizo.gob.ar/padron-puc-constancia-internet/ConsultaCredencialEfectorAction.do");
        // In this preset wsURL and appBaseURL hold different values, so their two getters are not
        // interchangeable here.
        testingExternalEnvironment.setWsURL("https://servicioscfhomoext.telvizo.gob.ar/clavefiscal/monotributo/");

        return testingExternalEnvironment;
    }

    /**
     * Gets the production configuration environment.
     *
     * @return Production configuration environment
     */
    public static Environment getProductionEnvironment() {

        // The only preset whose key makes isTestingEnvironment return false. Its configEndPoints
        // and constancias values match the testing-external preset.
        Environment productionEnvironment = new Environment();

        productionEnvironment.setEnvironment(ENVIRONMENT_PRODUCTION);
        productionEnvironment.setAuthURL("https://auth.telvizo.gob.ar/contribuyente/?action=SYSTEM&system=admin_mono");
        productionEnvironment.setAuthBaseURL("https://auth.telvizo.gob.ar/");
        productionEnvironment.setSystemID("admin_mono");
        productionEnvironment.setAppBaseURL("https://monotributo.telvizo.gob.ar/app/");
        productionEnvironment.setId("prod");
        productionEnvironment.setSystemHost("monotributo.telvizo.gob.ar");
        productionEnvironment.setConfigEndPoints("https://monotributo.telvizo.gob.ar/app/mobile/config.aspx");
        productionEnvironment.setConstanciaSinCAIURL("https://serviciosweb.telvizo.gob.ar/genericos/comprobantes/sincai.aspx");
        productionEnvironment.setConstanciaConCAEURL("https://serviciosweb.telvizo.gob.ar/genericos/comprobantes/cae.aspx");
        productionEnvironment.setConstanciaInscripcion("https://seti.telvizo.gob.ar/padron-puc-constancia-internet/ConsultaConstanciaAction.do");
        productionEnvironment.setMonotributoMicrositeURL("https://www.telvizo.gob.ar/monotributo/");
        productionEnvironment.setConsultasURL("https://www.telvizo.gob.ar/consultas/");
        productionEnvironment.setConstanciaConCAIURL("https://serviciosweb.telvizo.gob.ar/genericos/comprobantes/cai.aspx");
        productionEnvironment.setConstanciaConCaeaURL("https://serviciosweb.telvizo.gob.ar/genericos/comprobantes/caea.aspx");
        productionEnvironment.setTurneroURL("https://serviciosweb.telvizo.gob.ar/Publico/Turnos/Turnos.aspx?cuil=");
        productionEnvironment.setBanner("https://www.telvizo.gob.ar/appMovil/monotributo/bannersMonotributo.json");
        productionEnvironment.setConstancias("https://monotributo.telvizo.gob.ar/app/Constancias.aspx");
        // As in the testing preset, wsURL equals appBaseURL here.
        productionEnvironment.setWsURL("https://monotributo.telvizo.gob.ar/app/");
        productionEnvironment.setMonotributoAdhesionURL("https://servicios1.afip.gov.ar/genericos/GuiaDeTramites/VerGuia.aspx?tr=12");
        productionEnvironment.setMonotributoSocialCredencialURL("https://seti.telvizo.gob.ar/padron-puc-constancia-internet/ConsultaCredencialEfectorAction.do");

        return productionEnvironment;
    }

    /**
     * Gets the configuration environment for the provided environment key.
     *
     * @param environmentKey configuration environment key
     *
     * @return Configuration environment for the provided environment key
     */
    public static Environment getEnvironment(final String environmentKey) {

        // Calls equals on each constant rather than on the argument, so a null key matches nothing
        // and reaches the null return instead of throwing. Example: ENVIRONMENT_TESTING yields a
        // fresh testing preset on every call.
        if (ENVIRONMENT_DEVELOPMENT.equals(environmentKey))
            return Environment.getDevelopmentEnvironment();
        else if (ENVIRONMENT_TESTING.equals(environmentKey))
            return Environment.getTestingEnvironment();
        else if (ENVIRONMENT_TESTING_EXTERNAL.equals(environmentKey))
            return Environment.getTestingExternalEnvironment();
        else if (ENVIRONMENT_PRODUCTION.equals(environmentKey))
            return Environment.getProductionEnvironment();

        // Returned for a null or unrecognised key, so callers must check the result before using
        // it.
        return null;
    }

    /***
     * Obtiene la instancia de entorno por defecto
     * @return Entorno por defecto
     */
    public static Environment getDefaultInstance() {
        // Returns whatever setDefaultInstance stored last, or null if it was never called.
        return mDefaultInstance;
    }

    /***
     * Establece la instancia de entorno por defecto
     * @param defaultInstance Entorno por defecto
     */
    public static void setDefaultInstance(Environment defaultInstance) {
        // Accepts null, which clears the shared instance for all later getDefaultInstance calls.
        Environment.mDefaultInstance = defaultInstance;
    }

    // -------------------------------------------------------------
    // Parcelable
    // -------------------------------------------------------------
    @Override
    public int describeContents() {
        // Zero declares that the parceled contents include no file descriptors, since every
        // written value is a String.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every field goes into the Parcel. Their order must match the reads in the Parcel
        // constructor exactly, because Parcel values are read back by position.
        dest.writeString(authURL);
        dest.writeString(authBaseURL);
        dest.writeString(systemID);
        dest.writeString(appBaseURL);
        dest.writeString(environment);
        dest.writeString(id);
        dest.writeString(systemHost);
        dest.writeString(wsURL);
        dest.writeString(configEndPoints);
        dest.writeString(constanciaConCAIURL);
        dest.writeString(constanciaSinCAIURL);
        dest.writeString(constanciaConCAEURL);
        dest.writeString(constanciaConCaeaURL);
        dest.writeString(constanciaInscripcion);
        dest.writeString(monotributoMicrositeURL);
        dest.writeString(monotributoSocialCredencialURL);
        dest.writeString(monotributoAdhesionURL);
        dest.writeString(consultasURL);
        dest.writeString(turneroURL);
        dest.writeString(banner);
        dest.writeString(constancias);
        dest.writeString(authURLCF);
        dest.writeString(serviceidCF);
        dest.writeString(systemHostCF);
        dest.writeString(wsURLCF);
        dest.writeString(authURLSua);
        dest.writeString(serviceidSua);
        dest.writeString(systemHostSua);
    }

    /**
     * Android finds this field by the exact name CREATOR to rebuild instances from a Parcel. That
     * is why it must stay public and static, and why the unused-declaration warning is suppressed.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<Environment> CREATOR = new Parcelable.Creator<Environment>() {
        // Delegates to the Parcel constructor, which consumes the values in the order
        // writeToParcel wrote them.
        public Environment createFromParcel(Parcel in) {
            return new Environment(in);
        }

        // Supplies a typed array for unparceling collections of environments; its slots start
        // null.
        public Environment[] newArray(int size) {
            return new Environment[size];
        }
    };

    /**
     * Reads in the same order as writeToParcel.
     */
    protected Environment(Parcel in) {
        // Unlike the private constructor, nothing defaults to empty here: a field written as null
        // reads back as null.
        authURL = in.readString();
        authBaseURL = in.readString();
        systemID = in.readString();
        appBaseURL = in.readString();
        environment = in.readString();
        id = in.readString();
        systemHost = in.readString();
        wsURL = in.readString();
        configEndPoints = in.readString();
        constanciaConCAIURL = in.readString();
        constanciaSinCAIURL = in.readString();
        constanciaConCAEURL = in.readString();
        constanciaConCaeaURL = in.readString();
        constanciaInscripcion = in.readString();
        monotributoMicrositeURL = in.readString();
        monotributoSocialCredencialURL = in.readString();
        monotributoAdhesionURL = in.readString();
        consultasURL = in.readString();
        turneroURL = in.readString();
        banner = in.readString();
        constancias = in.readString();
        authURLCF = in.readString();
        serviceidCF = in.readString();
        systemHostCF = in.readString();
        wsURLCF = in.readString();
        authURLSua = in.readString();
        serviceidSua = in.readString();
        systemHostSua = in.readString();
    }

    /**
     * Gets the value of the AuthURL property.
     *
     * @return
     * possible object is String
     */
    public String getAuthURL() {
        return authURL;
    }

    /**
     * Sets the value of the AuthURL property.
     *
     * @param authURL allowed object is String
     */
    private void setAuthURL(String authURL) {
        // Private, so from outside the class authURL can only come from the preset factories,
        // getEnvironmentFromConfig or a Parcel.
        this.authURL = authURL;
    }

    /**
     * Gets the value of the SystemID property.
     *
     * @return
     * possible object is String
     */
    public String getSystemID() {
        return systemID;
    }

    /**
     * Sets the value of the SystemID property.
     *
     * @param systemID allowed object is String
     */
    private void setSystemID(String systemID) {
        // Private for the same reason as setAuthURL: systemID is fixed by the factories, the
        // config mapper or a Parcel.
        this.systemID = systemID;
    }

    /**
     * Gets the value of the AuthBaseURL property.
     *
     * @return
     * possible object is String
     */
    public String getAuthBaseURL() {
        return authBaseURL;
    }

    /**
     * Sets the value of the AuthBaseURL property.
     *
     * @param authBaseURL allowed object is String
     */
    public void setAuthBaseURL(String authBaseURL) {
        this.authBaseURL = authBaseURL;
    }

    /**
     * Gets the value of the AppBaseURL property.
     *
     * @return
     * possible object is String
     */
    public String getAppBaseURL() {
        return appBaseURL;
    }

    /**
     * Sets the value of the AppBaseURL property.
     *
     * @param appBaseURL allowed object is String
     */
    public void setAppBaseURL(String appBaseURL) {
        this.appBaseURL = appBaseURL;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    /**
     * Install SSL certificate
     *
     * @param context Application's context
     *
     * @return SSLContext
     *
     * @throws NoSuchAlgorithmException
     */
    public SSLContext installCertificates(Context context) throws NoSuchAlgorithmException {

        // Only the two testing keys install the custom certificate authority; development,
        // production, empty and null keys all fall through. Calling equals on the constant keeps a
        // null field from throwing.
        if (ENVIRONMENT_TESTING_EXTERNAL.equals(environment) ||
            ENVIRONMENT_TESTING.equals(environment))
            return TestingExternalSslCertificateAuthority.setCustomCertificateAuthority(context);

        // Platform default context; this call is the source of the declared
        // NoSuchAlgorithmException.
        return SSLContext.getDefault();
    }

    /**
     * Maps an Entorno record from configuration onto a new Environment. A null argument throws on
     * the first getter call.
     */
    public static Environment getEnvironmentFromConfig(final Entorno monotributoEntorno) {

        // Built with the private constructor, so the environment key stays empty. As a result
        // isTestingEnvironment returns true and installCertificates returns the default context
        // for every instance made here. id and the CF and Sua fields are not copied and stay null.
        Environment environment = new Environment();

        // Entorno's authURL becomes the auth base and is reused below to derive the full authURL.
        environment.setAuthBaseURL(monotributoEntorno.getAuthURL());
        // Entorno's serviceid feeds systemID and also the system query parameter of authURL.
        environment.setSystemID(monotributoEntorno.getServiceid());
        environment.setSystemHost(monotributoEntorno.getSystemHost());
        environment.setBanner(monotributoEntorno.getBanner());
        environment.setConfigEndPoints(monotributoEntorno.getConfigEndPoints());
        environment.setConstanciaConCaeaURL(monotributoEntorno.getConstanciaConCaeaURL());
        environment.setConstanciaConCAIURL(monotributoEntorno.getConstanciaConCAIURL());
        environment.setConstanciaConCAEURL(monotributoEntorno.getConstanciaConCAEURL());
        environment.setConstanciaInscripcion(monotributoEntorno.getConstanciaInscripcion());
        environment.setConsultasURL(monotributoEntorno.getConsultasURL());
        environment.setConstanciaSinCAIURL(monotributoEntorno.getConstanciaSinCAIURL());
        environment.setMonotributoMicrositeURL(monotributoEntorno.getMonotributoMicrositeURL());
        environment.setTurneroURL(monotributoEntorno.getTurneroURL());
        environment.setConstancias(monotributoEntorno.getConstancias());
        environment.setMonotributoAdhesionURL(monotributoEntorno.getMonotributoAdhesionURL());
        environment.setMonotributoSocialCredencialURL(monotributoEntorno.getMonotributoSocialCredencialURL());
        // Appends the system query to the base by plain concatenation. Example: base X/ with
        // serviceid svc gives X/?action=SYSTEM&system=svc. No separator is added or removed, and a
        // null base or serviceid appears as the text null.
        environment.setAuthURL(monotributoEntorno.getAuthURL() + "?action=SYSTEM&system=" + monotributoEntorno.getServiceid());
        // appBaseURL and wsURL both take Entorno's wsURL, matching the testing and production
        // presets where the two are equal.
        environment.setAppBaseURL(monotributoEntorno.getWsURL());
        environment.setWsURL(monotributoEntorno.getWsURL());

        return environment;
    }

    public boolean isTestingEnvironment() {
        // Anything other than the production key counts as testing, including development, the
        // empty key of config-built instances, and null.
        return !Environment.ENVIRONMENT_PRODUCTION.equals(environment);
    }

    public String getConstanciaConCAIURL() {
        return constanciaConCAIURL;
    }

    public void setConstanciaConCAIURL(String constanciaConCAIURL) {
        this.constanciaConCAIURL = constanciaConCAIURL;
    }

    /**
     * Like the other URL fields below, this is set by the testing, testing-external and production
     * presets and by getEnvironmentFromConfig, but left null by the development preset.
     */
    private String constanciaConCAIURL;

    public String getConstanciaSinCAIURL() {
        return constanciaSinCAIURL;
    }

    public void setConstanciaSinCAIURL(String constanciaSinCAIURL) {
        this.constanciaSinCAIURL = constanciaSinCAIURL;
    }

    private String constanciaSinCAIURL;

    public String getConstanciaConCAEURL() {
        return constanciaConCAEURL;
    }

    public void setConstanciaConCAEURL(String constanciaConCAEURL) {
        this.constanciaConCAEURL = constanciaConCAEURL;
    }

    private String constanciaConCAEURL;

    public String getConstanciaConCaeaURL() {
        return constanciaConCaeaURL;
    }

    public void setConstanciaConCaeaURL(String constanciaConCaeaURL) {
        this.constanciaConCaeaURL = constanciaConCaeaURL;
    }

    private String constanciaConCaeaURL;

    public String getConstanciaInscripcion() {
        return constanciaInscripcion;
    }

    public void setConstanciaInscripcion(String constanciaInscripcion) {
        this.constanciaInscripcion = constanciaInscripcion;
    }

    private String constanciaInscripcion;

    public String getMonotributoMicrositeURL() {
        return monotributoMicrositeURL;
    }

    public void setMonotributoMicrositeURL(String monotributoMicrositeURL) {
        this.monotributoMicrositeURL = monotributoMicrositeURL;
    }

    private String monotributoMicrositeURL;

    public String getMonotributoSocialCredencialURL() {
        return monotributoSocialCredencialURL;
    }

    public void setMonotributoSocialCredencialURL(String monotributoSocialCredencialURL) {
        this.monotributoSocialCredencialURL = monotributoSocialCredencialURL;
    }

    private String monotributoSocialCredencialURL;

    public String getMonotributoAdhesionURL() {
        return monotributoAdhesionURL;
    }

    public void setMonotributoAdhesionURL(String monotributoAdhesionURL) {
        this.monotributoAdhesionURL = monotributoAdhesionURL;
    }

    private String monotributoAdhesionURL;

    public String getConsultasURL() {
        return consultasURL;
    }

    public void setConsultasURL(String consultasURL) {
        this.consultasURL = consultasURL;
    }

    private String consultasURL;

    public String getTurneroURL() {
        return turneroURL;
    }

    public void setTurneroURL(String turneroURL) {
        this.turneroURL = turneroURL;
    }

    private String turneroURL;

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    private String banner;

    public String getConstancias() {
        return constancias;
    }

    public void setConstancias(String constancias) {
        this.constancias = constancias;
    }

    private String constancias;

    public String getAuthURLCF() {
        return authURLCF;
    }

    public void setAuthURLCF(String authURLCF) {
        this.authURLCF = authURLCF;
    }

    /**
     * Neither the presets nor getEnvironmentFromConfig in this class set the CF fields. They stay
     * null unless a caller uses these setters, yet they still travel through the Parcel.
     */
    private String authURLCF;

    public String getServiceidCF() {
        return serviceidCF;
    }

    public void setServiceidCF(String serviceidCF) {
        this.serviceidCF = serviceidCF;
    }

    private String serviceidCF;

    public String getSystemHostCF() {
        return systemHostCF;
    }

    public void setSystemHostCF(String systemHostCF) {
        this.systemHostCF = systemHostCF;
    }

    private String systemHostCF;

    public String getWsURLCF() {
        return wsURLCF;
    }

    public void setWsURLCF(String wsURLCF) {
        this.wsURLCF = wsURLCF;
    }

    private String wsURLCF;

    public String getAuthURLSua() {
        return authURLSua;
    }

    public void setAuthURLSua(String authURLSua) {
        this.authURLSua = authURLSua;
    }

    /**
     * The Sua fields behave like the CF fields: no factory or mapper here sets them, and they are
     * parceled like the rest.
     */
    private String authURLSua;

    public String getServiceidSua() {
        return serviceidSua;
    }

    public void setServiceidSua(String serviceidSua) {
        this.serviceidSua = serviceidSua;
    }

    private String serviceidSua;

    public String getSystemHostSua() {
        return systemHostSua;
    }

    public void setSystemHostSua(String systemHostSua) {
        this.systemHostSua = systemHostSua;
    }

    /**
     * Last value in the Parcel order. Any field added after it must be appended in both
     * writeToParcel and the Parcel constructor, or the later reads will shift.
     */
    private String systemHostSua;
}
