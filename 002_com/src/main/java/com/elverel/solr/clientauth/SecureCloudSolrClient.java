/*
 * Builds and runs a SolrCloud client that adds basic-auth credentials to outgoing requests and
 * owns the HTTP client and cluster-state provider it was built with. The nested Builder collects
 * the credentials, HTTP params and ZooKeeper settings. build picks a state provider: a
 * digest-authenticated ZooKeeper client when ACLs are on, else the bare host string. It then
 * creates the HTTP client from the params, copies any connection and socket timeouts found there,
 * and hands everything to the protected constructor. request stamps the credentials before
 * delegating, and close shuts the parent down before the owned resources.
 */
package com.elverel.solr.clientauth;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.elverel.solr.zookeeperauth.SecureSolrZkClient;
import com.elverel.solr.zookeeperauth.SecureZkStateReader;

import java.io.IOException;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.client.solrj.impl.ClusterStateProvider;
import org.apache.solr.client.solrj.impl.HttpClientUtil;
import org.apache.solr.client.solrj.impl.ZkClientClusterStateProvider;
import org.apache.solr.common.params.ModifiableSolrParams;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.common.util.IOUtils;
import org.apache.solr.common.util.NamedList;

/**
 * A CloudSolrClient that sends basic authentication credentials with every request that carries
 * none of its own, and that, with ZooKeeper ACLs on, reads the cluster state with digest
 * credentials (previous, current and pending password, so that a password change does not lock it
 * out). Its HTTP client is made from the given connection parameters and closed with it.
 */
public class SecureCloudSolrClient extends CloudSolrClient {

    /**
     * Basic-auth user put on requests; when null or empty, requests go out without added
     * credentials.
     */
    private final String m_username;
    private final String m_password;
    /**
     * Kept so that close can release it alongside the parent.
     */
    private final CloseableHttpClient m_ownHttpClient;
    private final ClusterStateProvider m_ownStateProvider;

    protected SecureCloudSolrClient(CloudSolrClient.Builder builder, CloseableHttpClient ownHttpClient,
                                    ClusterStateProvider ownStateProvider, String username, String password) {
        super(builder);
        m_ownHttpClient = ownHttpClient;
        m_ownStateProvider = ownStateProvider;
        m_username = username;
        m_password = password;
    }

    @Override
    public NamedList<Object> request(SolrRequest request, String collection) throws SolrServerException, IOException {
        // Credentials are applied only when the request has no basic-auth user of its own, so a
        // caller can set different ones per request.
        SolrRequestCredentials.apply(request, m_username, m_password);
        return super.request(request, collection);
    }

    @Override
    public void close() throws IOException {
        // The finally block closes the state provider and then the HTTP client even when the
        // parent's close throws; closeQuietly swallows their own close errors.
        try {
            super.close();
        } finally {
            IOUtils.closeQuietly(m_ownStateProvider);
            IOUtils.closeQuietly(m_ownHttpClient);
        }
    }

    public static class Builder {
        private String m_username;
        private String m_password;
        /**
         * Empty by default, so build can read timeouts from it and the HTTP client is made with
         * default settings.
         */
        private SolrParams m_params = new ModifiableSolrParams();
        private String m_zkHost;
        /**
         * Both ZooKeeper timeouts are in milliseconds and default to 15000.
         */
        private int m_zkClientTimeout = 15000;
        private int m_zkConnectTimeout = 15000;
        /**
         * False by default, in which case build reads the cluster state from ZooKeeper without
         * digest credentials and the ZNode settings are ignored.
         */
        private boolean m_zkACLs;
        private String m_zNodeUsername;
        private String m_previousZNodePassword;
        private String m_currentZNodePassword;
        private String m_pendingZNodePassword;

        public Builder withUsername(String username) {
            m_username = username;
            return this;
        }

        public Builder withPassword(String password) {
            m_password = password;
            return this;
        }

        public Builder withParams(SolrParams params) {
            m_params = params;
            return this;
        }

        /**
         * The ZooKeeper hosts, optionally followed by the chroot, e.g. "zk1:2181,zk2:2181/solr".
         */
        public Builder withZkHost(String zkHost) {
            m_zkHost = zkHost;
            return this;
        }

        public Builder withZkClientTimeout(int zkClientTimeout) {
            m_zkClientTimeout = zkClientTimeout;
            return this;
        }

        public Builder withZkConnectTimeout(int zkConnectTimeout) {
            m_zkConnectTimeout = zkConnectTimeout;
            return this;
        }

        public Builder withZkACLFeatureFlag(boolean zkACLs) {
            m_zkACLs = zkACLs;
            return this;
        }

        public Builder withZNodeUsername(String zNodeUsername) {
            m_zNodeUsername = zNodeUsername;
            return this;
        }

        public Builder withPreviousZNodePassword(String previousZNodePassword) {
            m_previousZNodePassword = previousZNodePassword;
            return this;
        }

        public Builder withCurrentZNodePassword(String currentZNodePassword) {
            m_currentZNodePassword = currentZNodePassword;
            return this;
        }

        public Builder withPendingZNodePassword(String pendingZNodePassword) {
            m_pendingZNodePassword = pendingZNodePassword;
            return this;
        }

        public SecureCloudSolrClient build() {
            // The host string is needed by both state-provider paths, so an unset or empty one
            // fails with IllegalStateException.
            Preconditions.checkState(!Strings.isNullOrEmpty(m_zkHost), "zkHost must be set");
            final ClusterStateProvider stateProvider;
            // With ACLs on, withDigestCredentials throws IllegalArgumentException if the ZNode
            // username or current password is null or empty.
            if (m_zkACLs) {
                SecureSolrZkClient zkClient = new SecureSolrZkClient.Builder()
                        .withZkServerAddress(m_zkHost)
                        .withClientTimeout(m_zkClientTimeout)
                        .withClientConnectTimeout(m_zkConnectTimeout)
                        .withDigestCredentials(m_zNodeUsername, m_previousZNodePassword, m_currentZNodePassword,
                                m_pendingZNodePassword)
                        .build();
                // The ZooKeeper client is wrapped in a reader that also closes the client whenever
                // the reader itself is closed.
                stateProvider = new ZkClientClusterStateProvider(SecureZkStateReader.withEmbeddedSecureSolrZkClient(zkClient));
            } else {
                stateProvider = new ZkClientClusterStateProvider(m_zkHost);
            }
            // The same client is passed to the parent and kept for close.
            CloseableHttpClient httpClient = HttpClientUtil.createClient(m_params);
            CloudSolrClient.Builder builder = new CloudSolrClient.Builder(stateProvider).withHttpClient(httpClient);
            // getInt returns null for an absent key, leaving the builder's default; for example,
            // PROP_CONNECTION_TIMEOUT=5000 in the params gives a 5000 ms connect timeout.
            Integer connectionTimeout = m_params.getInt(HttpClientUtil.PROP_CONNECTION_TIMEOUT);
            if (connectionTimeout != null) {
                builder.withConnectionTimeout(connectionTimeout);
            }
            Integer socketTimeout = m_params.getInt(HttpClientUtil.PROP_SO_TIMEOUT);
            if (socketTimeout != null) {
                builder.withSocketTimeout(socketTimeout);
            }
            SecureCloudSolrClient client = new SecureCloudSolrClient(builder, httpClient, stateProvider, m_username, m_password);
            // The ZooKeeper timeouts are also set on the client itself once it is constructed.
            client.setZkClientTimeout(m_zkClientTimeout);
            client.setZkConnectTimeout(m_zkConnectTimeout);
            return client;
        }
    }
}
