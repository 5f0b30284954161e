package com.elverel.tim.client;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends the requests of the template service's API classes: GET requests under the base path,
 * whose 2xx answers are read as JSON or saved as a file; any other answer, and any failure to reach
 * the service, is an {@link ApiException}. Uses the same HTTP library (OkHttp) as the gallery client
 * of the workbook templates.
 */
public class ApiClient {

    private String m_basePath = "http://localhost";
    private OkHttpClient m_httpClient = new OkHttpClient();
    private final ObjectMapper m_objectMapper =
        new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public String getBasePath() {
        return m_basePath;
    }

    public ApiClient setBasePath(String basePath) {
        m_basePath = basePath;
        return this;
    }

    /**
     * @param connectionTimeout connect timeout in milliseconds; 0 means no timeout
     */
    public ApiClient setConnectTimeout(int connectionTimeout) {
        m_httpClient = m_httpClient.newBuilder().connectTimeout(connectionTimeout, TimeUnit.MILLISECONDS).build();
        return this;
    }

    /**
     * GETs the path (below the base path; its segments already percent-encoded) and reads the answer's
     * JSON body as the given type.
     */
    public <T> T getJson(String path, List<Pair> queryParams, Map<String, String> headerParams,
                         TypeReference<T> returnType) throws ApiException {
        Request request = buildGetRequest(path, queryParams, headerParams, "application/json");
        try (Response response = execute(request)) {
            ResponseBody body = response.body();
            if (body == null || body.contentLength() == 0) {
                return null;
            }
            return m_objectMapper.readValue(body.byteStream(), returnType);
        } catch (IOException e) {
            throw new ApiException("Cannot read the answer of " + request.url() + ": " + e.getMessage(), e,
                0);
        }
    }

    /**
     * GETs the path (below the base path) and saves the answer's body in a new temporary file with
     * the given suffix, which the caller owns and must delete.
     */
    public File downloadFile(String path, List<Pair> queryParams, Map<String, String> headerParams,
                             String fileSuffix) throws ApiException {
        Request request = buildGetRequest(path, queryParams, headerParams, "application/octet-stream");
        File file = null;
        try (Response response = execute(request)) {
            file = File.createTempFile("template-", fileSuffix);
            ResponseBody body = response.body();
            if (body != null) {
                try (InputStream in = body.byteStream()) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            return file;
        } catch (IOException e) {
            if (file != null) {
                file.delete();
            }
            throw new ApiException("Cannot save the answer of " + request.url() + ": " + e.getMessage(), e, 0);
        }
    }

    private Request buildGetRequest(String path, List<Pair> queryParams, Map<String, String> headerParams,
                                    String accept) throws ApiException {
        HttpUrl base = HttpUrl.parse(m_basePath);
        if (base == null) {
            throw new ApiException(0, "Invalid base path: " + m_basePath);
        }
        HttpUrl.Builder url = base.newBuilder().addEncodedPathSegments(path.startsWith("/") ? path.substring(1) : path);
        for (Pair param : queryParams) {
            if (!param.getValue().isEmpty()) {
                url.addQueryParameter(param.getName(), param.getValue());
            }
        }
        Request.Builder request = new Request.Builder().url(url.build()).header("Accept", accept).get();
        for (Map.Entry<String, String> header : headerParams.entrySet()) {
            if (header.getValue() != null) {
                request.header(header.getKey(), header.getValue());
            }
        }
        return request.build();
    }

    private Response execute(Request request) throws ApiException {
        Response response;
        try {
            response = m_httpClient.newCall(request).execute();
        } catch (IOException e) {
            throw new ApiException("Request to " + request.url() + " failed: " + e.getMessage(), e, 0);
        }
        if (!response.isSuccessful()) {
            String message = "Request to " + request.url() + " failed with status " + response.code();
            try {
                ResponseBody body = response.body();
                if (body != null) {
                    message += ": " + body.string();
                }
            } catch (IOException ignored) {
                // the status alone says what failed
            } finally {
                response.close();
            }
            throw new ApiException(response.code(), message);
        }
        return response;
    }
}
