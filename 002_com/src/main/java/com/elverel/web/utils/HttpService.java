package com.elverel.web.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.springframework.stereotype.Component;

/**
 * Sends plain HTTP requests and hands back the status and body.
 */
@Component
public class HttpService {

    /** What a request got back. */
    public static class HttpResponse {
        public final int m_status;
        public final String m_body;

        public HttpResponse(int status, String body) {
            m_status = status;
            m_body = body;
        }
    }

    /**
     * Sends a GET request.
     *
     * @param url           the address
     * @param queryParams   added to the address, may be null
     * @param headers       request headers, may be null
     * @param username      with password, sent as basic authentication when not null
     * @param password      the password for username
     * @param timeoutMillis connect and read timeout
     */
    public HttpResponse get(String url, Map<String, String> queryParams, Map<String, String> headers,
                            String username, String password, int timeoutMillis) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(withQuery(url, queryParams)).openConnection();
        try {
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            connection.setInstanceFollowRedirects(true);
            if (headers != null) {
                headers.forEach(connection::setRequestProperty);
            }
            if (username != null) {
                String credentials = username + ":" + (password == null ? "" : password);
                connection.setRequestProperty("Authorization",
                        "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
            }
            int status = connection.getResponseCode();
            InputStream stream = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = "";
            if (stream != null) {
                try (InputStream in = stream) {
                    body = IOUtils.toString(in, StandardCharsets.UTF_8);
                }
            }
            return new HttpResponse(status, body);
        } finally {
            connection.disconnect();
        }
    }

    private static String withQuery(String url, Map<String, String> queryParams) throws UnsupportedEncodingException {
        if (queryParams == null || queryParams.isEmpty()) {
            return url;
        }
        StringBuilder result = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
        boolean first = true;
        for (Map.Entry<String, String> entry : queryParams.entrySet()) {
            if (!first) {
                result.append('&');
            }
            first = false;
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                  .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }
}
