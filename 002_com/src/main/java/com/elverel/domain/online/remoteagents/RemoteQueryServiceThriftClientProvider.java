/*
 * Supplies Thrift clients for the remote query service, together with the credentials callers
 * attach to their requests. All settings are read from app configuration once, in the constructor:
 * a pooled HTTP client, the service URL and a basic user/password auth object. Each call to
 * getRemoteQueryServiceClient wraps that one shared HTTP client in a new Thrift HTTP transport
 * with a JSON protocol, so every client draws on the same connection pool. The pooled HTTP client
 * is closed when the container destroys the bean.
 */
package com.elverel.domain.online.remoteagents;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.online.services.CloseableHttpClientBuilder;
import com.elverel.remotequery.RemoteQueryService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.services.remoteagents.thrift.BasicUserAuth;
import com.elverel.services.remoteagents.thrift.TableauServerAuth;
import com.elverel.services.remoteagents.thrift.TableauServiceAuth;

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
import org.springframework.stereotype.Component;

@Component
@ConditionalOnAppConfiguration(key = "saas.bridge.enabled")
public class RemoteQueryServiceThriftClientProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(RemoteQueryServiceThriftClientProvider.class);

    /**
     * Null when remoteQueryService.url is not configured; nothing here checks it before it is
     * passed to the Thrift transport.
     */
    private final String m_remoteQueryServiceUrl;
    /**
     * Shared by every client this provider creates, and closed only in shutdown.
     */
    private final CloseableHttpClient m_remoteQueryServiceHttpClient;
    /**
     * Built once and returned as the same instance to every caller, so a change made through its
     * setters would be seen by all users.
     */
    private final TableauServerAuth m_tableauServerAuth;

    @Autowired
    public RemoteQueryServiceThriftClientProvider(final IAppConfig app) {
        final int timeoutMs = app.getInt("remoteQueryService.timeout_ms");
        final int maxConnections = app.getInt("remoteQueryService.maxConnections");
        m_remoteQueryServiceHttpClient = CloseableHttpClientBuilder.createHttpClient(maxConnections, timeoutMs);

        final String passwords = app.getString("remoteQueryService.client.passwords");
        // Only the first entry of the comma-separated list is used; for example, "a,b" gives "a".
        final String password = passwords.split(",")[0];
        final String username = app.getString("remoteQueryService.client.username");
        m_tableauServerAuth = new TableauServerAuth()
            .setServiceAuth(new TableauServiceAuth()
                .setBasicAuth(new BasicUserAuth()
                              .setPassword(password)
                              .setUserName(username)));

        // getProperty yields an Optional, and an absent key becomes null here.
        m_remoteQueryServiceUrl = app.getProperty("remoteQueryService.url", String.class)
            .orElse(null);
    }

    /**
     * Errors on close are swallowed, because during teardown there is nothing left to recover.
     */
    @PreDestroy
    public void shutdown() {
        try {
            m_remoteQueryServiceHttpClient.close();
        } catch (IOException | RuntimeException ex) {
            // safe to ignore
        }
    }

    /**
     * A transport failure is rethrown as an unchecked TableauRuntimeException with a fixed error
     * code and UNKNOWN status, so callers need no checked-exception handling.
     */
    private static TJSONProtocol createProtocol(final String serviceUrl,
                                                final HttpClient httpClient) {
        try {
            LOGGER.debug("Opening HTTP thrift client to " + serviceUrl);
            final THttpClient transport = new THttpClient(serviceUrl, httpClient);
            transport.open();
            return new TJSONProtocol(transport);
        } catch (TTransportException e) {
            throw new TableauRuntimeException(
                new ServerStatusInfo(
                    new TableauErrorCode(-1964557522),
                    TableauErrorSource.NeedsClassification,
                    TableauStatusCode.UNKNOWN),
                e);
        }
    }

    /**
     * Each call builds a new client and protocol over the shared pool, so callers do not share one
     * client object.
     */
    RemoteQueryService.Iface getRemoteQueryServiceClient() {
        return new RemoteQueryService.Client(
            createProtocol(
                m_remoteQueryServiceUrl,
                m_remoteQueryServiceHttpClient));
    }

    TableauServerAuth getTableauServerAuth() {
        return m_tableauServerAuth;
    }
}
