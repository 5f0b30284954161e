package com.vallalor.cometa.contentMetadata.client;

import java.net.http.HttpClient;

/**
 * Makes the clients of the content draft metadata service, over one shared HTTP client.
 */
public class ApiClientFactory {

    private final ClientConfig m_config;
    private final HttpClient m_httpClient;

    public ApiClientFactory(ClientConfig config) {
        m_config = config;
        m_httpClient = HttpClient.newBuilder().connectTimeout(config.getTimeout()).build();
    }

    public ApiClient createClient(String userLuid, String siteLuid, String sessionToken) {
        return new ApiClient(m_httpClient, m_config, userLuid, siteLuid, sessionToken);
    }
}
