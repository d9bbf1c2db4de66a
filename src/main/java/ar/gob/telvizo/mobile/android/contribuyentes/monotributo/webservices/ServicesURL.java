package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.webservices;

import android.content.Context;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;

/**
 * Esta clase ofrece metodos que devuelven las urls de los servicios que se utilizan en la app
 */
public class ServicesURL {

    /**
     * Devuelve la url que contiene la informacion sobre los banner promocionales del home
     * @param context
     * @return
     */
    public static String getMainBannersServiceURL(Context context) {
        return context.getResources().getString(R.string.main_banners_json_prod_url);
    }

    /**
     * Devuelve la URL del Micrositio de Recategorizacion del Monotributo
     * @return url
     */
    public static String getMicrositioRecategorización(Context context){
        return context.getResources().getString(R.string.monotributo_recategorizacion_url);
    }

    /**
     * Devuelve la URL del servicio del Padron para obtener la informacion
     * comercial de un Contribuyente de Monotributo
     * @return url
     */
    public static String getContribuyenteFromPadronURL(Context context, String cuit) {
        // The cuit is inserted through the string resource's format argument, so the resource must
        // contain exactly one placeholder for it.
        return context.getResources().getString(R.string.ws_padron_contribuyente_prod_service, cuit);
    }

    /**
     * Devuelve la url del servicio del Padron para obtener los Impuestos
     * @return
     */
    public static String getImpuestosServiceURL(Context context) {
        return context.getResources().getString(R.string.ws_padron_impuestos_prod_service);
    }

    /**
     * Devuelve la url del servicio del Padron para obtener los Conceptos
     * @return
     */
    public static String getConceptosServiceURL(Context context) {
        return context.getResources().getString(R.string.ws_padron_conceptos_prod_service);
    }

    /**
     * Devuelve la url del servicio del Padron para obtener las Categorias de Monotributo
     * @return
     */
    public static String getCategoriasMonotributoServiceURL(Context context) {
        return context.getResources().getString(R.string.ws_padron_categorias_monotributo_prod_service);
    }

    /**
     * Devuelve la url del servicio del Padron para obtener las Escalas de Monotributo en Actividad Autonoma
     * @return
     */
    public static String getCategoriasMonotributoAutonomoServiceURL(Context context) {
        return context.getResources().getString(R.string.ws_padron_categorias_monotributo_autonomo_prod_service);
    }

    /**
     * Devuelve la url del servicio de vencimientos de un Contribuyente
     * @param cuit
     * @return
     */
    public static String getVencimientosDeContribuyenteURL(Context context, String cuit) {
        // The cuit fills the single placeholder in the resource string, as in
        // getContribuyenteFromPadronURL.
        return context.getResources().getString(R.string.ws_vencimientos_prod_service, cuit);
    }

    /**
     * Devuelve la URL del Servicio Web Rest del Monotributo para obtener la Informacion de
     * de un Contribuyente en base a su CUIT
     * @param context
     * @return la url
     */
    public static String getInformacionDeMonotribistaURL(Context context) {

        // Only these services choose between production and test by the
        // service_environment_production flag; all the other URLs come from fixed resources.
        if (context.getResources().getBoolean(R.bool.service_environment_production)) {

            return context.getString(R.string.ws_monotributo_contribuyente_info_service);
        } else {

            return context.getString(R.string.ws_monotributo_contribuyente_info_test_service);
        }
    }

    /**
     * Devuelve la URL del Servicio Web Rest del Monotributo para obtener la Deuda
     * de un Contribuyente en base a su CUIT
     * @param context
     * @return la url
     */
    public static String getDeudaDeMonotribistaURL(Context context) {

        if (context.getResources().getBoolean(R.bool.service_environment_production)) {

            return context.getString(R.string.ws_monotributo_contribuyente_debt_service);
        } else {

            return context.getString(R.string.ws_monotributo_contribuyente_debt_test_service);
        }
    }

    /**
     * Devuelve la URL del Servicio Web para obtener la informacion del Turno de un Contribuyente
     * @param context
     * @param cuil
     * @return
     */
    public static String getMicrositioTurnoWebAppURL(Context context, String cuil) {
        // The value passed as cuil fills the resource's format placeholder.
        return context.getResources().getString(R.string.make_an_appointment_prod_url, cuil);
    }

    /**
     * Devuelve la URL para bajar e instalar la Aplicacion de Sinceramiento
     * @param context
     * @return Devuelve la url donde se puede descargar la Aplicacion para Sinceramiento de Monotributo
     */
    public static String getSinceramientoAppURL(Context context) {
        return context.getResources().getString(R.string.sinceramiento_android_url);
    }

