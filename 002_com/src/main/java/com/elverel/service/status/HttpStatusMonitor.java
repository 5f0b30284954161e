/*
 * Probes a URL with one GET, bounded by the configured timeout, and lets the factory judge the
 * response. The body is drained after the factory returns, and the connection is released on every
 * path, so repeated probes do not keep holding the shared client's connections.
 */
package com.elverel.service.status;

import com.google.common.base.Preconditions;

import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Judges a service by a GET of a URL: any response is handed to the factory, whatever its code; a
 * failure to get one is handed over as the exception.
 */
public class HttpStatusMonitor<S> implements IStatusMonitor<S>
{
    private final IStatusFactory<HttpStatusContext, S> m_factory;
    private final URL m_url;
    private final int m_timeoutMs;
    private final HttpClient m_httpClient;

    public HttpStatusMonitor(IStatusFactory<HttpStatusContext, S> factory, URL url, int timeoutMs, HttpClient httpClient)
    {
        m_factory = Preconditions.checkNotNull(factory);
        m_url = Preconditions.checkNotNull(url);
        m_timeoutMs = timeoutMs;
        m_httpClient = Preconditions.checkNotNull(httpClient);
    }

    @Override
    public S getStatus()
    {
        HttpGet request = new HttpGet(m_url.toString());
        // One value bounds three separate waits: connecting, leasing a connection from the
        // client's pool, and inactivity between packets. For example, 5000 caps each at 5 seconds,
        // not the whole request.
        request.setConfig(RequestConfig.custom()
            .setConnectTimeout(m_timeoutMs)
            .setConnectionRequestTimeout(m_timeoutMs)
            .setSocketTimeout(m_timeoutMs)
            .build());
        try
        {
            HttpResponse response = m_httpClient.execute(request);
            try
            {
                return m_factory.createStatus(new HttpStatusContext(response), null);
            }
            finally
            {
                // This runs only after the factory, so the factory can still read the entity;
                // consuming it lets the connection be reused.
                EntityUtils.consumeQuietly(response.getEntity());
            }
        }
        catch (Exception e)
        {
            return m_factory.createStatus(new HttpStatusContext(null), e);
        }
        finally
        {
            request.releaseConnection();
        }
    }
}
