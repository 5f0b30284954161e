/*
 * Provides the content draft metadata client as a Spring bean, built from application config,
 * service discovery and the native API version. The bean method combines three helpers: a base URL
 * supplier resolved on demand, a user-agent string, and a metric source whose sinks depend on a
 * config flag.
 */
package com.elverel.domain.publishing.service;

import com.vallalor.cometa.contentMetadata.client.ApiClientFactory;
import com.vallalor.cometa.contentMetadata.client.ClientConfig;
import com.vallalor.cometa.contentMetadata.client.ContentDraftMetadataServiceClient;
import com.vallalor.cometa.contentMetadata.client.IContentDraftMetadataServiceClient;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.grpc.discovery.IServiceDiscovery;
import com.vallalor.grpc.discovery.IServiceLocation;
import com.vallalor.publishing.metrics.MetricSource;
import com.vallalor.publishing.metrics.contracts.IMetricEvent;
import com.vallalor.publishing.metrics.contracts.IMetricSource;
import com.vallalor.publishing.metrics.exceptions.DefaultExceptionMapper;
import com.vallalor.publishing.metrics.exceptions.ExceptionCausalChainStrategy;
import com.vallalor.publishing.metrics.sinks.CompoundMetricSink;
import com.vallalor.publishing.metrics.sinks.logging.LoggerMetricSink;
import com.vallalor.publishing.metrics.sinks.newrelic.NewRelicCustomEventMetricSink;
import com.vallalor.publishing.metrics.sinks.newrelic.NewRelicTransactionAnnotatorMetricSink;
import com.elverel.domain.nativeapi.INativeApiManager;
import com.elverel.domain.nativeapi.INativeApiVersion;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ContentDraftMetadataServiceClientConfig
{
    private final Logger m_logger = LoggerFactory.getLogger(ContentDraftMetadataServiceClientConfig.class);

    private IMetricSource getMetricSource(final IAppConfig appConfig)
    {
        // Every sink shares this one mapper, which follows an exception's causal chain.
        final DefaultExceptionMapper exceptionMapper = new DefaultExceptionMapper(new ExceptionCausalChainStrategy());

        Map<String, Consumer<IMetricEvent>> sinks = new HashMap<>();
        sinks.put("Logger", new LoggerMetricSink(exceptionMapper));
        m_logger.info("Logger metric sink added to metric source for Workbook AutoSave");

        // The two NewRelic sinks are added only when "vizqlserver.newrelic_enabled" is true; a
        // missing property counts as false. The logger sink is registered in every case, and all
        // sinks are combined into a single compound sink keyed by name.
        if (appConfig.getProperty("vizqlserver.newrelic_enabled", Boolean.class).orElse(false))
        {
            sinks.put("NewRelicCustomEvent", new NewRelicCustomEventMetricSink(exceptionMapper));
            sinks.put("NewRelicTransactionAnnotater", new NewRelicTransactionAnnotatorMetricSink(exceptionMapper));
            m_logger.info("NewRelic metric sink added to metric source for Workbook AutoSave");
        }

        m_logger.info("Metric source created for Workbook AutoSave");
        return new MetricSource(new CompoundMetricSink(sinks));
    }

    @Bean
    public IContentDraftMetadataServiceClient getContentMetadataServiceClient(final IAppConfig appConfig,
        final INativeApiManager nativeApiManager,
        final IServiceDiscovery serviceDiscovery)
    {
        // The builder starts from every application property and is then given the base path
        // supplier and user agent.
        final ClientConfig config = ClientConfig.newBuilder(appConfig.getAllProperties())
                .setBasePathSupplier(getBasePathSupplier(serviceDiscovery))
                .setUserAgent(getUserAgentForClient(nativeApiManager)).build();

        return new ContentDraftMetadataServiceClient(getMetricSource(appConfig), new ApiClientFactory(config));
    }

    protected Supplier<String> getBasePathSupplier(final IServiceDiscovery serviceDiscovery)
    {
        return () -> {
            final IServiceLocation serviceLocation = serviceDiscovery.getSingleInstance("contentmetadata");
            // When no instance is found, the call fails with a TableauRuntimeException instead of
            // building a URL from a null location.
            if (serviceLocation == null)
            {
                throw new TableauRuntimeException("contentmetadata service could not be found",
                        new ServerStatusInfo(new TableauErrorCode(2064356540), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
            }

            return String.format("http://%s:%d/content-draft-metadata-service/",
                    serviceLocation.getHost(),
                    serviceLocation.getPort());
        };
    }

    protected String getUserAgentForClient(final INativeApiManager nativeApiManager)
    {
        final INativeApiVersion apiVersion = nativeApiManager.getNativeApiVersion();
        // For example, external version E, product version P and build info B give
        // "Vizqlserver/E/P (Build:B)".
        return String.format("Vizqlserver/%s/%s (Build:%s)",
                apiVersion.getExternalVersion(),
                apiVersion.getProductVersion(),
                apiVersion.getBuildInfo());
    }
}
