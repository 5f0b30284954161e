/*
 * Builds the metrics gateway client as a Spring bean from application properties. When no gateway
 * host is configured, the gateway is backed by a gRPC blocking stub over a channel taken from the
 * shared channel cache by name. Otherwise, port, key store password and key store type become
 * mandatory and the key store arrives as base64 text that is decoded into an in-memory stream. The
 * trust store is optional: when absent, a null stream is passed on to mean the default Java trust
 * store. The base URL comes from a lazily injected URL provider, which is only called on the
 * host-configured path.
 */
package com.elverel.domain.content.metrics.configuration;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.grpc.channels.ChannelCache;
import com.vallalor.metrics.edge.p4.MetricsEdgeServiceGrpc;
import com.vallalor.metrics.gateway.p4.IMetricsGateway;
import com.vallalor.metrics.gateway.p4.MetricsGatewayBuilder;
import com.elverel.domain.content.util.IUrlProvider;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Base64;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;

@Configuration
public class MetricsGatewayConfiguration {

    public static final Logger LOGGER = LoggerFactory.getLogger(MetricsGatewayConfiguration.class);

    public static final String METRICSSERVICES_GATEWAY_HOST = "metricsservices.gateway.host";
    public static final String METRICSSERVICES_GATEWAY_PORT = "metricsservices.gateway.port";
    public static final String KEY_STORE_BYTES_CONFIG = "metricsservices.ssl.key-store-bytes";
    public static final String KEY_STORE_PASSWORD_CONFIG = "metricsservices.ssl.key-store-password";
    public static final String KEY_STORE_TYPE_CONFIG = "metricsservices.ssl.key-store-type";
    public static final String TRUST_STORE_BYTES_CONFIG = "metricsservices.ssl.trust-store-bytes";
    public static final String TRUST_STORE_PASSWORD_CONFIG = "metricsservices.ssl.trust-store-password";
    public static final String TRUST_STORE_TYPE_CONFIG = "metricsservices.ssl.trust-store-type";

    @Autowired
    @Bean
    public IMetricsGateway getMetricsGatewayService(IAppConfig app, ChannelCache channelCache, @Lazy IUrlProvider urlProvider) {
        // A missing property and an empty string both fall back to "", so either one selects the
        // channel-cache path below.
        String metricsGateway = app.getProperty(METRICSSERVICES_GATEWAY_HOST, String.class).orElse("");
        if (metricsGateway.isEmpty()) {
            // The channel lookup sits inside a supplier lambda, so it is not run while this bean
            // is being created.
            return MetricsGatewayBuilder.newMetricsGateway(() -> MetricsEdgeServiceGrpc.newBlockingStub(channelCache.getOrCreateChannel("metricsgateway_service", false)));
        }

        // Once a host is set, these three getRequiredProperty calls fail bean creation if their
        // keys are missing. The trust store password and type below instead default to "".
        int port = app.getRequiredProperty(METRICSSERVICES_GATEWAY_PORT, Integer.class);
        String keyStorePassword = app.getRequiredProperty(KEY_STORE_PASSWORD_CONFIG, String.class);
        String keyStoreType = app.getRequiredProperty(KEY_STORE_TYPE_CONFIG, String.class);
        String trustStorePassword = app.getProperty(TRUST_STORE_PASSWORD_CONFIG, String.class).orElse("");
        String trustStoreType = app.getProperty(TRUST_STORE_TYPE_CONFIG, String.class).orElse("");
        // The provider is injected with @Lazy, and this is its only use, so it is first touched
        // here and only when a host is configured.
        String baseUrl = urlProvider.getBaseUrl();

        // A missing or blank value throws a RuntimeException naming the key, so the key store is
        // mandatory whenever a host is set. For example, "   " is filtered out as blank and ends
        // up at orElseThrow.
        InputStream keyStoreStream = app.getProperty(KEY_STORE_BYTES_CONFIG, String.class)
                .filter(StringUtils::isNotBlank)
                .map(this::getInputStreamFromBase64)
                .orElseThrow( () -> new RuntimeException("Encountered problems resolving " + KEY_STORE_BYTES_CONFIG));
        // Unlike the key store, a missing or blank trust store is not an error; it yields a null
        // stream and a debug log.
        InputStream trustStoreStream = app.getProperty(TRUST_STORE_BYTES_CONFIG, String.class)
                .filter(StringUtils::isNotBlank)
                .map(this::getInputStreamFromBase64)
                .orElseGet(() -> {
                    LOGGER.debug("No trust store provided via " + TRUST_STORE_BYTES_CONFIG + ", using the default Java trust store.");
                    return null; //signals to the metrics services client that it should use the default java truststore
                } );

        return MetricsGatewayBuilder.newGrpcBuilder()
                .setHost(metricsGateway)
                .setPort(port)
                .setKeyStoreStream(keyStoreStream)
                .setKeyStorePassword(keyStorePassword)
                .setKeyStoreType(keyStoreType)
                .setTrustStoreStream(trustStoreStream)
                .setTrustStorePassword(trustStorePassword)
                .setTrustStoreType(trustStoreType)
                .setBaseUrl(baseUrl)
                .buildGatewayService();
    }

    /**
     * Decodes the whole base64 string up front and wraps the bytes in a ByteArrayInputStream, so
     * the stream needs no closing of external resources. The JDK basic decoder throws
     * IllegalArgumentException on characters outside the base64 alphabet. An empty input throws a
     * runtime exception carrying a server status instead.
     */
    private InputStream getInputStreamFromBase64(String keyStoreBytesAsBase64) {
        if (keyStoreBytesAsBase64.isEmpty()) {
            throw new TableauRuntimeException("Configuration key cannot be empty", new ServerStatusInfo(new TableauErrorCode(493471468), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }

        return new ByteArrayInputStream(Base64.getDecoder().decode(keyStoreBytesAsBase64));
    }
}
