package com.vallalor.cometa.contentMetadata.client;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * Sends requests to the content draft metadata service as one user of one site: each request
 * carries the user's and the site's luid and the user's session token.
 */
public class ApiClient {

    static final String USER_LUID_HEADER = "X-User-Luid";
    static final String SITE_LUID_HEADER = "X-Site-Luid";
    static final String SESSION_TOKEN_HEADER = "X-Session-Token";

    private final HttpClient m_httpClient;
    private final ClientConfig m_config;
    private final String m_userLuid;
    private final String m_siteLuid;
    private final String m_sessionToken;

    ApiClient(HttpClient httpClient, ClientConfig config, String userLuid, String siteLuid, String sessionToken) {
        m_httpClient = httpClient;
        m_config = config;
        m_userLuid = userLuid;
        m_siteLuid = siteLuid;
        m_sessionToken = sessionToken;
    }

    /**
     * Sends a request with the given method to the path (relative to the base URL) and returns the
     * status code; a status of 400 or above fails with {@link ApiException}.
     */
    int send(String method, String path) throws ApiException {
        final HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(m_config.getBasePath() + path))
                .timeout(m_config.getTimeout())
                .method(method, HttpRequest.BodyPublishers.noBody())
                .header(USER_LUID_HEADER, m_userLuid)
                .header(SITE_LUID_HEADER, m_siteLuid);
        if (m_sessionToken != null) {
            request.header(SESSION_TOKEN_HEADER, m_sessionToken);
        }
        if (m_config.getUserAgent() != null) {
            request.header("User-Agent", m_config.getUserAgent());
        }
        final HttpResponse<String> response;
        try {
            response = m_httpClient.send(request.build(), HttpResponse.BodyHandlers.ofString());
        } catch (IOException e) {
            throw new ApiException(0, "Request " + method + " " + path + " failed: " + e.getMessage(), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ApiException(0, "Request " + method + " " + path + " was interrupted", e);
        }
        if (response.statusCode() >= 400) {
            throw new ApiException(response.statusCode(), "Request " + method + " " + path + " failed with status "
                    + response.statusCode() + ": " + response.body(), null);
        }
        return response.statusCode();
    }
}
