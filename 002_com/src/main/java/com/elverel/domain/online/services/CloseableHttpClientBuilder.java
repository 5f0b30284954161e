package com.elverel.domain.online.services;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public class CloseableHttpClientBuilder {

    /**
     * @param maxConnections
     *            Number of maximum connections
     * @param connectionTimeoutMs
     *            connection timeout in milliseconds
     * @param socketTimeoutMs
     *            socket timeout in milliseconds
     */
    public static CloseableHttpClient createHttpClient(int maxConnections, int connectionTimeoutMs,
            int socketTimeoutMs) {
        PoolingHttpClientConnectionManager httpClientConnectionManager = new PoolingHttpClientConnectionManager();
        // This sets the total across all routes and the per-route limit to the same value.
        httpClientConnectionManager.setMaxTotal(maxConnections);
        httpClientConnectionManager.setDefaultMaxPerRoute(maxConnections);
        // In HttpClient, a timeout of 0 means wait without limit.
        RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(connectionTimeoutMs)
                .setSocketTimeout(socketTimeoutMs).build();
        return HttpClientBuilder.create().setConnectionManager(httpClientConnectionManager)
                .setDefaultRequestConfig(requestConfig).build();
    }

    /**
     * @param maxConnections
     *            Number of maximum connections
     * @param timeoutMs
     *            connection and socket timeout
     */
    public static CloseableHttpClient createHttpClient(int maxConnections, int timeoutMs) {
        // One value serves both timeouts, e.g. 5000 gives a 5 s connect and a 5 s read timeout.
        return createHttpClient(maxConnections, timeoutMs, timeoutMs);
    }
}
