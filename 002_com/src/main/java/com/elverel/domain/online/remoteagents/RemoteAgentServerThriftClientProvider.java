/*
 * Supplies Thrift clients for the datasource refresh properties service and the remote agent
 * service, both speaking the JSON protocol over HTTP. The constructor reads each service URL and
 * builds one HTTP client per service from its maxConnections and timeout_ms settings. These HTTP
 * clients live as long as the bean and are shared by every Thrift client handed out. Each get call
 * opens a new transport on the shared HTTP client and wraps it in a fresh generated client. When
 * the container destroys the bean, shutdown closes both HTTP clients. With @Lazy, none of this
 * happens until the bean is first needed.
 */
package com.elverel.domain.online.remoteagents;

import com.vallalor.core.config.IAppConfig;
import com.elverel.datasourcerefresh.DatasourceRefreshPropertiesService;
import com.elverel.domain.online.services.CloseableHttpClientBuilder;
import com.elverel.remoteagents.RemoteAgentService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.IOException;

import javax.annotation.PreDestroy;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.thrift.protocol.TJSONProtocol;
import org.apache.thrift.transport.THttpClient;
import org.apache.thrift.transport.TTransportException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class RemoteAgentServerThriftClientProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(RemoteAgentServerThriftClientProvider.class);

    private final String m_datasourceRefreshPropertiesServiceUrl;
    private final CloseableHttpClient m_datasourceRefreshPropertiesServiceHttpClient;

    private final String m_remoteAgentServiceUrl;
    private final CloseableHttpClient m_remoteAgentServiceHttpClient;

    @Autowired
    RemoteAgentServerThriftClientProvider(IAppConfig app) {
        // A missing URL property is stored as null; the constructor does not check for it.
        m_datasourceRefreshPropertiesServiceUrl = app.getProperty("datasourceRefreshProperties.url", String.class).orElse(null);
        m_remoteAgentServiceUrl = app.getProperty("remoteAgentService.url", String.class).orElse(null);

        m_datasourceRefreshPropertiesServiceHttpClient = CloseableHttpClientBuilder
                .createHttpClient(app.getInt("datasourceRefreshProperties.maxConnections"),
                        app.getInt("datasourceRefreshProperties.timeout_ms"));

        m_remoteAgentServiceHttpClient = CloseableHttpClientBuilder
                .createHttpClient(app.getInt("remoteAgentService.maxConnections"),
                        app.getInt("remoteAgentService.timeout_ms"));
    }

    /**
     * Shutdown called to close persistent HTTP connections
     */
    @PreDestroy
    public void shutdown() {
        // Each close sits in its own try so that a failure closing the first client still lets the
        // second one be closed. Errors are dropped, as the bean is being destroyed anyway.
        try {
            m_datasourceRefreshPropertiesServiceHttpClient.close();
        } catch (IOException | RuntimeException e) {
            // nothing to do.
        }
        try {
            m_remoteAgentServiceHttpClient.close();
        } catch (IOException | RuntimeException e) {
            // nothing to do.
        }
    }

    private static TJSONProtocol createProtocol(final String serviceUrl,
                                                final HttpClient httpClient) {
        try {
            LOGGER.debug("Opening HTTP thrift client to " + serviceUrl);
            // The transport and protocol are new on every call, but they reuse the long-lived HTTP
            // client passed in.
            final THttpClient transport = new THttpClient(serviceUrl, httpClient);
            transport.open();
            return new TJSONProtocol(transport);
        } catch (TTransportException e) {
            // A transport failure is rethrown unchecked with a fixed error code and the original
            // exception as its cause, so callers of the get methods handle no checked exception.
            throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(832370630),
                    TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        }
    }

    /**
     * Each call builds a new client, so two callers never share a protocol or transport instance.
     */
    DatasourceRefreshPropertiesService.Iface getDatasourceRefreshPropertiesServiceClient() {
        return new DatasourceRefreshPropertiesService.Client(createProtocol(m_datasourceRefreshPropertiesServiceUrl, m_datasourceRefreshPropertiesServiceHttpClient));
    }

    RemoteAgentService.Iface getRemoteAgentServiceClient() {
        return new RemoteAgentService.Client(createProtocol(m_remoteAgentServiceUrl, m_remoteAgentServiceHttpClient));
    }
}
