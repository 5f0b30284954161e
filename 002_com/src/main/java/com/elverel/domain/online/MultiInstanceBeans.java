/*
 * Registers the multi-instance data client bean when the app configuration sets
 * wgserver.sitelookup to external, and marks it primary over other beans of the same type. The
 * client is built from a configured URL and a Spring request factory that wraps an Apache
 * HttpClient. The pool sizes and timeouts come from app settings, and each falls back to the
 * constants below when its key is absent.
 */
package com.elverel.domain.online;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.multiinstance.data.client.IMultiInstanceDataClient;
import com.elverel.multiinstance.data.client.MultiInstanceDataClient;

import javax.net.ssl.SSLContext;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;

@Primary
@ConditionalOnAppConfiguration(key = "wgserver.sitelookup", value = "external")
@Configuration
public class MultiInstanceBeans
{
    private static final int DEFAULT_CONNECTION_REQUEST_TIMEOUT_MS = 4000;
    private static final int DEFAULT_CONNECT_TIMEOUT_MS = 2500;
    private static final int DEFAULT_READ_TIMEOUT_MS = 5000;
    private static final int DEFAULT_CONNECTION_POOL_MAX_SIZE = 20;

    /**
     * Optional: when no SSLContext bean exists, the field stays null and that null is passed to
     * the HttpClient builder.
     */
    @Autowired(required=false)
    private SSLContext m_sslContext;

    @Autowired
    private IAppConfig m_app;

    @Bean
    IMultiInstanceDataClient multiInstanceDataClient()
    {
        String midsUrl = m_app.getString("saas.multiinstance.url");

        int httpConnPoolLimit = m_app.getProperty("saas.multiinstance.httpclient.connpool.max_size", Integer.class)
                .orElse(DEFAULT_CONNECTION_POOL_MAX_SIZE);
        // The per-route limit defaults to the total pool limit, so with max_size set to 50 and
        // max_per_route unset, a single host may use all 50 connections.
        int perRouteConnLimit = m_app.getProperty("saas.multiinstance.httpclient.connpool.max_per_route", Integer.class)
                .orElse(httpConnPoolLimit);

        HttpClient httpClient = HttpClients.custom()
                .setSSLContext(m_sslContext)
                .setMaxConnTotal(httpConnPoolLimit)
                .setMaxConnPerRoute(perRouteConnLimit)
                .build();

        HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory(httpClient);

        // Timeouts are applied unless use_timeouts is explicitly false; in that case none of the
        // three timeout keys are read and the request factory keeps its own defaults.
        boolean useTimeouts = m_app.getProperty("saas.multiinstance.httpclient.use_timeouts", Boolean.class)
                .orElse(true);
        if (useTimeouts)
        {
            int connectionRequestTimeout = m_app.getProperty("saas.multiinstance.httpclient.connectionrequesttimeout_ms", Integer.class)
                    .orElse(DEFAULT_CONNECTION_REQUEST_TIMEOUT_MS);
            int connectTimeout = m_app.getProperty("saas.multiinstance.httpclient.connecttimeout_ms", Integer.class)
                    .orElse(DEFAULT_CONNECT_TIMEOUT_MS);
            int readTimeout = m_app.getProperty("saas.multiinstance.httpclient.readtimeout_ms", Integer.class)
                    .orElse(DEFAULT_READ_TIMEOUT_MS);

            requestFactory.setConnectionRequestTimeout(connectionRequestTimeout);
            requestFactory.setConnectTimeout(connectTimeout);
            requestFactory.setReadTimeout(readTimeout);
        }

        return new MultiInstanceDataClient(midsUrl, requestFactory);
    }
}
