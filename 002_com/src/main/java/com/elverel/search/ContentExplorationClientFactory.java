/*
 * Builds ContentExplorationClient instances that all share one Apache async HTTP connection pool,
 * which is started lazily. The constructor reads an optional fixed endpoint from config. When that
 * endpoint is not enabled, every build call looks up the service host and port through service
 * discovery instead. The first build creates the pool under a lock, and later builds reuse it,
 * resolving only the location, trace headers and credentials each time. Real users authenticate
 * with their session token, while anonymous or service-process callers use the configured request
 * secret. The pool is closed when the bean is destroyed.
 */
package com.elverel.search;

import com.vallalor.contentexploration.client.ContentExplorationClient;
import com.vallalor.contentexploration.client.apache.CompletableAsyncClient;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.grpc.discovery.IServiceDiscovery;
import com.vallalor.grpc.discovery.IServiceLocation;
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

import org.apache.commons.lang3.StringUtils;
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
import org.springframework.stereotype.Component;

/**
 * Constructs client to invoke ContentExploration microservice.
 * The base URL used by this client comes from the configured endpoint if one is enabled,
 * otherwise the microservice is located through service discovery.
 */
@Component
public class ContentExplorationClientFactory implements IContentExplorationClientFactory {
  private static final Logger LOGGER = LoggerFactory.getLogger(ContentExplorationClientFactory.class);

  /**
   * Default for the base path, and also for the host when the endpoint is enabled but no host is
   * configured.
   */
  private static final String CE_BASE_PATH = "content-exploration";
  private static final String HTTP = "http";
  private static final String REQUEST_SECRET_CONFIG = "grpc.request.secret";
  private static final String CONNECTION_TIMEOUT_CONFIG = "contentexploration.client.connection_timeout_ms";
  private static final String SOCKET_TIMEOUT_CONFIG = "contentexploration.client.socket_timeout_ms";
  /**
   * Header names sent on every request; their values are filled in by getRequestTraceHeaders.
   */
  private static final String GLOBAL_REQUEST_ID = "trace-id";
  private static final String PARENT_SERVICE_REQUEST_ID = "parent-id";
  private static final String PARENT_SERVICE_NAME = "client-name";

  private IServiceDiscovery m_serviceDiscovery;
  /**
   * Volatile so the unlocked null check in buildContentExplorationClient sees a client fully
   * published by another thread.
   */
  private volatile CompletableAsyncClient m_asyncClient;
  /**
   * Kept beside the wrapper so shutdown can close the underlying pool; it stays null until the
   * first build.
   */
  private CloseableHttpAsyncClient m_closeableClient;

  private final IAppConfig m_appConfig;

  /**
   * Static, so a single lock is shared by every instance of this class.
   */
  private static final Object CLIENT_LOCK = new Object();

  private String m_host;
  private Integer m_port;
  /**
   * True only when the endpoint is enabled; it switches location lookup from discovery to the
   * fixed host and port.
   */
  private Boolean m_configSupplied = false;
  private String m_basePath = CE_BASE_PATH;


  public ContentExplorationClientFactory(IServiceDiscovery serviceDiscovery, IAppConfig appConfig) {
    m_serviceDiscovery = serviceDiscovery;
    m_appConfig = appConfig;

    // The host, port and base path settings are ignored unless enabled is true; with a host and
    // port set but enabled absent, discovery is still used.
    Optional<Boolean> enabled = m_appConfig.getProperty("contentexploration.endpoint.enabled", Boolean.class);
    Optional<Integer> port = m_appConfig.getProperty("contentexploration.endpoint.port", Integer.class);
    Optional<String> host = m_appConfig.getProperty("contentexploration.endpoint.host", String.class);
    Optional<String> basePath = m_appConfig.getProperty("contentexploration.endpoint.basepath", String.class);

    if(enabled.orElse(false)) {
      // Port falls back to 8080 when the endpoint is enabled but no port is given.
      m_port = port.orElse(8080);
      m_host = host.orElse(CE_BASE_PATH);
      m_basePath = basePath.orElse(CE_BASE_PATH);
      m_configSupplied = true;
    }
  }

  private void constructConnectionPool() {
    try {
      // Read at the first build rather than at construction; the keys name millisecond values,
      // matching what IOReactorConfig expects.
      Integer connectionTimeout = m_appConfig.getInt(CONNECTION_TIMEOUT_CONFIG);
      Integer socketTimeout = m_appConfig.getInt(SOCKET_TIMEOUT_CONFIG);

      LOGGER.info("Start building ContentExplorationClientFactory connection pool with soTimeout: " + socketTimeout + " and connectionTimeout: " + connectionTimeout);
      IOReactorConfig ioReactorConfig = IOReactorConfig.custom().setConnectTimeout(connectionTimeout)
              .setSoTimeout(socketTimeout).setSoKeepAlive(true).build();
      // This constructor can throw IOReactorException, which is caught below.
      ConnectingIOReactor ioReactor = new DefaultConnectingIOReactor(ioReactorConfig);
      m_closeableClient = HttpAsyncClients.custom()
        .setConnectionManager(new PoolingNHttpClientConnectionManager(ioReactor)).build();
      // The client must be started before it serves requests, and the wrapper is assigned only
      // afterwards, so another thread never sees a non-null m_asyncClient backed by an unstarted
      // client.
      m_closeableClient.start();
      m_asyncClient = new CompletableAsyncClient(m_closeableClient);
      LOGGER.info("Completed building ContentExplorationClientFactory connection pool");

      if (m_configSupplied){
        LOGGER.info("CRASS is using provided endpoint. {}:{}/{}.", m_host, m_port, m_basePath);
      } else {
        LOGGER.info("CRASS is using service discovery data.");
      }
    } catch (IOReactorException ire) {
      // If the reactor fails, m_asyncClient stays null, so the next build retries building the
      // pool.
      throw new TableauRuntimeException(
        "Content Exploration Client failed to create connection pool",
            new ServerStatusInfo(new TableauErrorCode(-552078552),
        TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), ire);
    }
  }

