/*
 * Holds one process-wide Volley request queue whose HTTP stack puts a custom SSL socket factory
 * and a charset request property on each connection it opens. The first getInstance call builds
 * the factory from the given trust manager, wraps it in a HurlStack subclass and creates the
 * queue. Later calls return that same instance and ignore their arguments. Callers take the queue
 * from getRequestQueue and add their requests to it.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.extensions.volley;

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
import javax.net.ssl.TrustManager;

public class VolleyServiceSingleton {
    /**
     * Set only by the first getInstance call and never cleared, so the first context and trust
     * manager stay in effect for the life of the process.
     */
    private static VolleyServiceSingleton ourInstance;
    private RequestQueue mRequestQueue;

    private VolleyServiceSingleton(Context context, TrustManager trustManager) {
        // Stays null if the factory constructor throws; the stack below is still built and
        // captures whatever value is here.
        SSLSocketFactoryExtended sslSocketFactoryExtended = null;
        try {
            // Crear un socket factory para la conexión
            sslSocketFactoryExtended =
                    new SSLSocketFactoryExtended(trustManager);
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            // A failure here is only logged, so construction of the queue goes on.
            e.printStackTrace();
        }

        // Copied into a final local so the anonymous HurlStack below can capture it.
        final SSLSocketFactoryExtended finalSslSocketFactoryExtended = sslSocketFactoryExtended;
        mRequestQueue = Volley.newRequestQueue(context,
        new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                // The cast assumes HTTPS URLs; a plain http URL makes it throw ClassCastException,
                // which is outside the try and reaches Volley.
                HttpsURLConnection urlConnection = (HttpsURLConnection) super.createConnection(url);
                try {
                    urlConnection.setSSLSocketFactory(finalSslSocketFactoryExtended);

                    /*
                     * Se agrega esta linea para evitar que la
                     * codificación sea erronea en caso de que
                     * el charset en los HEADERS no este bien configurado.
                     */
                    urlConnection.setRequestProperty("charset", "utf-8");
                } catch (Exception e) {
                    // Any failure in the two calls above is only logged and the connection is
                    // still returned, keeping whatever settings were applied before the failure.
                    e.printStackTrace();
                }
                return urlConnection;
            }
        }
        );
     }

    /**
     * Builds the instance with a null trust manager only if none exists yet.
     */
    public static VolleyServiceSingleton getInstance(Context context) {
        if (ourInstance == null)
            ourInstance = new VolleyServiceSingleton(context, null);

        return ourInstance;
    }

    /**
     * The trust manager is used only when this is the first call; if an instance already exists it
     * is returned and the argument is ignored.
     */
    public static VolleyServiceSingleton getInstance(Context context, TrustManager trustManager) {
        if (ourInstance == null)
            ourInstance = new VolleyServiceSingleton(context, trustManager);

        return ourInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