    /**
     * Devuelve la URL del Micrositio de Monotributo con la informacion de Puerta a Puerta
     * @param context
     * @return
     */
    public static String getMicrositioPuertaAPuertaURL(Context context) {
        return context.getResources().getString(R.string.puerta_a_puerta_url);
    }

    /**
     * Devuelve la URL del Micrositio de Monotributo con la informacion sobre Casas Particulares
     * @param context
     * @return
     */
    public static String getMicrositioEmpleadosCasasParticularesURL(Context context) {
        return context.getResources().getString(R.string.casas_particulares_url);
    }

    /**
     * Devuelve la URL del Micrositio de Monotributo con la informacion sobre Relacion de Dependencia
     * @param context
     * @return
     */
    public static String getMicrositioEmpleadosRelacionDeDependenciaURL(Context context) {
        // This reads the same resource as getMicrositioEmpleadosCasasParticularesURL, so both
        // methods return the same URL.
        return context.getResources().getString(R.string.casas_particulares_url);
    }

    /**
     * Devuelve el Micrositio de Monotributo Viajeros
     * @param context
     * @return
     */
    public static String getMicrositioViajerosURL(Context context) {
        return context.getResources().getString(R.string.viajeros_url);
    }

    /**
     * Devuelve el Micrositio de Adhesion
     * @param context
     * @return
     */
    public static String getMicrositioAdhesion(Context context) {
        return context.getString(R.string.monotributo_adhesion_url);
    }

    /**
     * Devuelve el URL de Sinceramiento Fiscal vía Web
     * @param context
     * @return
     */
    public static String getSinceramientoSiteURL(Context context) {
        return context.getString(R.string.sinceramiento_fiscal_url);
    }

    /**
     * Devuelve el Package ID de la Aplicacion de Sinceramiento para poder abrirla
     * @param context
     * @return Devuelve el Package ID de la Aplicacion de Sinceramiento para poder abrirla
     */
    public static String getSinceramientoAppPackageID(Context context) {
        return context.getString(R.string.app_afip_packagename_sinceramiento_fiscal);
    }

    /**
     * Devuelve la URL de la Constancia de Inscripcion al Monotributo
     * @param cuit
     * @return
     */
    public static String getConstanciaDeInscripcionServiceURL(Context context, String cuit) {
        // The cuit fills the resource's format placeholder; the returned URL is specific to one
        // contribuyente.
        return context.getString(R.string.ws_constancia_prod_service, cuit);
    }

    /**
     * Devuelve la URL del Servicio del Monotributo para Obtener la Credencial de Pago
     * @param context
     * @return
     */
    public static String getCredencialDePagoServiceURL(Context context) {
        // Picks the production or test resource from the same boolean flag as the informacion and
        // deuda URLs.
        String url;

        if (context.getResources().getBoolean(R.bool.service_environment_production)) {
            url = context.getString(R.string.ws_credencial_de_pago_prod_service);
        } else {
            url = context.getString(R.string.ws_credencial_de_pago_test_service);
        }

        return url;
    }

    /**
     * Devuelve la URL de la constancia de inscripcion con CAI
     * @param context
     * @return
     */
    public static String getConstanciaConCAIURL(Context context) {
        return context.getString(R.string.constancia_con_cai_url);
    }

    /**
     * Devuelve la URL de la constancia de inscripcion sin CAI
     * @param context
     * @return
     */
    public static String getConstanciaSinCAIURL(Context context) {
        return context.getString(R.string.constancia_sin_cai_url);
    }

    /**
     * Devuelve la URL de la constancia de inscripcion con CAE
     * @param context
     * @return
     */
    public static String getConstanciaConCAEURL(Context context) {
        return context.getString(R.string.constancia_con_cae_url);
    }

    /**
     * Devuelve la URL de la constancia de inscripcion con CAEA
     * @param context
     * @return
     */
    public static String getConstanciaConCAEAURL(Context context) {
        return context.getString(R.string.constancia_con_caea_url);
    }

    /**
     * No hay url de terminos y condiciones del chat de monotributo: devuelve null
     */
    public static String getTerminosYCondicionesChat(Context context) {
        // Returns null, so callers must check for null before opening or parsing the value.
        return null;
    }

    public static String getMiAFIPAppPackageID(Context context) {
        return context.getString(R.string.app_afip_packagename_mi_afip);
    }

    public static String getMiAFIPAppURL(Context context) {
        return context.getString(R.string.mi_afip_url);
    }
}