  /**
   * Runs on every build with no caching, so discovery changes take effect for new clients; the
   * fixed-endpoint location reads the current host and port fields.
   */
  private IServiceLocation getContentExplorationLocation() {
    if (m_configSupplied)
    {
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
    }

    // Any RuntimeException from the lookups is logged with its stack trace here, because the
    // exception thrown in its place is not given it as a cause.
    try {
      // Look up the service under "content_explorer" first, falling back to the older "contentexploration" name
      IServiceLocation serviceLocation = m_serviceDiscovery.getSingleInstance("content_explorer");
      if (null == serviceLocation) {
        serviceLocation = m_serviceDiscovery.getSingleInstance("contentexploration");
        if (null == serviceLocation) {
          // Reached only when neither service name is registered.
          throw new TableauRuntimeException("Could not find content_explorer in service discovery",
          new ServerStatusInfo(new TableauErrorCode(461003435),
              TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }
      }
      return serviceLocation;
    } catch (RuntimeException e) {
      LOGGER.error("Content Exploration Client Factory - something went wrong with Service Discovery", e);
      throw new TableauRuntimeException("Content Exploration Client Factory - something went wrong with Service Discovery",
          new ServerStatusInfo(new TableauErrorCode(142219287),
              TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
    }
  }

  /**
   * Returns an anonymous Content Exploration client
   * @return ContentExplorationClient
   */
  @Override
  public ContentExplorationClient buildContentExplorationClient() {
    // A null user selects the request-secret path below.
    return buildContentExplorationClient(null);
  }

  /**
   * Returns a Content Exploration client with session token associated with given user.
   * @param user contentexploration client will be built on behalf of this user
   * @return ContentExplorationClient
   */
  @Override
  public ContentExplorationClient buildContentExplorationClient(IAuthenticatedUser user) {
    // Double-checked locking: the pool is built at most once, even when several threads make their
    // first call at the same time.
    if (m_asyncClient == null) {
      synchronized (CLIENT_LOCK) {
        if (m_asyncClient == null) {
          constructConnectionPool();
        }
      }
    }

    IServiceLocation contentExplorationLocation = getContentExplorationLocation();

    LOGGER.debug("CRASS is using provided endpoint. {}:{}.", contentExplorationLocation.getHost(), contentExplorationLocation.getPort());

    ContentExplorationClient.Builder builder = new ContentExplorationClient.Builder()
      .withHttpClient(m_asyncClient).withScheme(HTTP).withHost(contentExplorationLocation.getHost())
      .withPort(contentExplorationLocation.getPort()).withBasePath(m_basePath)
      .withRequestTraceHeaders(getRequestTraceHeaders());

      // Only a non-null user who is not a service process user sends a session token; anonymous
      // calls and service processes send the shared request secret instead.
      if(user != null && !user.isServiceProcessUser()) {
        builder.withSessionToken(this.getSessionToken(user));
      } else {
        builder.withRequestSecret(m_appConfig.getString(REQUEST_SECRET_CONFIG));
      }

    return builder.build();
  }

  /**
   * A null, empty or whitespace-only token fails fast, and the exception message includes the
   * user's email.
   */
  private String getSessionToken(IAuthenticatedUser user) {
    String token = user.getSessionToken();
    if (StringUtils.isBlank(token)) {
      throw new RuntimeException("Session Token could not be retrieved for user: " + user.getEmail());
    }
    return token;
  }

  private Map<String, String> getRequestTraceHeaders() {
    Map<String, String> requestTraceHeaders = new HashMap<>();
    // MDC values are thread-local, so they come from the request on the calling thread; a missing
    // key puts a null value into the map.
    requestTraceHeaders.put(GLOBAL_REQUEST_ID, MDC.get("requestId"));
    requestTraceHeaders.put(PARENT_SERVICE_REQUEST_ID, MDC.get("localRequestId"));
    requestTraceHeaders.put(PARENT_SERVICE_NAME, "Vizportal");

    return requestTraceHeaders;
  }

  /**
   * Closes the pool on container shutdown and logs rather than throws any failure; if no client
   * was ever built, there is nothing to close.
   */
  @PreDestroy
  void shutdownContentExplorationClientFactory() {
    if (m_closeableClient != null) {
      try {
        m_closeableClient.close();
      } catch (Exception e) {
        LOGGER.warn("Failure to shutdown the Content Exploration Client Factory.", e);
      }
    }
  }
}
