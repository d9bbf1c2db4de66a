package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.extensions.volley;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.TrustManager;

/**
 * The app's copy of the library factory, in the package of the app's VolleyServiceSingleton.
 */
public class SSLSocketFactoryExtended extends ar.gob.telvizo.mobile.android.contribuyentes.libvolleyextensions.volley.SSLSocketFactoryExtended {

    /**
     * @param trustManager decides which server certificates are trusted; null keeps the platform's
     *                     default trust.
     */
    public SSLSocketFactoryExtended(TrustManager trustManager) throws NoSuchAlgorithmException, KeyManagementException {
        // This subclass adds nothing; trust handling and the two checked exceptions all come from
        // the library constructor and pass through unchanged.
        super(trustManager);
    }
}
