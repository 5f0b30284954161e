package com.vallalor.hyperapi;

import java.net.URI;

/**
 * Where the engine listens ("tab.tcp://host:port") and the user agent the connection reports.
 */
public final class Endpoint {
    private static final String TCP_PREFIX = "tab.tcp://";
    private final String m_connectionDescriptor;
    private final String m_userAgent;

    public Endpoint(String connectionDescriptor, String userAgent) {
        if (connectionDescriptor == null || !connectionDescriptor.startsWith(TCP_PREFIX)) {
            throw new IllegalArgumentException("Unsupported endpoint: " + connectionDescriptor);
        }
        m_connectionDescriptor = connectionDescriptor;
        // A null user agent becomes an empty string, so the application name property always has a
        // value.
        m_userAgent = userAgent == null ? "" : userAgent;
    }

    public String getConnectionDescriptor() {
        return m_connectionDescriptor;
    }

    public String getUserAgent() {
        return m_userAgent;
    }

    String getHost() {
        return URI.create("tcp://" + m_connectionDescriptor.substring(TCP_PREFIX.length())).getHost();
    }

    int getPort() {
        return URI.create("tcp://" + m_connectionDescriptor.substring(TCP_PREFIX.length())).getPort();
    }

    @Override
    public String toString() {
        return m_connectionDescriptor;
    }
}
