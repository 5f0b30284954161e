/*
 * Produces the XML for a Tomcat HTTPS connector element by filling placeholder tokens in a fixed
 * template. build substitutes each token with its argument, using empty strings for missing store
 * files and passwords and fixed defaults for the protocols and ciphers.
 */
package com.elverel.tomcatcontainer;

import java.util.Optional;

public class TomcatSSLConnector {

    /**
     * Placeholder tokens; each appears once in CONNECTOR_TEMPLATE and none is contained in
     * another, so replacing one never alters the others.
     */
    private static final String PORT = "ssl_service_port";
    private static final String TRUST_STORE_FILE = "ssl_service_truststore_file";
    private static final String TRUST_STORE_PASS = "ssl_service_truststore_password";
    private static final String KEY_STORE_FILE = "ssl_service_keystore_file";
    private static final String KEY_STORE_PASS = "ssl_service_keystore_password";
    private static final String SSL_ENABLED_PROTOCOLS = "ssl_service_enabled_protocols";
    private static final String SSL_CIPHERS = "ssl_service_ciphers";

    /**
     * Fixed attributes: NIO HTTP/1.1 protocol, 150 worker threads, TLS, and clientAuth true, which
     * makes Tomcat require a client certificate.
     */
    public static final String CONNECTOR_TEMPLATE = "<Connector protocol=\"org.apache.coyote.http11.Http11NioProtocol\" "
            + "maxThreads=\"150\" "
            + "scheme=\"https\" "
            + "secure=\"true\" "
            + "SSLEnabled=\"true\" "
            + "port=\"" + PORT + "\" "
            + "truststoreFile=\"" + TRUST_STORE_FILE + "\" "
            + "truststorePass=\"" + TRUST_STORE_PASS + "\" "
            + "keystoreFile=\"" + KEY_STORE_FILE + "\" "
            + "keystorePass=\"" + KEY_STORE_PASS + "\" "
            + "sslEnabledProtocols=\"" + SSL_ENABLED_PROTOCOLS + "\" "
            + "ciphers=\"" + SSL_CIPHERS + "\" "
            + "clientAuth=\"true\" "
            + "sslProtocol=\"TLS\" "
            + "/> ";

    public static String build(int port, String trustStoreFile, String trustStorePass, String keyStoreFile,
            String keyStorePass, String sslEnabledProtocols, String sslCiphers) {
        // replaceAll treats PORT as a regex, which acts as a plain replace here because the token
        // has no metacharacters; for example, port 8443 yields port="8443". A null protocols
        // argument gives sslEnabledProtocols="all", and a null cipher list gives the default
        // cipher string, which starts with a space.
        return CONNECTOR_TEMPLATE
                .replaceAll(PORT, String.valueOf(port))
                .replace(TRUST_STORE_FILE, Optional.ofNullable(trustStoreFile).orElse(""))
                .replace(TRUST_STORE_PASS, Optional.ofNullable(trustStorePass).orElse(""))
                .replace(KEY_STORE_FILE, Optional.ofNullable(keyStoreFile).orElse(""))
                .replace(KEY_STORE_PASS, Optional.ofNullable(keyStorePass).orElse(""))
                .replace(SSL_ENABLED_PROTOCOLS, Optional.ofNullable(sslEnabledProtocols).orElse("all"))
                .replace(SSL_CIPHERS, Optional.ofNullable(sslCiphers).orElse(
                        " HIGH:!aNULL:!eNULL:!EXPORT:!DES:!RC4:!MD5:!kRSA"));
    }
}
