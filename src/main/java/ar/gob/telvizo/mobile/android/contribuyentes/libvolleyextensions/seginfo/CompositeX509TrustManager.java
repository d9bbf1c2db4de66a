package ar.gob.telvizo.mobile.android.contribuyentes.libvolleyextensions.seginfo;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Return a TrustManager for verify if some certificate is trusty.
 */
public class CompositeX509TrustManager implements X509TrustManager {
	/**
	 * The Trust managers.
	 */
	private final List<X509TrustManager> trustManagers;

	/**
	 * Instantiates a new Composite x 509 trust manager.
	 *
	 * @param trustManagers the trust managers
	 */
	public CompositeX509TrustManager(List<X509TrustManager> trustManagers) {
		// The list is copied into an immutable list, so later changes to the caller's list do not
		// change the order or set of managers consulted.
		this.trustManagers = ImmutableList.copyOf(trustManagers);
	}

	/**
	 * Instantiates a new Composite x 509 trust manager.
	 *
	 * @param keyStore the key store
	 */
	public CompositeX509TrustManager(KeyStore keyStore) {
		// This is important that the CompositeX509TrustManager tries to verify your server
		// with getDefaultTrustManager(), first. Then, if it fails, with the trustManager
		// configured through keyStore.
		this.trustManagers = ImmutableList.of(getDefaultTrustManager(), getTrustManager(keyStore));
	}

	/**
	 * Check client trusted.
	 *
	 * @param chain    the chain
	 * @param authType the auth type
	 * @throws CertificateException the certificate exception
	 */
	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// Managers are tried in list order and the first one that accepts the chain wins. A
		// rejection only moves on to the next manager.
		for (X509TrustManager trustManager : this.trustManagers)
			try {
				trustManager.checkClientTrusted(chain, authType);
				return;
			} catch (CertificateException ignored) {
			}
		// This is reached only when every manager rejected the chain, or when the list is empty.
		// An empty list therefore trusts nothing.
		throw new CertificateException("None of the TrustManagers trust this certificate chain");
	}

	/**
	 * Check server trusted.
	 *
	 * @param chain    the chain
	 * @param authType the auth type
	 * @throws CertificateException the certificate exception
	 */
	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		for (X509TrustManager trustManager : this.trustManagers)
			try {
				trustManager.checkServerTrusted(chain, authType);
				return;
			} catch (CertificateException ignored) {
			}
		// Same rule as for client chains: a chain is accepted if any one manager accepts it, and
		// otherwise one generic exception is thrown. The individual causes are dropped.
		throw new CertificateException("None of the TrustManagers trust this certificate chain");
	}

	/**
	 * Get accepted issuers x 509 certificate [ ].
	 *
	 * @return the x 509 certificate [ ]
	 */
	@Override
	public X509Certificate[] getAcceptedIssuers() {
		// The union of every manager's issuers, in list order. Duplicates are kept, so the same
		// root in two stores appears twice.
		ImmutableList.Builder builder = ImmutableList.builder();
		for (X509TrustManager trustManager : this.trustManagers) {
			X509Certificate[] certificates = trustManager.getAcceptedIssuers();
			for (X509Certificate certificate : certificates)
				builder.add(certificate);
		}
		return Iterables.toArray(builder.build(), X509Certificate.class);
	}

	/**
	 * Get trust managers trust manager [ ].
	 *
	 * @param keystore the keystore
	 * @return the trust manager [ ]
	 */
	public static TrustManager[] getTrustManagers(KeyStore keystore) {
		return new TrustManager[]{new CompositeX509TrustManager(keystore)};
	}

	/**
	 * Gets default trust manager.
	 *
	 * @return the default trust manager
	 */
	public static X509TrustManager getDefaultTrustManager() {
		// A null key store makes the factory fall back to the platform's default trust store.
		return getTrustManager(null);
	}

	/**
	 * Gets trust manager.
	 *
	 * @param keystore the keystore
	 * @return the trust manager
	 */
	public static X509TrustManager getTrustManager(KeyStore keystore) {
		return getTrustManager(TrustManagerFactory.getDefaultAlgorithm(), keystore);
	}

	/**
	 * Gets trust manager.
	 *
	 * @param algorithm the algorithm
	 * @param keystore  the keystore
	 * @return the trust manager
	 */
	public static X509TrustManager getTrustManager(String algorithm, KeyStore keystore) {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(algorithm);
			factory.init(keystore);
			// Returns the first X509TrustManager the factory produced, or null if it produced
			// none.
			return Iterables.getFirst(Iterables.filter(Arrays.asList(factory.getTrustManagers()), X509TrustManager.class), null);
		} catch (NoSuchAlgorithmException | KeyStoreException ignored) {
		}
		// A missing algorithm or a key-store failure gives null rather than an exception. The
		// keyStore constructor would then fail, because ImmutableList rejects null elements.
		return null;
	}
}
