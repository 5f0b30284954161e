package com.vallalor.cometa.contentMetadata.client;

import java.time.Duration;
import java.util.Objects;
import java.util.Properties;
import java.util.function.Supplier;

/**
 * How clients of the content draft metadata service reach it: the base URL (asked for on each
 * request, so a moved service is found again), the user agent they send, and the request timeout
 * ({@value #TIMEOUT_PROPERTY} in milliseconds, 30 seconds when not set).
 */
public final class ClientConfig {

    public static final String TIMEOUT_PROPERTY = "contentmetadata.client.timeout_ms";
    private static final Duration DEFAULT_TIMEOUT = Duration.ofSeconds(30);

    private final Supplier<String> m_basePathSupplier;
    private final String m_userAgent;
    private final Duration m_timeout;

    private ClientConfig(Builder builder) {
        m_basePathSupplier = Objects.requireNonNull(builder.m_basePathSupplier, "basePathSupplier");
        m_userAgent = builder.m_userAgent;
        m_timeout = builder.m_timeout;
    }

    public static Builder newBuilder(Properties properties) {
        return new Builder(properties);
    }

    /** The base URL, ending with "/". */
    public String getBasePath() {
        final String basePath = m_basePathSupplier.get();
        return basePath.endsWith("/") ? basePath : basePath + "/";
    }

    public String getUserAgent() {
        return m_userAgent;
    }

    public Duration getTimeout() {
        return m_timeout;
    }

    public static final class Builder {
        private Supplier<String> m_basePathSupplier;
        private String m_userAgent;
        private Duration m_timeout = DEFAULT_TIMEOUT;

        private Builder(Properties properties) {
            final String timeout = properties == null ? null : properties.getProperty(TIMEOUT_PROPERTY);
            if (timeout != null && !timeout.trim().isEmpty()) {
                m_timeout = Duration.ofMillis(Long.parseLong(timeout.trim()));
            }
        }

        public Builder setBasePathSupplier(Supplier<String> basePathSupplier) {
            m_basePathSupplier = basePathSupplier;
            return this;
        }

        public Builder setUserAgent(String userAgent) {
            m_userAgent = userAgent;
            return this;
        }

        public ClientConfig build() {
            return new ClientConfig(this);
        }
    }
}
