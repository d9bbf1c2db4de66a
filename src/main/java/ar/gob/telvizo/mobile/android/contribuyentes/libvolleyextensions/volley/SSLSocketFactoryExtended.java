package ar.gob.telvizo.mobile.android.contribuyentes.libvolleyextensions.volley;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * TLS socket factory built on its own TLS context, with every TLS version the platform supports
 * enabled on each socket it creates (older platforms support TLS 1.1 and 1.2 without enabling
 * them by default). SSL versions are never enabled.
 */
public class SSLSocketFactoryExtended extends SSLSocketFactory {

    private static final String TLS = "TLS";

    private final SSLSocketFactory mDelegate;

    /**
     * @param trustManager decides which server certificates are trusted; null keeps the platform's
     *                     default trust.
     */
    public SSLSocketFactoryExtended(TrustManager trustManager) throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext sslContext = SSLContext.getInstance(TLS);
        // A null array, not an array holding null, is what makes the context use the default
        // trust managers.
        TrustManager[] trustManagers = trustManager != null ? new TrustManager[]{trustManager} : null;
        // No key managers: no client certificate is offered. A null SecureRandom uses the default.
        sslContext.init(null, trustManagers, null);
        // Every socket below comes from this context, so the trust manager given to the
        // constructor applies to all of them.
        mDelegate = sslContext.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // Cipher suites are passed through unchanged; only the enabled protocol versions differ
        // from the delegate.
        return mDelegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return mDelegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        // An unconnected socket gets its protocols now, before connect and the handshake that uses
        // them.
        return enableTlsProtocols(mDelegate.createSocket());
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket; with autoClose true, closing the result
        // also closes that socket.
        return enableTlsProtocols(mDelegate.createSocket(socket, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTlsProtocols(mDelegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTlsProtocols(mDelegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTlsProtocols(mDelegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTlsProtocols(mDelegate.createSocket(address, port, localAddress, localPort));
    }

    private static Socket enableTlsProtocols(Socket socket) {
        // Sockets that are not SSLSocket are returned untouched.
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            List<String> tlsProtocols = new ArrayList<>();
            for (String protocol : sslSocket.getSupportedProtocols()) {
                // Keeps e.g. "TLSv1", "TLSv1.1" and "TLSv1.2" and drops "SSLv3", whose name
                // doesn't start with "TLS".
                if (protocol.startsWith(TLS)) {
                    tlsProtocols.add(protocol);
                }
            }
            // Left as it is when the platform lists no TLS version, rather than enabling nothing.
            if (!tlsProtocols.isEmpty()) {
                // Replaces the whole enabled list, so an SSL version enabled by default is turned
                // off. Every name comes from getSupportedProtocols, so none is rejected.
                sslSocket.setEnabledProtocols(tlsProtocols.toArray(new String[0]));
            }
        }
        return socket;
    }
}
