/*
 * Reports the gateway service's status by first asking the parent monitor and then, unless that
 * says the process is down, querying every configured gateway host over asynchronous HTTP. The
 * per-host results are folded into one overall process status. The gateway list (as JSON), the
 * timeout and the connection cap are loaded in the constructor and reloaded by the change listener
 * whenever those properties change. retrieveStatuses reads them on each call, sends all requests
 * before waiting on any, and parses a comma-separated manifest from each response body. Any
 * exception during the check becomes STATUS_UNAVAILABLE, with its message as the detail.
 */
package com.elverel.tabadmin.agent.status.monitor;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;
import com.elverel.service.ServiceInstanceStatus;
import com.elverel.service.ServiceProcessStatus;
import com.elverel.service.status.ServiceInstanceStatusBuilder;
import com.elverel.tabadmin.agent.independentgateway.IndependentGatewayAuthentication;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.agent.util.configuration.IPropertiesChangeListener;
import com.elverel.tabadmin.topology.ControllerRequestedService;
import com.elverel.tabadmin.webapp.viewmodels.IGConfigFileType;
import com.elverel.tabadmin.webapp.viewmodels.IGManifestType;
import com.elverel.tabadmin.webapp.viewmodels.IGStatusCodeType;
import com.elverel.tabadmin.webapp.viewmodels.IGStatusSetType;
import com.elverel.tabadmin.webapp.viewmodels.IGStatusType;
import com.elverel.tabadmin.webapp.viewmodels.IndependentGatewayGroupType;
import com.elverel.tabadmin.webapp.viewmodels.IndependentGatewayStateType;
import com.elverel.tabadmin.webapp.viewmodels.IndependentGatewayType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;
import org.apache.http.impl.nio.client.HttpAsyncClients;
import org.apache.http.impl.nio.conn.PoolingNHttpClientConnectionManager;
import org.apache.http.impl.nio.reactor.DefaultConnectingIOReactor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Service status monitor that also calls TSIG to check for the status of the TSIG hosts.
 */
