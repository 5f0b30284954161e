package com.elverel.service.status;

import com.google.common.base.Preconditions;
import com.elverel.solr.clientauth.SecureHttpSolrClient;
import com.elverel.solr.clientauth.SolrClientSslUtil;

import java.io.IOException;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.request.GenericSolrRequest;
import org.apache.solr.client.solrj.request.SolrPing;
import org.apache.solr.common.params.ModifiableSolrParams;

/**
 * Judges a search server (Solr) node by whether its system information request answers with an OK
 * status; the credentials are sent with the request.
 */
public class SearchServerStatusMonitor<S> implements IStatusMonitor<S>
{
    private static final String BASE_URL_FORMAT = "%s://%s:%d/solr";
    private static final String SYSTEM_INFO_PATH = "/admin/info/system";

    private final IStatusFactory<SearchServerStatusContext, S> m_factory;
    private final String m_baseUrl;
    private final String m_username;
    private final String m_password;
    private final boolean m_useHttps;

    public SearchServerStatusMonitor(IStatusFactory<SearchServerStatusContext, S> factory, String host, int port,
                                     String username, String password, boolean useHttps)
    {
        m_factory = Preconditions.checkNotNull(factory);
        m_baseUrl = String.format(BASE_URL_FORMAT, SolrClientSslUtil.getProtocol(useHttps), host, port);
        m_username = username;
        m_password = password;
        m_useHttps = useHttps;
    }

    @Override
    public S getStatus()
    {
        try (SolrClient client = new SecureHttpSolrClient.Builder()
            .withUsername(m_username)
            .withPassword(m_password)
            .withSSL(m_useHttps)
            .withBaseSolrUrl(m_baseUrl)
            .build())
        {
            GenericSolrRequest request = new GenericSolrRequest(SolrRequest.METHOD.GET, SYSTEM_INFO_PATH,
                                                                new ModifiableSolrParams());
            boolean ok = Integer.valueOf(0).equals(client.request(request).findRecursive("responseHeader", "status"));
            return m_factory.createStatus(new SearchServerStatusContext(ok), null);
        }
        catch (Exception e)
        {
            return m_factory.createStatus(new SearchServerStatusContext(false), e);
        }
    }

    /**
     * Pings the core or collection the client is for; true when it answers with an OK status.
     */
    public static boolean ping(SolrClient solrClient) throws SolrServerException, IOException
    {
        return new SolrPing().process(solrClient).getStatus() == 0;
    }

    /**
     * HTTPS is used when the caller allows it and the SSL feature flag is on.
     */
    public static boolean isHttps(boolean allowed, Boolean sslFeatureFlag)
    {
        return SolrClientSslUtil.isHttps(allowed, sslFeatureFlag);
    }
}
