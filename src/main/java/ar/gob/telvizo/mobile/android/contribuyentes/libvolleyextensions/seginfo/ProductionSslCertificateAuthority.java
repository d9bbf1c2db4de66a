package ar.gob.telvizo.mobile.android.contribuyentes.libvolleyextensions.seginfo;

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

/**
 * Return SslContext for check if some SSL certificate is correct.
 */
public class ProductionSslCertificateAuthority {

	/**
	 * Builds a trust manager that checks the default trust store first and then an empty local key store.
	 *
	 * @param pContext the context
	 * @return the custom trust manager
	 */
	public static X509TrustManager customTrustManager(Context pContext){
		// The local store is loaded with no stream and no password, so it starts empty. The
		// fallback manager therefore trusts no extra certificates.
		try {
			KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
			trusted.load(null,null);

			return new UnifiedTrustManager(trusted);
		}catch (Exception ex){
			ex.printStackTrace();
			// Any failure yields null, and that null is then passed straight into the TrustManager
			// array in setCustomCertificateAuthority.
			return null;
		}
	}

	/**
	 * Creates a TLS context with the custom trust manager and sets it as the default for HTTPS connections.
	 *
	 * @param pContext the context
	 * @return the ssl context
	 */
	public static SSLContext setCustomCertificateAuthority(Context pContext) {
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, new TrustManager[]{customTrustManager(pContext)}, null);
			// This replaces the process-wide default socket factory for every later
			// HttpsURLConnection, not just for the caller.
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
			return sslContext;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static class UnifiedTrustManager implements X509TrustManager{
		private X509TrustManager defaultTrustManager;
		private X509TrustManager localTrustManager;

		/**
		 * Creation errors are only printed. Either field can stay null, and then the check methods
		 * fail with a NullPointerException instead of a CertificateException.
		 */
		public UnifiedTrustManager(KeyStore localKeyStore) throws KeyStoreException {
			try {
				defaultTrustManager = createTrustManager(null);
				localTrustManager = createTrustManager(localKeyStore);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private X509TrustManager createTrustManager(KeyStore store) throws NoSuchAlgorithmException, KeyStoreException {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(store);
			TrustManager[] trustManagers = tmf.getTrustManagers();
			// Only the first manager from the factory is used, and it is cast without a type
			// check.
			return (X509TrustManager) trustManagers[0];
		}


		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			try {
				// The default store is tried first. Only a CertificateException falls through to
				// the local store, whose own exception then reaches the caller.
				defaultTrustManager.checkServerTrusted(chain, authType);
			} catch (CertificateException ce) {
				localTrustManager.checkServerTrusted(chain, authType);
			}
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			try {
				defaultTrustManager.checkClientTrusted(chain, authType);
			} catch (CertificateException ce) {
				localTrustManager.checkClientTrusted(chain, authType);
			}
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			// Default issuers come first, followed by local ones. For example, 3 default and 2
			// local issuers give 5 entries, with the local ones at index 3 and 4.
			X509Certificate[] first = defaultTrustManager.getAcceptedIssuers();
			X509Certificate[] second = localTrustManager.getAcceptedIssuers();
			X509Certificate[] result = Arrays.copyOf(first, first.length + second.length);
			System.arraycopy(second, 0, result, first.length, second.length);
			return result;
		}
	}

}