@Component
public class IndependentGatewayServiceStatusMonitor extends DefaultExternalServiceStatusMonitor
    implements IPropertiesChangeListener {

  private static final Logger LOGGER =
      LoggerFactory.getLogger(IndependentGatewayServiceStatusMonitor.class);

  private static final String STATUS_API_FORMAT = "%s://%s:%d/tsighk/v1/status";

  private final ObjectMapper m_objectMapper;
  private final IndependentGatewayAuthentication m_tsigAuth;

  /**
   * Each update replaces all three values, and retrieveStatuses reads them on every call, so a
   * change applies from the next status check.
   */
  private String m_igInstancesJson;
  private int m_timeout;
  private int m_maxConnections;

  @Autowired
  public IndependentGatewayServiceStatusMonitor(
      IConfiguration config, ObjectMapper objectMapper, IndependentGatewayAuthentication tsigAuth) {
    m_objectMapper = objectMapper;
    m_tsigAuth = tsigAuth;

    // Values are loaded before the watch is registered, so they are set even when the
    // configuration cannot report changes.
    updateProperties(config);

    try {
      config.watchTheseProperties(
          ImmutableSet.of(
              "gateway.tsig.gateways",
              "gateway.tsig.status.timeout_ms",
              "gateway.tsig.status.max_connections"),
          this,
          IndependentGatewayServiceStatusMonitor.class.getName());
    } catch (UnsupportedOperationException e) {
      // In that case the values stay as they were loaded here.
      LOGGER.warn("The provided IConfiguration instance does not support dynamic properties updates.");
    }
  }

  @Override
  public void onPropertiesUpdate(Properties properties) throws Exception {
    // The changed properties are wrapped as a configuration so they go through the same parsing as
    // at construction.
    updateProperties(IConfiguration.getIConfigurationFromProperties(properties));
  }

  private void updateProperties(IConfiguration config) {
    m_igInstancesJson = config.getProperty("gateway.tsig.gateways");
    // Integer.parseInt throws NumberFormatException if the property is absent or not an integer,
    // and that exception leaves the constructor or the listener callback.
    m_timeout = Integer.parseInt(config.getProperty("gateway.tsig.status.timeout_ms"));
    m_maxConnections = Integer.parseInt(config.getProperty("gateway.tsig.status.max_connections"));
  }

  @Override
  public ServiceInstanceStatus getServiceStatus(ControllerRequestedService service) {
    // The parent's result decides whether gateways are queried at all, and its instance name and
    // version are carried into the new status.
    ServiceInstanceStatus requestedStatus = super.getServiceStatus(service);
    final ServiceInstanceStatusBuilder statusBuilder = ServiceInstanceStatusBuilder.newInstance()
        .withInstanceName(requestedStatus.getInstanceName())
        .withVersion(requestedStatus.getVersion())
        .withCurrentTimestamp();

    // The parent's status is returned unchanged here and no HTTP request is made.
    if (ServiceProcessStatus.DOWN.equals(requestedStatus.getProcessStatus())) {
      LOGGER.debug("Tableau Server is down so don't query for TSIG status");
      return requestedStatus;
    }

    try {
      IGStatusSetType igStatuses = retrieveStatuses();

      // The detail is the whole per-gateway status set as JSON, with secrets already masked by
      // retrieveStatuses.
      statusBuilder.withDetailMessage(m_objectMapper.writeValueAsString(igStatuses));

      // With all gateways OK the status is ACTIVE, with some OK it is DEGRADED, and with none it
      // is DOWN; for example, 2 OK out of 3 gives DEGRADED. An empty gateway list makes allMatch
      // true, so the status is ACTIVE.
      if (igStatuses.getStatuses().stream().allMatch(igStatus -> igStatus.getCode() == IGStatusCodeType.OK)) {
        statusBuilder.withProcessStatus(ServiceProcessStatus.ACTIVE);
      } else if (igStatuses.getStatuses().stream().anyMatch(igStatus -> igStatus.getCode() == IGStatusCodeType.OK)) {
        statusBuilder.withProcessStatus(ServiceProcessStatus.DEGRADED);
      } else {
        statusBuilder.withProcessStatus(ServiceProcessStatus.DOWN);
      }

    } catch (Exception e) {
      // The interrupt flag is restored because this catch swallows the InterruptedException.
      if (e instanceof InterruptedException) {
        Thread.currentThread().interrupt();
      }
      // This replaces any detail message already set, such as the JSON from a successful fetch
      // whose serialization later failed.
      statusBuilder.withProcessStatus(ServiceProcessStatus.STATUS_UNAVAILABLE);
      statusBuilder.withDetailMessage("Error retrieving TSIG status: " + e.getMessage());
    }

    return statusBuilder.build();
  }

  // Visible for unit tests
  @VisibleForTesting
  IGStatusSetType retrieveStatuses() throws IOException, InterruptedException {
    // The JSON is parsed again on every call; if it is malformed, the IOException reaches
    // getServiceStatus and is reported as STATUS_UNAVAILABLE.
    IndependentGatewayGroupType igInstances =
        m_objectMapper.readValue(m_igInstancesJson, IndependentGatewayGroupType.class);

    IGStatusSetType igStatuses = new IGStatusSetType();

    PoolingNHttpClientConnectionManager cm =
        new PoolingNHttpClientConnectionManager(new DefaultConnectingIOReactor());

    CloseableHttpAsyncClient builtClient;
    try {
      // The pool size is the gateway count capped by max_connections and never below 1; for
      // example, 5 gateways with a cap of 3 give 3, and 0 gateways give 1.
      cm.setMaxTotal(Math.max(1, Math.min(igInstances.getGateways().size(), m_maxConnections)));

      builtClient =
          HttpAsyncClients.custom()
              .setDefaultRequestConfig(
                  RequestConfig.custom()
                      .setConnectTimeout(m_timeout)
                      .setConnectionRequestTimeout(m_timeout)
                      .setSocketTimeout(m_timeout)
                      .build())
              .setConnectionManager(cm)
              .build();
    } catch (RuntimeException e) {
      // No client owns the manager yet, so it is shut down here before the exception is rethrown.
      cm.shutdown();
      throw e;
    }

    // Closing the client after all responses are read also releases the connection manager it was
    // built with.
    try (CloseableHttpAsyncClient client = builtClient) {
      client.start();

      // Store the map of futures for gateway instance representations
      final Map<IndependentGatewayType, Future<HttpResponse>> responses = new HashMap<>();

      for (IndependentGatewayType ig : igInstances.getGateways()) {
        // The real secret is kept locally before the shared object is masked for output.
        String authSecret = ig.getAuthsecret();

        // Make sure we don't communicate secrets back to the client
        ig.setAuthsecret("******");

        String url =
            String.format(
                STATUS_API_FORMAT,
                ig.getProtocol(),
                ig.getHost(),
                ig.getPort());

        HttpGet getOperation = new HttpGet(url);
        // The header value is derived from this gateway's own secret.
        getOperation.addHeader(
            "X-TSIG-HK-HASH",
            m_tsigAuth.generateAuthHeader(authSecret));

        LOGGER.debug("requesting status from " + url);
        // No request is waited on here, so all gateways are queried concurrently; with a null
        // callback, results are read only through the futures.
        responses.put(ig, client.execute(getOperation, null));
      }

      // Collect all the results
      for (Map.Entry<IndependentGatewayType, Future<HttpResponse>> entry : responses.entrySet()) {
        IndependentGatewayType ig = entry.getKey();
        HttpResponse response = null;

        // Get the result of this async future call
        try {
          // This blocks until a response arrives or the request fails, bounded by the configured
          // timeouts; an InterruptedException leaves the method.
          response = entry.getValue().get();
        } catch (ExecutionException e) {
          // A ConnectException cause is recorded as NO_RESPONSE, and any other failure as ERROR.
          if (e.getCause() instanceof ConnectException) {
            igStatuses.addStatuses(
                new IGStatusType[] {
                  new IGStatusType(ig, IGStatusCodeType.NO_RESPONSE, e.getMessage(), null)
                });
          } else {
            igStatuses.addStatuses(
                new IGStatusType[] {
                  new IGStatusType(ig, IGStatusCodeType.ERROR, e.getMessage(), null)
                });
          }

          // A failed gateway gets no manifest and no state.
          continue;
        }

        // Response lines are "file,hashAlgorithm,hashValue" for each loaded configuration file
        IGManifestType manifest = new IGManifestType();
        try (BufferedReader reader =
            new BufferedReader(new InputStreamReader(response.getEntity().getContent()))) {
          String line;
          while ((line = reader.readLine()) != null) {
            String[] lineElements = line.split(",");

            // Lines without exactly three fields are skipped; for example, "a.yml,SHA-256,abc"
            // records file a.yml with algorithm SHA-256 and hash abc.
            if (lineElements.length == 3) {
              LOGGER.debug(String.format("%s has config file: %s", ig.getHost(), line));

              String configFile = lineElements[0];
              String configFileHashAlgo = lineElements[1];
              String configFileHashValue = lineElements[2];

              manifest.addConfigFiles(
                  new IGConfigFileType[] {
                    new IGConfigFileType(configFile, configFileHashValue, configFileHashAlgo)
                  });
            }
          }

          // Only HTTP 200 counts as OK, but the manifest is still recorded for other codes; the
          // state name is always "unknown".
          igStatuses.addStatuses(
              new IGStatusType[] {
                new IGStatusType(
                    ig,
                    response.getStatusLine().getStatusCode() == 200
                        ? IGStatusCodeType.OK
                        : IGStatusCodeType.ERROR,
                    response.getStatusLine().toString(),
                    new IndependentGatewayStateType("unknown", manifest))
              });
        }
      }
    }

    // The set holds one entry for each gateway queried, whether it succeeded or failed.
    return igStatuses;
  }
}
