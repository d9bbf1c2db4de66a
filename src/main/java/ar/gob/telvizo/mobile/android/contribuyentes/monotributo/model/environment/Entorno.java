package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.environment;

/**
 * <code>Entorno</code> is a class that defines employed configuration environments.
 *
 */
public class Entorno {

    /**
     * Gets the value of the ID property property.
     *
     * @return The desired configuration environment ID (homo, prod)
     */
    public String getID() {
        return id;
    }

    /**
     * Sets the value of the ID property property.
     *
     * @param value Desired configuration environment ID (homo, prod)
     */
    public void setID(String value) {
        this.id = value;
    }

    /**
     * Matched against the environment identifiers used by the built-in environments, such as
     * "homo" or "prod".
     */
    private String id;

    /**
     * Gets the value of the AuthURL property property.
     *
     * @return The desired configuration environment Auth URL
     */
    public String getAuthURL() {
        return authURL;
    }

    /**
     * Sets the value of the AuthURL property property.
     *
     * @param value Desired configuration environment AuthURL.
     */
    public void setAuthURL(String value) {
        this.authURL = value;
    }

    /**
     * Used as the prefix of the login URL. Environment appends "?action=SYSTEM&system=" and the
     * service ID to it, so it should end where a query string may start. For example,
     * ".../contribuyente/" with "admin_mono" gives
     * ".../contribuyente/?action=SYSTEM&system=admin_mono".
     */
    private String authURL;

    /**
     * Becomes the system ID of the derived Environment and also the value of the "system" query
     * parameter in its login URL.
     */
    private String serviceid;

    /**
     * Gets the value of the Serviceid property property.
     *
     * @return The desired environment value of Serviceid.
     */
    public String getServiceid() {
        return serviceid;
    }

    /**
     * Sets the value of the Serviceid property property.
     *
     * @param value Serviceid value to be set for the desired environment
     */
    public void setServiceid(String value) {
        this.serviceid = value;
    }

    private String systemHost;

    public String getSystemHost() {
        return systemHost;
    }

    public void setSystemHost(String systemHost) {
        this.systemHost = systemHost;
    }

    /**
     * Copied into both the app base URL and the web service URL of the derived Environment.
     */
    private String wsURL;

    public String getWsURL() {
        return wsURL;
    }

    public void setWsURL(String wsURL) {
        this.wsURL = wsURL;
    }

    private String configEndPoints;

    public String getConfigEndPoints() {
        return configEndPoints;
    }

    public void setConfigEndPoints(String configEndPoints) {
        this.configEndPoints = configEndPoints;
    }

    /**
     * Gets the value of the ConstanciaConCAIURL property property.
     *
     * @return The desired configuration environment ConstanciaConCAIURL
     */
    public String getConstanciaConCAIURL() {
        return constanciaConCAIURL;
    }

    /**
     * Sets the value of the ConstanciaConCAIURL property property.
     *
     * @param value Desired configuration environment ConstanciaConCAIURL
     */
    public void setConstanciaConCAIURL(String value) {
        this.constanciaConCAIURL = value;
    }

    private String constanciaConCAIURL;

    /**
     * Gets the value of the ConstanciaSinCAIURL property property.
     *
     * @return The desired configuration environment ConstanciaSinCAIURL
     */
    public String getConstanciaSinCAIURL() {
        return constanciaSinCAIURL;
    }

    /**
     * Sets the value of the ConstanciaSinCAIURL property property.
     *
     * @param value Desired configuration environment ConstanciaSinCAIURL
     */
    public void setConstanciaSinCAIURL(String value) {
        this.constanciaSinCAIURL = value;
    }

    private String constanciaSinCAIURL;

    /**
     * Gets the value of the ConstanciaConCAEURL property property.
     *
     * @return The desired configuration environment ConstanciaConCAEURL
     */
    public String getConstanciaConCAEURL() {
        return constanciaConCAEURL;
    }

    /**
     * Sets the value of the ConstanciaConCAEURL property property.
     *
     * @param value Desired configuration environment ConstanciaConCAEURL
     */
    public void setConstanciaConCAEURL(String value) {
        this.constanciaConCAEURL = value;
    }

    private String constanciaConCAEURL;

    /**
     * Gets the value of the ConstanciaConCaeaURL property property.
     *
     * @return The desired configuration environment ConstanciaConCaeaURL
     */
    public String getConstanciaConCaeaURL() {
        return constanciaConCaeaURL;
    }

    /**
     * Sets the value of the ConstanciaConCaeaURL property property.
     *
     * @param value Desired configuration environment ConstanciaConCaeaURL
     */
    public void setConstanciaConCaeaURL(String value) {
        this.constanciaConCaeaURL = value;
    }

    private String constanciaConCaeaURL;

    /**
     * Gets the value of the ConstanciaInscripcion property property.
     *
     * @return The desired configuration environment ConstanciaInscripcion
     */
    public String getConstanciaInscripcion() {
        return constanciaInscripcion;
    }

    /**
     * Sets the value of the ConstanciaInscripcion property property.
     *
     * @param value Desired configuration environment ConstanciaInscripcion
     */
    public void setConstanciaInscripcion(String value) {
        this.constanciaInscripcion = value;
    }

