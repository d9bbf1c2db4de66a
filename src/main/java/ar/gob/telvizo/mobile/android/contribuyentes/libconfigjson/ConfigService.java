/*
 * Fetches a remote configuration document over HTTPS through a Volley queue and decides whether
 * the running app version may go on. The constructor builds the queue once, with a TLS setup
 * chosen by the environment enum. getConfigJson then sends a GET to the base URL, parses the body
 * with ConfigJsonConverter and compares the app version with the Android min-version. Results
 * reach the caller only through the two callbacks: the raw JSON text on success, or an
 * ErrorResponse on a parse failure, an outdated version or a network error.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.libconfigjson;

import android.content.Context;
import android.util.Log;

import ar.gob.telvizo.mobile.android.contribuyentes.libconfigjson.helpers.ErrorResponse;
import ar.gob.telvizo.mobile.android.contribuyentes.libconfigjson.models.ConfigJson;
import ar.gob.telvizo.mobile.android.contribuyentes.libconfigjson.models.ConfigJsonConverter;
import ar.gob.telvizo.mobile.android.contribuyentes.libvolleyextensions.runnables.FunctionOneParameter;
import ar.gob.telvizo.mobile.android.contribuyentes.libvolleyextensions.seginfo.CompositeX509TrustManager;
import ar.gob.telvizo.mobile.android.contribuyentes.libvolleyextensions.volley.ResponseErrorListener;
import ar.gob.telvizo.mobile.android.contribuyentes.libvolleyextensions.volley.ResponseListener;
import ar.gob.telvizo.mobile.android.contribuyentes.libvolleyextensions.volley.StringRequest;

import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.g00fy2.versioncompare.Version;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.json.JSONException;

public class ConfigService {

    private String TAG = "ConfigService";
    /**
     * Selects the TLS setup in createSafeHurlStack; only HOMO_INT gets the custom trust managers.
     */
    private Entorno mEntorno;
    /**
     * Compared with the config's Android min-version after parsing by the versioncompare Version
     * class.
     */
    private String mAppVersion;
    private RequestQueue mRequestQueue;
    private Context mContext;
    /**
     * Requested as it is; getConfigJson appends no path or query.
     */
    private String mUrlBase;

    public ConfigService(Context ctx, String urlBase, String appVersion, Entorno entorno) {
        mEntorno = entorno;
        mAppVersion = appVersion;
        mContext = ctx;
        mUrlBase = urlBase;

        // createSafeHurlStack reads mEntorno, so the field must be assigned before this line. The
        // stack passed here is null if its setup throws.
        mRequestQueue = Volley.newRequestQueue(ctx, createSafeHurlStack(ctx));
    }

    /**
     * Returns right after enqueuing. Each handled outcome below ends in a single call to onSuccess
     * or onFailure, and every error gets a fresh random UUID as its id.
     */
    public void getConfigJson(final FunctionOneParameter<String> onSuccess, final FunctionOneParameter<ErrorResponse> onFailure){


        StringRequest request = new StringRequest (Request.Method.GET, mUrlBase, new ResponseListener<String>() {
            @Override
            public void onResponse(int statusCode, String data, List<Header> headers, String encoding) {

                try {

                    // Throws JSONException if the body is not an object or lacks the app or
                    // versiones structure, which lands in the catch below.
                    ConfigJson configJson = ConfigJsonConverter.fromJsonString(data);
                    Version version = new Version(mAppVersion);
                    String minVersion = configJson.getApp().getAndroid().getMinVersion();
                    // True only when the app is strictly older: app 1.2.0 against min 1.3.0 fails,
                    // while app 1.3.0 against min 1.3.0 passes.
                    boolean isMinVersion = version.isLowerThan(minVersion);
                    if(isMinVersion){
                        // isMinVersion is true here, which tells this CONFIG error apart from the
                        // parse-error one below.
                        ErrorResponse errorResponse = new ErrorResponse(UUID.randomUUID().toString(), "La versión de la App no esta soportada, por favor Actualizala desde el PlayStore", ErrorResponse.Tipo.CONFIG, isMinVersion);
                        onFailure.devolver(errorResponse);
                    }else {
                        // The caller receives the unparsed body, not the ConfigJson built above,
                        // and must parse it again to read fields.
                        onSuccess.devolver(data);
                    }
                } catch (JSONException e) {
                    // Parse failures use the three-argument constructor, leaving isMinVersion
                    // false.
                    ErrorResponse errorResponse = new ErrorResponse(UUID.randomUUID().toString(), e.getMessage(), ErrorResponse.Tipo.CONFIG);
                    onFailure.devolver(errorResponse);
                }
            }
        }, new ResponseErrorListener() {
            @Override
            public void onErrorResponse(int statusCode, VolleyError error) {
                // Errors reported by Volley become SERVER errors; statusCode is not copied into
                // the response.
                ErrorResponse errorResponse = new ErrorResponse(UUID.randomUUID().toString(), error.toString(), ErrorResponse.Tipo.SERVER);
                onFailure.devolver(errorResponse);
            }
        });

        addQueue(request);
    }

    /*
     ***********************************************************************************************
     * Método Privados
     ***********************************************************************************************
     */

    private void addQueue(StringRequest request){
        Map<String,String> map = new HashMap<>();
        request.addHeaders(map);
        // The queue dispatches the wrapper's underlying Volley request, not the wrapper itself.
        mRequestQueue.add(request.getVolleyRequest());
    }

    /**
     * Loads three bundled certificate files from the assets into a key store, then picks the
     * SSLContext by environment. Any exception, including a missing asset, is logged with Log.d
     * and becomes a null return instead of reaching the constructor.
     */
    private HurlStack createSafeHurlStack(Context context) {
        try {

            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");

            TrustManager[] trustManagers = CompositeX509TrustManager.getTrustManagers(keyStore);

            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            InputStream caInput = new BufferedInputStream(context.getAssets().open("internetqa_afip_gob_ar.pem"));
            Certificate ca = cf.generateCertificate(caInput);

            InputStream caInput2 = new BufferedInputStream(context.getAssets().open("intranetqa-afip-gob-ar.der"));
            Certificate ca2 = cf.generateCertificate(caInput2);

            InputStream caInput3 = new BufferedInputStream(context.getAssets().open("internethomo-afip-gob-ar.pem"));
            Certificate ca3 = cf.generateCertificate(caInput3);

            // Create a KeyStore containing our trusted CAs
            keyStore.load(null, null);
            // Fixed aliases; setCertificateEntry replaces any entry already stored under the same
            // alias.
            keyStore.setCertificateEntry("ca", ca);
            keyStore.setCertificateEntry("ca2", ca2);
            keyStore.setCertificateEntry("ca3", ca3);

            caInput.close();
            caInput2.close();
            caInput3.close();

            // GenerateSSLSocketFactory
            SSLContext sslContext;
            // Only HOMO_INT uses trustManagers. PRODU and HOMO_EXT get the platform default
            // context.
            if (mEntorno.equals(Entorno.HOMO_INT)) {
                sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, trustManagers, new SecureRandom());
            } else {
                sslContext = SSLContext.getDefault();
            }

            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            // The null URL rewriter leaves request URLs unchanged.
            return new HurlStack(null, sslSocketFactory);
        } catch (Exception e)
        {
            Log.d("Exception:", e.toString());
            return null;
        }

    }

    /*
     * ***********************************************************************************************
     * Clases/Enumeradores Anidados
     * ***********************************************************************************************
     */

    //Enumeradores

    public enum Entorno { PRODU, HOMO_INT, HOMO_EXT }


}
