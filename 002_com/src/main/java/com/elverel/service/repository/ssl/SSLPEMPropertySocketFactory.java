/*
 * Builds a TLS socket factory whose trust comes from a keystore assembled once, during
 * construction. The base store is either the JVM truststore named by the javax.net.ssl.trustStore
 * system property or an empty JKS store, and every well-formed PEM certificate from the
 * dynamic.pem.cert property is added to it. That store then initializes both the key and trust
 * managers of an SSLContext, and every socket and cipher-suite method forwards to that context's
 * factory. Any setup failure surfaces as SSLPEMPropertySocketFactoryException.
 */
package com.elverel.service.repository.ssl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Produces {@link Socket javax.net.ssl.SSLSockets} that trust the bundled-in Java certificates via
 * the <code>javax.net.ssl.trustStore</code> property, as well as any certificates extracted
 * as a String from the <i>dynamic.pem.cert</i> property.
 *
 * <p>To create a socket factory instance, use {@link SSLPEMPropertySocketFactory#SSLPEMPropertySocketFactory(Properties)}
 * or plain {@link SSLPEMPropertySocketFactory#SSLPEMPropertySocketFactory()}.
 *
 * <p>Inherits from {@link SSLSocketFactory}.
 */
public class SSLPEMPropertySocketFactory extends SSLSocketFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(SSLPEMPropertySocketFactory.class);
    private static final String BASE_KEYSTORE_TYPE = "JKS";
    private static final String BEGIN_CERTIFICATE = "-----BEGIN CERTIFICATE-----";
    private static final String END_CERTIFICATE = "-----END CERTIFICATE-----";
    // Regex to find the string, but do not strip it
    private static final String BUNDLE_SPLIT_REGEX = String.format("(?=%s)", BEGIN_CERTIFICATE);
    public static final String DEFAULT_TRUSTSTORE_PROPERTY_NAME = "javax.net.ssl.trustStore";
    public static final String DEFAULT_TRUSTSTORE_PASSWORD_PROPERTY_NAME = "javax.net.ssl.trustStorePassword";
    public static final String USE_JAVA_TRUSTSTORE_PROPERTY_NAME = "truststore.java.enabled";
    public static final String PEM_PROPERTY_NAME = "dynamic.pem.cert";

    /**
     * Raw PEM text from dynamic.pem.cert; null or empty means no extra certificates are added to
     * the base store.
     */
    private final String m_certOrBundle;
    private final CertificateFactory m_certificateFactory;
    /**
     * True only when truststore.java.enabled equals "true" ignoring case and the system truststore
     * path is non-blank; otherwise the base store starts empty.
     */
    private final boolean m_useDefaultKeystore;
    private final String m_defaultTrustStorePath;
    private final String m_trustStorePassword;

    /**
     * Set only after the whole SSLContext setup succeeds; every socket and cipher-suite call goes
     * to it.
     */
    private final SSLSocketFactory m_factory;

    /**
     * Creates a new instance of an {@link SSLPEMPropertySocketFactory}
     *
     * @throws SSLPEMPropertySocketFactoryException An error occurred setting up the socket factory
     */
    public SSLPEMPropertySocketFactory() throws SSLPEMPropertySocketFactoryException {
        // An empty Properties gives no PEM text and leaves the JVM truststore flag unset, so the
        // factory starts from an empty keystore.
        this(new Properties());
    }

    /**
     * Creates a new instance of an {@link SSLPEMPropertySocketFactory}
     *
     * @throws SSLPEMPropertySocketFactoryException An error occurred setting up the socket factory
     */
    public SSLPEMPropertySocketFactory(Properties props) throws SSLPEMPropertySocketFactoryException {
        LOGGER.debug("Creating SSLPEMPropertySocketFactory");

        m_certOrBundle = props.getProperty(PEM_PROPERTY_NAME);
        // Path and password are read from JVM system properties at construction, not from props.
        m_defaultTrustStorePath = System.getProperty(DEFAULT_TRUSTSTORE_PROPERTY_NAME);
        m_trustStorePassword = System.getProperty(DEFAULT_TRUSTSTORE_PASSWORD_PROPERTY_NAME);
        // If no stock truststore path is set, skip trying to load it.
        m_useDefaultKeystore = StringUtils.equalsIgnoreCase(props.getProperty(USE_JAVA_TRUSTSTORE_PROPERTY_NAME), "true") &&
                StringUtils.isNotBlank(m_defaultTrustStorePath);

        try {
            // X.509 support is required of every Java platform, so the checked exception is
            // rethrown unchecked instead of being declared.
            m_certificateFactory = CertificateFactory.getInstance("X.509");
        } catch (CertificateException e) {
            // We're doing the "unreachable should be RuntimeException" thing.
            throw new RuntimeException(e);
        }

        // Any exception in this block, including the IllegalArgumentException for an unusable PEM
        // string and the RuntimeExceptions from parsing or storing certificates in getKeyStore, is
        // wrapped in SSLPEMPropertySocketFactoryException.
        try {
            final KeyStore keyStore = getKeyStore();
            final KeyManagerFactory keyFactory =
                    KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // The same keystore feeds both this key manager and the trust manager below; a null
            // truststore password becomes a null char array.
            keyFactory.init(keyStore, trustStorePasswordAsCharArray(m_trustStorePassword));
            final TrustManagerFactory trustFact =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustFact.init(keyStore);
            final SSLContext ctx = SSLContext.getInstance("SSL");
            // A null SecureRandom makes the SSLContext use its default source of randomness.
            ctx.init(keyFactory.getKeyManagers(), trustFact.getTrustManagers(), null);
            m_factory = ctx.getSocketFactory();
        } catch (Exception e) {
            throw new SSLPEMPropertySocketFactoryException("Failed to set up socket factory", e);
        }
    }

    /**
     * The base store is loaded or initialized before any certificate is added, because
     * setCertificateEntry needs an initialized store.
     */
    private KeyStore getKeyStore() throws Exception {
        final KeyStore keyStore = m_useDefaultKeystore ? KeyStoreLoader.loadKeyStore(m_defaultTrustStorePath, m_trustStorePassword) :
                KeyStoreLoader.getEmptyKeystore();

        if (Strings.isNullOrEmpty(m_certOrBundle)) {
            LOGGER.debug("No cert string, using no in-memory certificates");
        } else {
            List<byte[]> pemStringList = splitPEMIntoCerts(m_certOrBundle.getBytes(StandardCharsets.UTF_8));
            // Fails when the string is non-empty but has no piece that, after trimming, both
            // starts with the BEGIN marker and ends with the END marker.
            Preconditions.checkArgument(pemStringList.size() > 0, "Cert string provided must contain at least one properly-formed certificate");

            final Collection<Certificate> extraCerts = buildCertificates(pemStringList);
            LOGGER.debug("Adding {} extra certs besides the base keystore", extraCerts.size());

            extraCerts.forEach(certificate -> {
                try {
                    // A fresh random alias per certificate keeps each added entry from replacing
                    // an alias already in the loaded truststore; the same certificate given twice
                    // is stored under two aliases.
                    keyStore.setCertificateEntry(UUID.randomUUID().toString(), certificate);
                } catch (KeyStoreException e) {
                    // KeyStoreException is checked and cannot leave the lambda, so it is rethrown
                    // unchecked for the constructor's catch to wrap.
                    throw new RuntimeException(e);
                }
            });
        }

        return keyStore;
    }

    /**
     * Null stays null, so KeyStore.load and KeyManagerFactory.init receive no password instead of
     * an empty one.
     */
    private static char[] trustStorePasswordAsCharArray(String trustStorePassword) {
        return trustStorePassword == null ? null : trustStorePassword.toCharArray();
    }

    /**
     * Example: "junk -----BEGIN CERTIFICATE-----A-----END CERTIFICATE----- -----BEGIN
     * CERTIFICATE-----B-----END CERTIFICATE-----" splits into "junk " and two header-led pieces.
     * Trimming strips the surrounding whitespace, the start filter drops "junk", and two byte
     * arrays come back. A piece with text after its END marker is dropped whole.
     */
    private static List<byte[]> splitPEMIntoCerts(byte[] certOrBundle) {
        LOGGER.trace("incoming PEM or PEM bundle: {}", certOrBundle);

        final String pemString = new String(certOrBundle, StandardCharsets.UTF_8);
        final String[] certs = pemString.split(BUNDLE_SPLIT_REGEX);

        // Handle the case where the string has something weird in it between certs
        // or more realistically has characters like newlines or something.
        return Arrays.stream(certs)
                .peek(s -> LOGGER.trace("single cert: >{}<", s))
                .map(String::trim)
                .filter(certString -> certString.startsWith(BEGIN_CERTIFICATE))
                .filter(certString -> certString.endsWith(END_CERTIFICATE))
                .map(certString -> certString.getBytes(StandardCharsets.UTF_8))
                .collect(Collectors.toList());
    }

    /**
     * Parses each PEM block into one certificate in input order; the first block that fails to
     * parse throws and aborts the whole list.
     */
    private Collection<Certificate> buildCertificates(List<byte[]> pemBytesList) {
        List<Certificate> certs = new ArrayList<>();

        pemBytesList.forEach(certByteArray -> {
            // The stream is typed as InputStream, whose close declares IOException, so that
            // exception must be caught alongside CertificateException.
            try (final InputStream inputStream = new ByteArrayInputStream(certByteArray)) {
                final Certificate certificate = m_certificateFactory.generateCertificate(inputStream);
                certs.add(certificate);
            } catch (IOException | CertificateException e) {
                throw new RuntimeException(e);
            }
        });

        return certs;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        // Every createSocket overload and both cipher-suite methods delegate unchanged, so the
        // merged keystore governs each connection made through this factory.
        return m_factory.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return m_factory.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
            throws IOException {
        return m_factory.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress,
                               int localPort) throws IOException {
        return m_factory.createSocket(address, port, localAddress, localPort);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException {
        return m_factory.createSocket(socket, host, port, autoClose);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return m_factory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return m_factory.getSupportedCipherSuites();
    }

    @VisibleForTesting
    static class KeyStoreLoader {
        /**
         * Reads the truststore file as JKS; a missing file or a wrong password throws, and the
         * constructor wraps that failure.
         */
        static KeyStore loadKeyStore(String trustStorePath, String truststorePassword) throws Exception {
            KeyStore keyStore = KeyStore.getInstance(BASE_KEYSTORE_TYPE);

            try (InputStream in = new FileInputStream(trustStorePath)) {
                keyStore.load(in, trustStorePasswordAsCharArray(truststorePassword));
            }

            return keyStore;
        }

        static KeyStore getEmptyKeystore() throws Exception {
            KeyStore keyStore = KeyStore.getInstance(BASE_KEYSTORE_TYPE);
            // Loading from a null stream initializes a new empty store, which setCertificateEntry
            // needs before it can add entries.
            keyStore.load(null, null);
            return keyStore;
        }
    }

    /**
     * Checked, so callers of either constructor must handle setup failure; the cause carries the
     * underlying error.
     */
    static class SSLPEMPropertySocketFactoryException extends Exception {
        SSLPEMPropertySocketFactoryException(String message, Exception e) {
            super(message, e);
        }
    }
}
