/*
 * Builds and runs an HTTP Solr client for one base URL that adds basic-auth credentials to
 * requests lacking them and closes the HTTP client it was built with. The nested Builder checks
 * the URL and creates the HTTP client from its params. It copies any connection and socket
 * timeouts found in those params, then passes the client and credentials to the protected
 * constructor. request stamps credentials and delegates; close closes the parent and then the
 * owned client.
 */
package com.elverel.solr.clientauth;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.io.IOException;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.solr.client.solrj.ResponseParser;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.HttpClientUtil;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.common.params.ModifiableSolrParams;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.common.util.IOUtils;
import org.apache.solr.common.util.NamedList;

/**
 * An HttpSolrClient for one Solr core that sends basic authentication credentials with every
 * request that carries none of its own. Its HTTP client is made from the given connection
 * parameters (maxConnections, maxConnectionsPerHost, connTimeout, socketTimeout) and closed with
 * it.
 */
public class SecureHttpSolrClient extends HttpSolrClient {

    private final String m_username;
    private final String m_password;
    private final CloseableHttpClient m_ownHttpClient;

    protected SecureHttpSolrClient(HttpSolrClient.Builder builder, CloseableHttpClient ownHttpClient,
                                   String username, String password) {
        super(builder);
        m_ownHttpClient = ownHttpClient;
        m_username = username;
        m_password = password;
    }

    @Override
    public NamedList<Object> request(SolrRequest request, ResponseParser processor, String collection)
            throws SolrServerException, IOException {
        // Fills in credentials only when a username is set and the request has none, so a
        // request's own credentials win.
        SolrRequestCredentials.apply(request, m_username, m_password);
        return super.request(request, processor, collection);
    }

    @Override
    public void close() throws IOException {
        // The owned client is closed in finally, so it is released even when the parent's close
        // throws.
        try {
            super.close();
        } finally {
            IOUtils.closeQuietly(m_ownHttpClient);
        }
    }

    public static class Builder {
        private String m_username;
        private String m_password;
        /**
         * False by default, in which case a URL with any scheme is accepted.
         */
        private boolean m_ssl;
        private SolrParams m_params = new ModifiableSolrParams();
        private String m_baseSolrUrl;

        public Builder withUsername(String username) {
            m_username = username;
            return this;
        }

        public Builder withPassword(String password) {
            m_password = password;
            return this;
        }

        /**
         * With SSL on, the base URL must be an https URL.
         */
        public Builder withSSL(boolean ssl) {
            m_ssl = ssl;
            return this;
        }

        public Builder withParams(SolrParams params) {
            m_params = params;
            return this;
        }

        public Builder withBaseSolrUrl(String baseSolrUrl) {
            m_baseSolrUrl = baseSolrUrl;
            return this;
        }

        public SecureHttpSolrClient build() {
            Preconditions.checkState(!Strings.isNullOrEmpty(m_baseSolrUrl), "baseSolrUrl must be set");
            Preconditions.checkState(!m_ssl || m_baseSolrUrl.startsWith("https:"), "an SSL client needs an https URL: %s", m_baseSolrUrl);
            CloseableHttpClient httpClient = HttpClientUtil.createClient(m_params);
            HttpSolrClient.Builder builder = new HttpSolrClient.Builder(m_baseSolrUrl).withHttpClient(httpClient);
            // Timeouts come from the same params as the HTTP client; an absent key gives null and
            // leaves the builder's default in place.
            Integer connectionTimeout = m_params.getInt(HttpClientUtil.PROP_CONNECTION_TIMEOUT);
            if (connectionTimeout != null) {
                builder.withConnectionTimeout(connectionTimeout);
            }
            Integer socketTimeout = m_params.getInt(HttpClientUtil.PROP_SO_TIMEOUT);
            if (socketTimeout != null) {
                builder.withSocketTimeout(socketTimeout);
            }
            return new SecureHttpSolrClient(builder, httpClient, m_username, m_password);
        }
    }
}
