/*
 * Builds per-call CollectionsClient instances that talk HTTP to the collections service over one
 * shared, lazily created async connection pool. The constructor decides once whether the endpoint
 * comes from configuration or from service discovery. Each build then checks the deploy flag,
 * ensures the pool exists, resolves host and port, and sets authentication from the caller. The
 * service process user gets a request secret plus site and user ids, and anyone else gets their
 * session token. The pool is closed when the bean is destroyed.
 */
package com.elverel.domain.collections;

import com.vallalor.collections.client.CollectionsClient;
import com.vallalor.collections.client.apache.CompletableAsyncClient;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.grpc.discovery.IServiceDiscovery;
import com.vallalor.grpc.discovery.IServiceLocation;
import com.elverel.core.FeatureFlags;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.annotation.PreDestroy;

import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;
import org.apache.http.impl.nio.client.HttpAsyncClients;
import org.apache.http.impl.nio.conn.PoolingNHttpClientConnectionManager;
import org.apache.http.impl.nio.reactor.DefaultConnectingIOReactor;
import org.apache.http.impl.nio.reactor.IOReactorConfig;
import org.apache.http.nio.reactor.ConnectingIOReactor;
import org.apache.http.nio.reactor.IOReactorException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnAppConfiguration(key = "features.DeployCollections")
public class CollectionsClientFactory {

    @Autowired
    public CollectionsClientFactory(final IAppConfig appConfig,
                                    final IServiceDiscovery serviceDiscovery,
                                    final IAuthorizationService authorizationService,
                                    final ICollectionsStats collectionsStats) {
        m_appConfig = appConfig;
        m_serviceDiscovery = serviceDiscovery;
        m_authorizationService = authorizationService;
        m_collectionStats = collectionsStats;

        // Endpoint properties are honoured only when collections.endpoint.enabled is true.
        // Otherwise m_configSupplied stays false and every location lookup goes to service
        // discovery.
        Optional<Boolean> enabled = m_appConfig.getProperty("collections.endpoint.enabled", Boolean.class);
        Optional<Integer> port = m_appConfig.getProperty("collections.endpoint.port", Integer.class);
        Optional<String> host = m_appConfig.getProperty("collections.endpoint.host", String.class);
        Optional<String> basePath = m_appConfig.getProperty("collections.endpoint.basepath", String.class);

        if (enabled.orElse(false)) {
            // Unset values fall back to port 8080 and to the BASE_PATH string for both host and
            // base path.
            m_port = port.orElse(8080);
            m_host = host.orElse(BASE_PATH);
            m_basePath = basePath.orElse(BASE_PATH);
            m_configSupplied = true;
        }
    }

    /**
     * Runs only from buildCollectionsClient under CLIENT_LOCK. Timeouts are read from
     * configuration on that first build, so later changes have no effect on the pool. If it
     * throws, m_asyncClient stays null and the next build tries again.
     */
    private void constructConnectionPool() {
        try {
            final Integer connectionTimeout = m_appConfig.getInt(CONNECTION_TIMEOUT_CONFIG);
            final Integer socketTimeout = m_appConfig.getInt(SOCKET_TIMEOUT_CONFIG);
            LOGGER.info("Start building CollectionsClientFactory connection pool with soTimeout: " + socketTimeout + " and connectionTimeout: " + connectionTimeout);

            IOReactorConfig ioReactorConfig = IOReactorConfig.custom()
                    .setConnectTimeout(connectionTimeout)
                    .setSoTimeout(socketTimeout)
                    .setSoKeepAlive(true)
                    .build();
            final ConnectingIOReactor ioReactor = new DefaultConnectingIOReactor(ioReactorConfig);
            // The client must be started before requests run. m_asyncClient is assigned only after
            // start, so any thread that sees it non-null gets a started client.
            m_closeableClient = HttpAsyncClients.custom().setConnectionManager(new PoolingNHttpClientConnectionManager(ioReactor)).build();
            m_closeableClient.start();
            m_asyncClient = new CompletableAsyncClient(m_closeableClient);
            LOGGER.info("Completed building CollectionsClientFactory connection pool");
            if (m_configSupplied) {
                LOGGER.info("Collections is using provided endpoint. {}:{}/{}.", m_host, m_port, m_basePath);
            } else {
                LOGGER.info("Collections is using service discovery data.");
            }
        } catch (IOReactorException ire) {
            throw new TableauRuntimeException("Collections Client failed to create connection pool",
                new ServerStatusInfo(new TableauErrorCode(841706704),
                    TableauErrorSource.NeedsClassification,
                    TableauStatusCode.UNKNOWN),
                ire);
        }
    }

    /**
     * Resolves the target on every client build with no caching, so in discovery mode each build
     * queries IServiceDiscovery afresh.
     */
    private IServiceLocation getCollectionsLocation() {
        if (m_configSupplied) {
            return new IServiceLocation() {
                @Override
                public String getHost() {
                    return m_host;
                }

                @Override
                public int getPort() {
                    return m_port;
                }
            };
        } else {
            try {
                final IServiceLocation serviceLocation = m_serviceDiscovery.getSingleInstance("collections");
                // The exception thrown for a null result is itself caught below. A missing
                // instance and a discovery failure therefore both record the
                // SERVICE_DISCOVERY_CANT_FIND_COLLECTIONS stats event and end in the same
                // exception and error code.
                if (serviceLocation == null) {
                    throw new TableauRuntimeException("Could not find collections in service discovery",
                            new ServerStatusInfo(new TableauErrorCode(87985303),
                                    TableauErrorSource.NeedsClassification,
                                    TableauStatusCode.UNKNOWN));
                }
                return serviceLocation;
            } catch (RuntimeException e) {
                CollectionsServiceNREvent collectionsServiceNREvent = new CollectionsServiceNREvent.Builder()
                        .withStatsEvent(CollectionsServiceStatsEvents.SERVICE_DISCOVERY_CANT_FIND_COLLECTIONS)
                        .withRuntimeException(e)
                        .build();
                m_collectionStats.logEvents(collectionsServiceNREvent);
                throw new TableauRuntimeException("Could not find collections in service discovery",
                        new ServerStatusInfo(new TableauErrorCode(87985303),
                                TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN));
            }
        }
    }

