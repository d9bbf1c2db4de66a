/*
 * Holds one process-wide Volley RequestQueue whose HTTPS connections use a chosen TLS socket
 * factory. The first getInstance call picks the constructor, and with it the trust setup, and then
 * builds the queue; later calls return the same object and ignore the trust arguments they pass.
 * Each constructor builds a socket factory and a HurlStack whose createConnection installs that
 * factory and a charset request property on every connection before Volley uses it.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.libvolleyextensions.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class VolleyServiceSingleton {

    /**
     * Set on the first getInstance call and never cleared here.
     */
    private static VolleyServiceSingleton ourInstance;
    private RequestQueue mRequestQueue;

    // https con certificados de confianza del sistema operativo
    private VolleyServiceSingleton(Context context) {
        // If the factory cannot be built, the error is only printed and the factory stays null;
        // setSSLSocketFactory(null) then throws IllegalArgumentException, which the catch below
        // absorbs, and the connection keeps its default factory.
        SSLSocketFactoryExtended finalFactory = null;
        try {
            finalFactory = new SSLSocketFactoryExtended(null);
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }

        // A final copy is needed because the anonymous HurlStack captures it.
        final SSLSocketFactoryExtended fFactory = finalFactory;

        mRequestQueue = Volley.newRequestQueue(context, new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                // The cast requires https URLs: a plain http URL yields a connection that is not
                // an HttpsURLConnection, and the cast throws ClassCastException.
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection)super.createConnection(url);
                try {
                    httpsURLConnection.setSSLSocketFactory(fFactory);
                    httpsURLConnection.setRequestProperty("charset", "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return httpsURLConnection;
            }
        });
    }

    // https con certificados de confianza recibidos
    private VolleyServiceSingleton(Context context, TrustManager trustManager) {
        SSLSocketFactoryExtended finalFactory = null;
        try {
            // Same flow as the system-trust constructor, except that the received trust manager is
            // passed to the factory.
            finalFactory = new SSLSocketFactoryExtended(trustManager);
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }

        final SSLSocketFactoryExtended fFactory = finalFactory;

        mRequestQueue = Volley.newRequestQueue(context, new HurlStack(){
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection)super.createConnection(url);
                try {
                    httpsURLConnection.setSSLSocketFactory(fFactory);
                    httpsURLConnection.setRequestProperty("charset", "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return httpsURLConnection;
            }
        });
    }

    // https con un contexto TLS armado con los trust managers recibidos
    private VolleyServiceSingleton(Context context, TrustManager[] trustManagers) {

        SSLSocketFactory sslSocketFactory = null;

        try {
            // Null key managers and a null SecureRandom let the installed providers supply
            // defaults; only the trust managers are given, and null trustManagers also falls back
            // to the default trust.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, null);
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            // On failure the factory stays null, and each connection falls back to its default
            // factory as described for the first constructor.
            e.printStackTrace();
        }

        final SSLSocketFactory fFactory = sslSocketFactory;

        mRequestQueue = Volley.newRequestQueue(context, new HurlStack(){
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection)super.createConnection(url);
                try {
                    httpsURLConnection.setSSLSocketFactory(fFactory);
                    httpsURLConnection.setRequestProperty("charset", "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return httpsURLConnection;
            }
        });
    }

    public static VolleyServiceSingleton getInstance(Context context){
        // Only the first call builds the instance; later calls return it whatever arguments they
        // pass.
        if(ourInstance == null) ourInstance = new VolleyServiceSingleton(context);
        return ourInstance;
    }

    public static VolleyServiceSingleton getInstance(Context context, TrustManager[] trustManagers){
        // If an instance already exists, trustManagers is ignored, so the trust setup depends on
        // which getInstance overload ran first.
        if(ourInstance == null) ourInstance = new VolleyServiceSingleton(context, trustManagers);
        return ourInstance;
    }

    public static VolleyServiceSingleton getInstance(Context context, TrustManager trustManager){
        // Same rule: the trust manager only matters when this is the first call.
        if(ourInstance == null) ourInstance = new VolleyServiceSingleton(context, trustManager);
        return ourInstance;
    }

    public RequestQueue getRequestQueue() {
        // The same queue is returned on every call, because the instance is built only once.
        return mRequestQueue;
    }
}
