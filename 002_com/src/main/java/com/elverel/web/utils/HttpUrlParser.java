package com.elverel.web.utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Splits an http or https URL into scheme, host and port. Any other scheme, a malformed URL or a
 * missing host throws IllegalArgumentException, while null input returns the empty Host.
 */
public final class HttpUrlParser {
    private static final Logger LOGGER = LoggerFactory.getLogger(HttpUrlParser.class);
    private static final String HTTP_SCHEME = "http";
    private static final String HTTPS_SCHEME = "https";
    private static final int HTTP_DEFAULT_PORT = 80;
    private static final int HTTPS_DEFAULT_PORT = 443;
    private static final Collection<String> VALID_SCHEMES =
        Arrays.asList(new String[] {HTTP_SCHEME, HTTPS_SCHEME});

    /**
     * Stores and wraps the information construed from a URL.
     */
    public static final class Host {
        /**
         * Returned only for null input. Its toString() and portStr() both give "", and port()
         * gives -1.
         */
        private static final Host EMPTY = new Host("", "", -1, false, false);  // an empty host instance

        private final String m_scheme;
        private final String m_host;
        private final int m_port;
        private final boolean m_defaultPort;
        private final boolean m_ipv6;

        private Host(String scheme, String host, int port, boolean defaultPort, boolean ipv6) {
            m_scheme = scheme;
            m_host = host;
            m_port = port;
            m_defaultPort = defaultPort;
            m_ipv6 = ipv6;
        }

        public String scheme() {
            return m_scheme;
        }

        public String host() {
            return m_host;
        }

        public int port() {
            return m_port;
        }

        /**
         * Returns "" only for EMPTY. Parsed hosts always carry a real port, because a missing port
         * is replaced by the scheme default.
         */
        public String portStr() {
            return m_port == -1 ? "" : Integer.toString(m_port);
        }

        @Override
        public String toString() {
            // return the URL prefix based on the construed parts
            // (scheme, host [, port]) whereby ports equal to the
            // scheme's default are omitted
            return this == EMPTY ? "" :
                m_scheme + "://" + (m_ipv6 ? "[" + m_host + "]" : m_host) + (m_defaultPort ? "" : ":"	+ m_port);
        }
    }

    /**
     * Parses the specified url and returns a Host instance
     * that wraps the information construed from the url.
     *
     * @param requestUrl  the url to be parsed.
     * @return a Host instance.
     * @throws IllegalArgumentException if url cannot be parsed or fails validation.
     */
    public static Host parseSchemeHostAndPort(String requestUrl) {
        // Null is not an error here, but an empty string still goes to URL and throws.
        if (requestUrl == null) {
            LOGGER.debug("request Url is null, returning empty Host instance.");
            return Host.EMPTY;
        }

        URL url;
        try {
            url = new URL(requestUrl);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid Request URL [" + requestUrl +
                "]: " + e.getMessage());
        }

        String scheme = url.getProtocol();
        if (!isValidScheme(scheme)) {
            throw new IllegalArgumentException("Invalid scheme in Request URL [" + requestUrl + "]");
        }

        // URL.getPort() returns -1 when no port is written. Filling in the default keeps port()
        // concrete, and defaultPort still lets toString() drop it. An explicit ":443" on https is
        // treated the same as no port.
        int port = url.getPort();
        boolean defaultPort;
        if (port == -1) {
            defaultPort = true;
            port = getDefaultPort(scheme);
        } else {
            defaultPort = (port == getDefaultPort(scheme));
        }

        String host = url.getHost();
        if (host == null || host.isEmpty()) {
            throw new IllegalArgumentException("No host in Request URL [" + requestUrl + "]");
        }

        boolean ipv6;
        // URL.getHost() keeps the brackets of an IPv6 literal. They are stripped here and put back
        // by toString(), so "[::1]" is stored as "::1".
        if (isIPv6Host(host)) {
            ipv6 = true;
            host = extractIPv6Address(host);
        } else {
            ipv6 = false;
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(String.format("Parsed host [%s], port [%d], scheme [%s] from url [%s].",
                host, port, scheme, requestUrl));
        }

        return new Host(scheme, host, port, defaultPort, ipv6);
    }

    private static boolean isValidScheme(String scheme) {
        return VALID_SCHEMES.contains(scheme);
    }

    /**
     * Only reached after isValidScheme, so the throw below does not fire for parsed URLs.
     */
    private static int getDefaultPort(String scheme) {
        if (scheme.equalsIgnoreCase(HTTP_SCHEME)) {
            return HTTP_DEFAULT_PORT;
        }

        if (scheme.equalsIgnoreCase(HTTPS_SCHEME)) {
            return HTTPS_DEFAULT_PORT;
        }

        throw new IllegalArgumentException("scheme must be " + HTTP_SCHEME + " or " + HTTPS_SCHEME + ".");
    }

    // beyond the DNS specifications for hostnames, it is also useful
    // to know if an IPv6 address is present to have the ability to
    // handle it specially.
    private static boolean isIPv6Host(String host) {
        return (host.startsWith("[") && host.endsWith("]"));
    }

    private static String extractIPv6Address(String host) {
        return host.substring(1, host.length() - 1);
    }
}
