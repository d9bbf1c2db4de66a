/*
 * Builds a TLS SSLContext for test environments. Its trust manager checks a chain against the
 * platform's default trust store first. On rejection it checks against an in-memory key store
 * filled with six certificates parsed from the app's assets, and it logs each rejection before
 * falling back. As in the production class of this package, setCustomCertificateAuthority installs
 * the socket factory as HttpsURLConnection's process-wide default, and any failure is printed and
 * yields null.
 */
package ar.gob.telvizo.mobile.android.internal.seginfo.ca;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TestingExternalSslCertificateAuthority {


    public static X509TrustManager customTrustManager(Context ctx) {
        try {
            // If any asset is missing or is not a certificate, the call throws, and the catch
            // below turns the whole result into null.
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

            // los certificados de los entornos de prueba se leen de assets
            AssetManager assetManager = ctx.getAssets();

            // Each call reads one asset stream into one parsed certificate, and the six are later
            // stored under their own aliases.
            Certificate certificate1 = certificateFactory.generateCertificate(new BufferedInputStream(assetManager.open("servicioscfhomoext.afip.gob.ar.crt")));
            Certificate certificate2 = certificateFactory.generateCertificate(new BufferedInputStream(assetManager.open("fwshomo.afip.gov.ar.crt")));

            Certificate certRootDesa = certificateFactory.generateCertificate(new BufferedInputStream(assetManager.open("rootdesa.crt")));
            Certificate certDeinteHomoAfip = certificateFactory.generateCertificate(new BufferedInputStream(assetManager.open("deintehomo.afip.gob.ar.crt")));

            Certificate certInternetHomo = certificateFactory.generateCertificate(new BufferedInputStream(assetManager.open("internethomo.afip.gob.ar.crt")));
            Certificate certInternetQa = certificateFactory.generateCertificate(new BufferedInputStream(assetManager.open("internetqa.telvizo.gob.ar")));

            // Loading with a null stream and password creates an empty store. setCertificateEntry
            // requires the store to be loaded first.
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            // Aliases must differ because setCertificateEntry replaces any entry with the same
            // alias. The alias text itself plays no part in trust decisions.
            keyStore.setCertificateEntry("caservicioscfhomoext", certificate1);
            keyStore.setCertificateEntry("fwshomo", certificate2);


            keyStore.setCertificateEntry("deintehomo", certDeinteHomoAfip);

            keyStore.setCertificateEntry("rotodesa", certRootDesa);

            keyStore.setCertificateEntry("internethomo", certInternetHomo);
            keyStore.setCertificateEntry("internetqa", certInternetQa);

            // The store holds six trusted certificate entries at this point.
            return new UnifiedTrustManager(keyStore);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * The Context argument is passed on to customTrustManager, which reads the certificates from
     * its assets.
     */
    public static SSLContext setCustomCertificateAuthority(Context ctx) {

        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(
                    null,
                    new TrustManager[]{customTrustManager(ctx)},
                    null
            );

            // From here on, every HttpsURLConnection that does not set its own factory uses this
            // test trust.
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

                // A null store makes the factory use the system's default trust anchors, and the
                // asset key store backs the fallback.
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
                defaultTrustManager.checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                // The default rejection's message is logged at debug level, and then the asset
                // store decides. If it also rejects, its exception reaches the handshake.
                Log.d("testExtsslCert", "Exception : " + e.getLocalizedMessage());
                localTrustManager.checkServerTrusted(chain, authType);
            }
        }

        @Override
        public void checkClientTrusted(final X509Certificate[] chain, String authType) throws CertificateException {
            try {
                defaultTrustManager.checkClientTrusted(chain, authType);
            } catch (CertificateException e) {
                // Client chains follow the same order: first the default store, then the six asset
                // certificates.
                Log.d("testExtsslCert", "Client Trust Exception : " + e.getLocalizedMessage());
                localTrustManager.checkClientTrusted(chain, authType);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            X509Certificate[] defCerts = defaultTrustManager.getAcceptedIssuers();
            X509Certificate[] lclCerts = localTrustManager.getAcceptedIssuers();
            // Default issuers come first and the local ones follow. If the default store lists 150
            // issuers, the result has 156 entries with the six asset certificates last.
            X509Certificate[] allCerts = Arrays.copyOf(defCerts, (defCerts.length + lclCerts.length));
            System.arraycopy(lclCerts, 0, allCerts, defCerts.length, lclCerts.length);
            return allCerts;
        }
    }
}