    private String constanciaInscripcion;

    /**
     * Gets the value of the MonotributoMicrositeURL property property.
     *
     * @return The desired configuration environment MonotributoMicrositeURL
     */
    public String getMonotributoMicrositeURL() {
        return monotributoMicrositeURL;
    }

    /**
     * Sets the value of the MonotributoMicrositeURL property property.
     *
     * @param value Desired configuration environment MonotributoMicrositeURL
     */
    public void setMonotributoMicrositeURL(String value) {
        this.monotributoMicrositeURL = value;
    }

    private String monotributoMicrositeURL;

    /**
     * Gets the value of the ConsultasURL property property.
     *
     * @return The desired configuration environment ConsultasURL
     */
    public String getConsultasURL() {
        return consultasURL;
    }

    /**
     * Sets the value of the ConsultasURL property property.
     *
     * @param value Desired configuration environment ConsultasURL
     */
    public void setConsultasURL(String value) {
        this.consultasURL = value;
    }

    private String consultasURL;

    /**
     * Gets the value of the TurneroURL property property.
     *
     * @return The desired configuration environment TurneroURL
     */
    public String getTurneroURL() {
        return turneroURL;
    }

    /**
     * Sets the value of the TurneroURL property property.
     *
     * @param value Desired configuration environment TurneroURL
     */
    public void setTurneroURL(String value) {
        this.turneroURL = value;
    }

    /**
     * The built-in environments set this to a URL ending in "cuil=", so callers append the
     * identifier directly to it.
     */
    private String turneroURL;

    /**
     * Gets the value of the banner property.
     *
     * @return
     * possible object is String
     */
    public String getBanner() {
        return banner;
    }

    /**
     * Sets the value of the banner property.
     *
     * @param value allowed object is String
     */
    public void setBanner(String value) {
        this.banner = value;
    }

    private String banner;

    /**
     * Gets the value of the constancias property.
     *
     * @return
     * possible object is String
     */
    public String getConstancias() {
        return constancias;
    }

    /**
     * Sets the value of the constancias property.
     *
     * @param value allowed object is String
     */
    public void setConstancias(String value) {
        this.constancias = value;
    }

    private String constancias;

    /**
     * Gets the value of the AuthURLCF property property.
     *
     * @return The desired configuration environment Auth URL
     */
    public String getAuthURLCF() {
        return authURLCF;
    }

    /**
     * Sets the value of the AuthURLCF property property.
     *
     * @param value Desired configuration environment AuthURL.
     */
    public void setAuthURLCF(String value) {
        this.authURLCF = value;
    }

    /**
     * The CF and Sua groups below are not copied by Environment.getEnvironmentFromConfig; a
     * derived Environment leaves its matching fields null.
     */
    private String authURLCF;

    private String serviceidCF;

    /**
     * Gets the value of the ServiceidCF property property.
     *
     * @return The desired environment value of ServiceidCF.
     */
    public String getServiceidCF() {
        return serviceidCF;
    }

    /**
     * Sets the value of the ServiceidCF property property.
     *
     * @param value ServiceidCF value to be set for the desired environment
     */
    public void setServiceidCF(String value) {
        this.serviceidCF = value;
    }

    private String systemHostCF;

    public String getSystemHostCF() {
        return systemHostCF;
    }

    public void setSystemHostCF(String systemHostCF) {
        this.systemHostCF = systemHostCF;
    }

    private String wsURLCF;

    public String getWsURLCF() {
        return wsURLCF;
    }

    public void setWsURLCF(String wsURLCF) {
        this.wsURLCF = wsURLCF;
    }

    /**
     * Gets the value of the AuthURLSua property property.
     *
     * @return The desired configuration environment Auth URL
     */
    public String getAuthURLSua() {
        return authURLSua;
    }

    /**
     * Sets the value of the AuthURLSua property property.
     *
     * @param value Desired configuration environment AuthURL.
     */
    public void setAuthURLSua(String value) {
        this.authURLSua = value;
    }

    private String authURLSua;

    private String serviceidSua;

    /**
     * Gets the value of the ServiceidSua property property.
     *
     * @return The desired environment value of ServiceidSua.
     */
    public String getServiceidSua() {
        return serviceidSua;
    }

    /**
     * Sets the value of the ServiceidSua property property.
     *
     * @param value ServiceidSua value to be set for the desired environment
     */
    public void setServiceidSua(String value) {
        this.serviceidSua = value;
    }

    private String systemHostSua;

    public String getSystemHostSua() {
        return systemHostSua;
    }

    public void setSystemHostSua(String systemHostSua) {
        this.systemHostSua = systemHostSua;
    }

    public String getMonotributoAdhesionURL() {
        return monotributoAdhesionURL;
    }

    public void setMonotributoAdhesionURL(String monotributoAdhesionURL) {
        this.monotributoAdhesionURL = monotributoAdhesionURL;
    }

    private String monotributoAdhesionURL;

    public String getMonotributoSocialCredencialURL() {
        return monotributoSocialCredencialURL;
    }

    public void setMonotributoSocialCredencialURL(String monotributoSocialCredencialURL) {
        this.monotributoSocialCredencialURL = monotributoSocialCredencialURL;
    }

    private String monotributoSocialCredencialURL;
}