    /**
     * Acts as the service process user, but on behalf of the given site and user, whose ids are
     * sent only when positive.
     */
    public CollectionsClient buildCollectionsClientForFavorites(Integer siteId, Integer userId) {
        final IAuthenticatedUser processUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        return buildCollectionsClient(processUser, siteId, userId);
    }

    public CollectionsClient buildCollectionsClient(IAuthenticatedUser user) {
        // Uses the caller's own site and user ids. For a non-process user these ids go unused,
        // because only the session token is set.
        return buildCollectionsClient(user, Integer.valueOf(user.getSiteId()), Integer.valueOf(user.getUserId()));
    }

    private CollectionsClient buildCollectionsClient(IAuthenticatedUser user, Integer siteId, Integer userId) {
        // Checked on every build, so turning the flag off stops new clients even after the pool
        // exists.
        if (!FeatureFlags.isFeatureFlagSet(m_appConfig, "DeployCollections")) {
            throw new FeatureNotEnabledException("DeployCollections");
        }

        // Lazily create the shared connection pool once
        if (m_asyncClient == null) {
            // This is double-checked locking: the volatile read skips the lock once the pool
            // exists, and the second check stops racing threads from both building one.
            // CLIENT_LOCK is static, so every factory instance shares it.
            synchronized (CLIENT_LOCK) {
                if (m_asyncClient == null) {
                    constructConnectionPool();
                }
            }
        }
        final IServiceLocation collectionsLocation = getCollectionsLocation();
        LOGGER.debug("Collections is using provided endpoint. {}:{}.", collectionsLocation.getHost(), collectionsLocation.getPort());
        // Host and port come from the resolved location. The base path, however, differs from
        // BASE_PATH only when an endpoint was supplied in configuration.
        CollectionsClient.Builder builder = new CollectionsClient.Builder()
                .withHttpClient(m_asyncClient)
                .withScheme(HTTP)
                .withHost(collectionsLocation.getHost())
                .withPort(collectionsLocation.getPort())
                .withBasePath(m_basePath)
                .withRequestTraceHeaders(getRequestTraceHeaders());
        if (user.isServiceProcessUser()) {
            builder.withRequestSecret(m_appConfig.getString(REQUEST_SECRET_CONFIG));
            // Null, zero or negative ids are left off. For example,
            // buildCollectionsClientForFavorites(0, 7) sets the secret and user id 7 but no site
            // id.
            if (siteId != null && siteId > 0) {
                builder.withSiteId(Integer.toString(siteId));
            }
            if (userId != null && userId > 0) {
                builder.withUserId(Integer.toString(userId));
            }
        } else {
            // Non-process users authenticate with their session token alone, with no secret, site
            // or user id.
            builder.withSessionToken(user.getSessionToken());
        }
        return builder.build();
    }

    private Map<String, String> getRequestTraceHeaders() {
        // A fresh map is built for each client, capturing the request ids from the current
        // thread's MDC at build time. Either id may be null if it was never set on this thread.
        Map<String, String> requestTraceHeaders = new HashMap<>();
        requestTraceHeaders.put(GLOBAL_REQUEST_ID, MDC.get("requestId"));
        requestTraceHeaders.put(PARENT_SERVICE_REQUEST_ID, MDC.get("localRequestId"));
        requestTraceHeaders.put(PARENT_SERVICE_NAME, "Vizportal");
        return requestTraceHeaders;
    }

    @PreDestroy
    public void shutdownFactory() {
        if (m_closeableClient != null) {
            try {
                m_closeableClient.close();
            } catch (Exception e) {
                LOGGER.warn("Failure to shutdown the Collection Client Factory.", e);
            }
        }
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(CollectionsClientFactory.class);
    private static final Object CLIENT_LOCK = new Object();
    private static final String BASE_PATH = "collections";
    private static final String HTTP = "http";
    private static final String REQUEST_SECRET_CONFIG = "grpc.request.secret";
    private static final String CONNECTION_TIMEOUT_CONFIG = "collections.client.connection_timeout_ms";
    private static final String SOCKET_TIMEOUT_CONFIG = "collections.client.socket_timeout_ms";
    private static final String GLOBAL_REQUEST_ID = "trace-id";
    private static final String PARENT_SERVICE_REQUEST_ID = "parent-id";
    private static final String PARENT_SERVICE_NAME = "client-name";

    private final IAppConfig m_appConfig;
    private final IServiceDiscovery m_serviceDiscovery;
    private final IAuthorizationService m_authorizationService;
    private final ICollectionsStats m_collectionStats;

    /**
     * Volatile so that the unsynchronized null check in buildCollectionsClient sees a fully
     * published client.
     */
    private volatile CompletableAsyncClient m_asyncClient;
    private CloseableHttpAsyncClient m_closeableClient;

    private String m_host;
    private Integer m_port;
    private Boolean m_configSupplied = false;
    private String m_basePath = BASE_PATH;
}
