/*
 * Supplies TLS sockets whose trust comes from the Windows root certificate store when os.name
 * starts with "windows", and from the JVM's default trust store otherwise. getDefault builds one
 * shared instance on first use under the class lock. Every cipher-suite and createSocket method
 * forwards unchanged to the socket factory of the SSLContext built then.
 */
package com.elverel.ldap;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * TLS sockets that trust the certificates of the operating system's trust store: the Windows root
 * store on Windows, the JVM's default trust store elsewhere. {@link #getDefault()} is the static
 * factory that StartTLS negotiation (and JNDI's "java.naming.ldap.factory.socket") uses.
 */
public class SystemTrustSSLSocketFactory extends SSLSocketFactory {

    private static volatile SystemTrustSSLSocketFactory s_default;

    private final SSLSocketFactory m_delegate;

    SystemTrustSSLSocketFactory(SSLSocketFactory delegate) {
        m_delegate = delegate;
    }

    /**
     * A failed build is thrown as IllegalStateException and leaves s_default null, so the next
     * call tries again.
     */
    public static synchronized SSLSocketFactory getDefault() {
        if (s_default == null) {
            try {
                s_default = new SystemTrustSSLSocketFactory(createContext().getSocketFactory());
            } catch (GeneralSecurityException | IOException e) {
                throw new IllegalStateException("Cannot set up TLS with the system trust store", e);
            }
        }
        return s_default;
    }

    private static SSLContext createContext() throws GeneralSecurityException, IOException {
        KeyStore trustStore = null; // null: the JVM's default trust store
        // Lower-casing makes the match case-insensitive; a missing os.name gives "", so the
        // default trust store is used.
        if (System.getProperty("os.name", "").toLowerCase().startsWith("windows")) {
            trustStore = KeyStore.getInstance("Windows-ROOT");
            // The Windows-ROOT keystore takes no stream or password; its certificates are read
            // from the operating system.
            trustStore.load(null, null);
        }
        final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null keystore makes the factory fall back to the JVM's default trust store.
        tmf.init(trustStore);
        final SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers and a null random source leave those to the installed providers'
        // defaults.
        context.init(null, tmf.getTrustManagers(), null);
        return context;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return m_delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return m_delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        return m_delegate.createSocket();
    }

    /**
     * Layers TLS over an already connected socket, as StartTLS needs; autoClose decides whether
     * closing the TLS socket also closes s.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return m_delegate.createSocket(s, host, port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return m_delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return m_delegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return m_delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return m_delegate.createSocket(address, port, localAddress, localPort);
    }
}
