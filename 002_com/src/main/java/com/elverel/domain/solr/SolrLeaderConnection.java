/*
 * Extends SolrConnection so each core's client talks to the shard1 leader named in the ZooKeeper
 * cluster state. A listener on the cluster-state manager caches each new state. It rebuilds the
 * core-to-client map on the first state or when any core's leader URL differs. Until a map exists,
 * useSolrClient builds one from the cached state or from a state fetched from the manager. Each
 * rebuild closes the previous clients and swaps in the new map through m_solrClientMapResource.
 */
package com.elverel.domain.solr;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.exceptions.SearchServiceServerException;
import com.elverel.domain.solr.exceptions.errorcodes.SolrErrorCode;
import com.elverel.solr.Core;
import com.elverel.solr.clientauth.SecureHttpSolrClient;

import java.util.Map;
import java.util.function.Function;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.impl.BinaryRequestWriter;
import org.apache.solr.client.solrj.impl.BinaryResponseParser;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.common.cloud.ClusterState;
import org.apache.solr.common.cloud.Replica;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SolrLeaderConnection extends SolrConnection {

    private static Logger s_logger = LoggerFactory.getLogger(SolrLeaderConnection.class);
    private ISolrClusterStateManager m_clusterStateManager;
    /**
     * Volatile so a state cached by the listener is visible to threads in useSolrClient. It is
     * also the baseline the listener compares the next state against.
     */
    private volatile ClusterState m_clusterState;

    public SolrLeaderConnection(IAppConfig app,
                                SearchServicePerformanceCounters counters,
                                ConfigurationParameters params,
                                ISolrClusterStateManager clusterStateManager) {
        super(app, counters, params);
        m_clusterStateManager = clusterStateManager;

        // Rebuild the connection map whenever a core's leader changes.
        m_clusterStateManager.addClusterStateChangeListener(state -> {
            s_logger.info("Cluster state changed.");
            boolean rebuildNeeded = false;
            if (m_clusterState != null ) {
                // Identify if something has changed.
                for (Core core : Core.values()) {
                    if (hasLeaderChanged(core, m_clusterState, state)) {
                        s_logger.info("Leader has changed for Core " + core + " rebuilding connection map.");
                        rebuildNeeded = true;
                        // One changed core is enough, because the rebuild replaces the clients for
                        // every core.
                        break;
                    }
                }
            } else {
                s_logger.info("Initial cluster state received.");
                rebuildNeeded = true;
            }

            // Stored even when nothing is rebuilt, so the next comparison starts from the latest
            // state.
            m_clusterState = state;
            if (rebuildNeeded) {
                buildConnectionMapFromClusterState(m_clusterState);
            } // Otherwise leave it as is
        });
    }

    /**
     * Returns null; the connection map can only be built once a ClusterState instance is available.
     */
    @Override
    protected Map<Core, SolrClient> buildSolrClientMap() {
        return null;
    }

    @VisibleForTesting
    void buildConnectionMapFromClusterState(ClusterState clusterState) {
        // Created outside the try so the finally block can install whatever was built, even after
        // an early return or a failure.
        final ImmutableMap.Builder<Core, SolrClient> connectionMapBuilder = new ImmutableMap.Builder<>();
        try {
            // null shouldn't happen, but sanity check anyway
            if (clusterState == null) {
                s_logger.info("Cluster state was null. Not creating connections.");
                // Returning here still runs the finally block, which closes the existing clients
                // and installs an empty map.
                return;
            }

            // The first failure is rethrown after all cores have been tried.
            Exception firstException = null;
            for (Core core : Core.values()) {
                try {
                    final String urlBase = getLeaderBaseUrl(clusterState, core);
                    // A core without a leader is left out of the new map instead of failing the
                    // whole rebuild.
                    if (urlBase == null) {
                        s_logger.warn("No leader found for core " + core.toString() + ", will be unable to connect.");
                    } else {
                        s_logger.debug(String.format("Registering Core %s to use %s.", core.toString(), urlBase));
                        SecureHttpSolrClient.Builder builder = new SecureHttpSolrClient.Builder();
                        // Credentials are attached only when the SSL feature flag is set.
                        if (m_app.getBool("features.SolrSSL")) {
                          builder.withUsername(m_solrUsername).withPassword(m_solrPassword);
                        }
                        // Each client targets the leader's base URL followed by a slash and the
                        // core name.
                        builder.withParams(m_clientParams).withBaseSolrUrl(String.format("%s/%s", urlBase, core.toString()));
                        HttpSolrClient client = builder.build();
                        // Requests and responses use Solr's binary format.
                        client.setRequestWriter(new BinaryRequestWriter());
                        client.setParser(new BinaryResponseParser());
                        connectionMapBuilder.put(core, client);
                    }
                } catch (java.lang.Exception ex) {
                    s_logger.error("Exception while constructing underlying connections.", ex);
                    if (firstException == null) {
                        firstException = ex;
                    }
                }
            }

            if (firstException != null) {
                // Thrown after the loop, so the map still holds clients for every core that
                // succeeded. The finally block installs that map before the exception propagates.
                throw new SearchServiceServerException(SolrErrorCode.SOLR_COMMUNICATION_ERROR, firstException);
            }
        } finally {
            // Close the previous clients and swap in the newly built map.
            m_solrClientMapResource.updateResource(solrClientMap -> {
                // Null when no map has been installed yet.
                if (solrClientMap != null) {
                    solrClientMap.forEach((mapCore, solrClient) -> {
                        try {
                            solrClient.close();
                        } catch (java.lang.Exception e) {
                            s_logger.warn("Error closing solrClient", e);
                        }
                    });
                }

                return connectionMapBuilder.build();
            });
        }
    }

    @Override
    protected <R> R useSolrClient(Core core, Function<SolrClient, R> solrClientUsingFunction) {
        // If no map exists yet, it is built here. A cached state is reused; otherwise the manager
        // is asked directly.
        if (!m_solrClientMapResource.hasResource()) {
            if (m_clusterState == null) {
                m_clusterState = m_clusterStateManager.getClusterState();
            }

            buildConnectionMapFromClusterState(m_clusterState);
        }
        return super.useSolrClient(core, solrClientUsingFunction);
    }

    static boolean hasLeaderChanged(Core core, ClusterState oldState, ClusterState newState) {
        final String oldLeaderNode = getLeaderBaseUrl(oldState, core);
        final String newLeaderNode = getLeaderBaseUrl(newState, core);
        s_logger.debug(String.format("Core %s - Old leader %s, New leader %s.", core.toString(),
                   oldLeaderNode == null ? "" : oldLeaderNode, newLeaderNode == null ? "" : newLeaderNode));
        // No old leader and a new one gives true; both missing gives false; the same URL in
        // different letter case gives false.
        return   (oldLeaderNode == null && newLeaderNode != null) ||
                 (oldLeaderNode != null && newLeaderNode == null) ||
                 (oldLeaderNode != null && newLeaderNode != null && !oldLeaderNode.equalsIgnoreCase(newLeaderNode));
    }

    // The collection is named after the core; only the leader of shard1 is consulted.
    private static String getLeaderBaseUrl(ClusterState state, Core core) {

        // A null state yields null, which hasLeaderChanged treats as having no leader.
        if (state == null) return null;

        Replica leader = state.getCollection(core.toString()).getLeader("shard1");
        if (leader == null) {
            s_logger.warn("No leader found for " + core.toString() + ".");
            return null;
        }

        // The replica's base_url property; buildConnectionMapFromClusterState appends the core
        // name to it.
        return leader.getStr("base_url");
    }
}
