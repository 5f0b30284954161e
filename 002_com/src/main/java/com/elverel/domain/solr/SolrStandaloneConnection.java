/*
 * Builds one HTTP Solr client per core, all pointing at one search-server base URL derived from
 * worker configuration. The host and primary port come from the last worker whose
 * searchserver-enabled flag is true, or from worker0 if no flag is set. The core name is appended
 * to that URL as a path segment. Under HTTPS each builder also gets credentials and SSL, and every
 * client uses the binary request and response formats.
 */
package com.elverel.domain.solr;

import com.google.common.collect.ImmutableMap;
import com.vallalor.core.config.IAppConfig;
import com.elverel.solr.Core;
import com.elverel.solr.clientauth.SecureHttpSolrClient;
import com.elverel.solr.clientauth.SolrClientSslUtil;
import com.elverel.tabadmin.configuration.PortConfigurationExtractor;

import java.util.Map;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.impl.BinaryRequestWriter;
import org.apache.solr.client.solrj.impl.BinaryResponseParser;
import org.apache.solr.client.solrj.impl.HttpSolrClient;

/**
 * Extension of {@link SolrConnection} when used in standalone mode.
 *
 */
class SolrStandaloneConnection extends SolrConnection {

  private static final String WORKERN = "worker%d";
  private static final String WORKER_HOST_FORMAT = "%s.host";
  private static final String SEARCH_SERVER = "searchserver";
  private static final String WORKERN_SEARCHSERVER_ENABLED_PROPERTY = "%s.searchserver.enabled";
  private static final String WORKER_HOSTS_PROPERTY = "worker.hosts";
  /**
   * Protocol, host and port; each core's name is appended later as a further path segment.
   */
  private static final String SEARCHSERVER_CONNECTION_STRING_FORMAT = "%s://%s:%s/solr";

  SolrStandaloneConnection(final IAppConfig app, final SearchServicePerformanceCounters counters,
      final ConfigurationParameters params) {
    super(app, counters, params);
  }

  @Override
  protected Map<Core, SolrClient> buildSolrClientMap() {
    final ImmutableMap.Builder<Core, SolrClient> solrClientMapBuilder = new ImmutableMap.Builder<Core, SolrClient>();
    final String searchServerConnection = getSearchServerConnectionString();

    for (final Core core : Core.values()) {
      m_logger.debug(String.format("Registering Core %s to use standalone SOLR.", core.toString()));
      final SecureHttpSolrClient.Builder builder = new SecureHttpSolrClient.Builder();

      // Credentials are set only together with SSL, so plain HTTP clients carry none.
      if (m_useHttps) {
        builder.withUsername(m_solrUsername)
        .withPassword(m_solrPassword)
        .withSSL(m_useHttps);
      }

      builder.withParams(m_clientParams)
      .withBaseSolrUrl(String.format("%s/%s", searchServerConnection, core.toString()));

      final HttpSolrClient client = builder.build();
      // The binary (javabin) parser and writer replace the text formats for both directions.
      client.setParser(new BinaryResponseParser());
      client.setRequestWriter(new BinaryRequestWriter());
      solrClientMapBuilder.put(core, client);
    }

    return solrClientMapBuilder.build();
  }

  private String getSearchServerConnectionString() {

    final PortConfigurationExtractor portConfig = new PortConfigurationExtractor(m_app.getAllProperties());
    // The worker count is the number of comma-separated entries in worker.hosts.
    final int numHosts = m_app.getString(WORKER_HOSTS_PROPERTY).split(",").length;

    String workerN = "worker0";

    // Later workers override earlier ones. With workers 0 and 2 enabled, worker2 is chosen.
    for (int i = 0; i < numHosts; i++) {
      final String current = String.format(WORKERN, i);
      if (m_app.getBool(String.format(WORKERN_SEARCHSERVER_ENABLED_PROPERTY, current))) {
        workerN = current;
      }
    }

    final int port = portConfig.getPrimaryPortForServiceInstance(SEARCH_SERVER, workerN);
    return String.format(SEARCHSERVER_CONNECTION_STRING_FORMAT, SolrClientSslUtil.getProtocol(m_useHttps),
        m_app.getString(String.format(WORKER_HOST_FORMAT, workerN)), port);
  }
}
