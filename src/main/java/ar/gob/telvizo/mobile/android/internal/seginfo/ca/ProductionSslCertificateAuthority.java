/*
 * Builds a TLS SSLContext whose single trust manager checks a peer chain against the platform's
 * default trust store first. If that store rejects the chain, it checks against a second key store
 * that customTrustManager creates with no entries. setCustomCertificateAuthority also installs the
 * context's socket factory as the process-wide default for HttpsURLConnection. Failures are
 * printed and produce a null result.
 */
package ar.gob.telvizo.mobile.android.internal.seginfo.ca;

import android.content.Context;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class ProductionSslCertificateAuthority {


    public static X509TrustManager customTrustManager(Context ctx) {
        try {

            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream and password initializes an empty store, which KeyStore
            // requires before use. No certificates are added, so the fallback starts with none.
            trustStore.load(null, null);

            return new UnifiedTrustManager(trustStore);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public static SSLContext setCustomCertificateAuthority(Context ctx) {

        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // With null key managers and a null random source, the provider picks its default
            // implementations.
            sslContext.init(
                    null,
                    new TrustManager[]{customTrustManager(ctx)},
                    null
            );

            // This is set before returning, so HttpsURLConnection instances opened later use this
            // trust even if the caller ignores the returned context.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            return sslContext;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }


    // Tries the system trust manager first and falls back to the local key store
    private static class UnifiedTrustManager implements X509TrustManager {

        private X509TrustManager localTrustManager;
        private X509TrustManager defaultTrustManager;

        public UnifiedTrustManager(KeyStore localKeyStore) throws KeyStoreException {

            // Exceptions are only printed, which can leave one or both delegates null.
            try {

                // A null store makes the factory use the system's default trust anchors.
                defaultTrustManager = createTrustManager(null);
                localTrustManager = createTrustManager(localKeyStore);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        private X509TrustManager createTrustManager(KeyStore store) throws NoSuchAlgorithmException, KeyStoreException {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(store);
            TrustManager[] trustManagers = tmf.getTrustManagers();
            // The first manager the factory returns is cast to X509TrustManager.
            return (X509TrustManager) trustManagers[0];
        }

        @Override
        public void checkServerTrusted(final X509Certificate[] chain, String authType) throws CertificateException {
            try {
                // The local delegate is consulted only when this call throws CertificateException.
                // Its own exception then propagates to the handshake.
                defaultTrustManager.checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                localTrustManager.checkServerTrusted(chain, authType);
            }
        }

        @Override
        public void checkClientTrusted(final X509Certificate[] chain, String authType) throws CertificateException {
            try {
                defaultTrustManager.checkClientTrusted(chain, authType);
            } catch (CertificateException e) {
                localTrustManager.checkClientTrusted(chain, authType);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            X509Certificate[] defCerts = defaultTrustManager.getAcceptedIssuers();
            X509Certificate[] lclCerts = localTrustManager.getAcceptedIssuers();
            // Default issuers come first and local ones follow, e.g. 150 default and 0 local give
            // an array of 150.
            X509Certificate[] allCerts = Arrays.copyOf(defCerts, (defCerts.length + lclCerts.length));
            System.arraycopy(lclCerts, 0, allCerts, defCerts.length, lclCerts.length);
            return allCerts;
        }
    }
}
