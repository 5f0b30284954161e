/*
 * Builds the HTTP plumbing for the site SAML service and is active only when the app configuration
 * key wgserver.site_saml.enabled is set. One pooled Apache HttpClient is wrapped in a request
 * factory whose pool limits and timeouts come from app configuration, with built-in defaults. The
 * configuration, user and OIDC clients all receive that same factory by bean name, together with
 * the service base URL read from configuration.
 */
package com.elverel.domain.site;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.sitesaml.client.OIDCConfigurationClient;
import com.elverel.sitesaml.client.SiteConfigurationClient;
import com.elverel.sitesaml.client.UserConfigurationClient;

import javax.net.ssl.SSLContext;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;

@Configuration
@ConditionalOnAppConfiguration(key = "wgserver.site_saml.enabled")
public class SiteSAMLBeans {
    /**
     * Bean name that ties the three client beans to the shared factory through their qualifiers.
     */
    private static final String REQUEST_FACTORY_BEAN = "siteSAMLRequestFactory";

    /**
     * Defaults in milliseconds, used only when timeouts are on and the matching key is absent.
     */
    private static final int DEFAULT_CONNECTION_REQUEST_TIMEOUT_MS = 4000;
    private static final int DEFAULT_CONNECT_TIMEOUT_MS = 2500;
    private static final int DEFAULT_READ_TIMEOUT_MS = 5000;
    /**
     * Total pool size when no max_size key is set; it is also the fallback for the per-route
     * limit.
     */
    private static final int DEFAULT_CONNECTION_POOL_MAX_SIZE = 20;

    /**
     * Optional, so the field stays null when the context has no SSLContext bean.
     */
    @Autowired(required = false)
    private SSLContext m_sslContext;

    @Autowired
    private IAppConfig m_app;

    @Bean(name = REQUEST_FACTORY_BEAN)
    public ClientHttpRequestFactory siteSAMLRequestFactory() {
        // Connection pool limits for the shared http client
        int httpConnPoolLimit = m_app.getProperty("wgserver.site_saml.httpclient.connpool.max_size", Integer.class)
                .orElse(DEFAULT_CONNECTION_POOL_MAX_SIZE);
        // The per-route limit falls back to the total pool limit, so with neither key set both are
        // 20 and a single route may use the whole pool.
        int perRouteConnLimit = m_app.getProperty("wgserver.site_saml.httpclient.connpool.max_per_route", Integer.class)
                .orElse(httpConnPoolLimit);

        HttpClient httpClient = HttpClients.custom()
                .setSSLContext(m_sslContext)
                .setMaxConnTotal(httpConnPoolLimit)
                .setMaxConnPerRoute(perRouteConnLimit)
                .build();
        HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory(httpClient);

        // Timeouts are applied unless use_timeouts is set to false; when it is false, none of the
        // three setters below is called.
        if (m_app.getProperty("wgserver.site_saml.httpclient.use_timeouts", Boolean.class).orElse(true)) {
            int connectionRequestTimeout = m_app.getProperty("wgserver.site_saml.httpclient.connectionrequesttimeout_ms", Integer.class)
                    .orElse(DEFAULT_CONNECTION_REQUEST_TIMEOUT_MS);
            int connectTimeout = m_app.getProperty("wgserver.site_saml.httpclient.connecttimeout_ms", Integer.class)
                    .orElse(DEFAULT_CONNECT_TIMEOUT_MS);
            int readTimeout = m_app.getProperty("wgserver.site_saml.httpclient.readtimeout_ms", Integer.class)
                    .orElse(DEFAULT_READ_TIMEOUT_MS);

            // With no timeout keys set, this gives 4000 ms to obtain a pooled connection, 2500 ms
            // to connect and 5000 ms to read.
            requestFactory.setConnectionRequestTimeout(connectionRequestTimeout);
            requestFactory.setConnectTimeout(connectTimeout);
            requestFactory.setReadTimeout(readTimeout);
        }
        return requestFactory;
    }

    @Bean
    public SiteConfigurationClient siteConfigurationClient(@Qualifier(REQUEST_FACTORY_BEAN) ClientHttpRequestFactory requestFactory) {
        return new SiteConfigurationClient(getSiteSAMLServiceBaseUrl(), requestFactory);
    }

    @Bean
    public UserConfigurationClient userConfigurationClient(@Qualifier(REQUEST_FACTORY_BEAN) ClientHttpRequestFactory requestFactory) {
        return new UserConfigurationClient(getSiteSAMLServiceBaseUrl(), requestFactory);
    }

    @Bean
    public OIDCConfigurationClient oidcConfigurationClient(@Qualifier(REQUEST_FACTORY_BEAN) ClientHttpRequestFactory requestFactory) {
        return new OIDCConfigurationClient(getSiteSAMLServiceBaseUrl(), requestFactory);
    }

    private String getSiteSAMLServiceBaseUrl() {
        // Read again for each client bean, so all three use the base URL configured under this
        // key.
        return m_app.getString("wgserver.site_saml.api_base_url");
    }
}
