/*
 * Wraps the content exploration HTTP API in methods that return CompletableFutures. Each public
 * call builds a URL under the base URL, serializes any body to JSON with the shared mapper, and
 * hands the request to send. send adds the fixed headers chosen at construction, runs the request
 * on the async client, turns a non-2xx answer into a ContentExplorationResponseException, and
 * otherwise parses the body with a reader chosen per call. Replica listing chains pages through
 * Paginator, fetching each next page with the token the previous one returned. Static helpers
 * build the URI that content is indexed under and its SHA-256 sync token.
 */
package com.vallalor.contentexploration.client;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.vallalor.contentexploration.client.apache.CompletableAsyncClient;
import com.vallalor.contentexploration.client.data.Browse;
import com.vallalor.contentexploration.client.data.BrowseResults;
import com.vallalor.contentexploration.client.data.ContentFields;
import com.vallalor.contentexploration.client.data.ContentResponse;
import com.vallalor.contentexploration.client.data.ContentType;
import com.vallalor.contentexploration.client.data.Paginator;
import com.vallalor.contentexploration.client.data.Replica;
import com.vallalor.contentexploration.client.exception.ClientError;
import com.vallalor.contentexploration.client.exception.ContentExplorationResponseException;
import com.vallalor.voltron.types.ISearchableContent;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * The client of the content exploration (search) service, over its HTTP API of JSON documents:
 * <ul>
 * <li>{@code POST /browse}: a {@link Browse} query, answered with {@link BrowseResults};</li>
 * <li>{@code PUT /contents?uri=..}: indexes a content item ({@code {"fields":{..},"owners":[..]}}),
 * answered with the {@link ContentResponse}; {@code POST /contents/batch} many at once, each with
 * its {@code uri};</li>
 * <li>{@code DELETE /contents?uri=..} and {@code POST /contents/delete} ({@code {"filter":..}}):
 * remove content;</li>
 * <li>{@code GET /replicas/{type}?limit=..&site=..&pageToken=..}: the {@link Replica}s of a type,
 * a page at a time ({@code {"items":[..],"nextPageToken":..}}); {@code POST /replicas/{type}/delete}
 * ({@code {"syncIds":[..]}}) removes some;</li>
 * <li>{@code GET /types/{type}}: the {@link ContentType}.</li>
 * </ul>
 * Paths are under the base path. Requests carry the user's session token ({@code X-Tableau-Auth})
 * or the service's request secret ({@code X-Request-Secret}), and the request trace headers. An
 * answer other than 2xx fails the future with {@link ContentExplorationResponseException}.
 */
public class ContentExplorationClient {

    static final String SESSION_TOKEN_HEADER = "X-Tableau-Auth";
    static final String REQUEST_SECRET_HEADER = "X-Request-Secret";
    private static final String CONTENT_URI_SCHEME = "tableau";

    /**
     * One mapper serves requests, responses and sync tokens: Java time values are written as ISO
     * text rather than numbers, and unknown response fields are ignored. Because sync tokens hash
     * this mapper's output, changing its settings can change existing tokens.
     */
    private static final ObjectMapper JSON = new ObjectMapper()
            .registerModule(new JavaTimeModule())
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    private final CompletableAsyncClient m_httpClient;
    private final String m_baseUrl;
    /**
     * Headers sent on every request, fixed at construction and kept in insertion order.
     */
    private final Map<String, String> m_headers;

    private ContentExplorationClient(Builder builder) {
        m_httpClient = Objects.requireNonNull(builder.m_httpClient, "httpClient");
        final String basePath = builder.m_basePath == null ? "" : builder.m_basePath;
        m_baseUrl = builder.m_scheme + "://" + builder.m_host + ":" + builder.m_port
                + (basePath.isEmpty() || basePath.startsWith("/") ? "" : "/") + basePath;
        m_headers = new LinkedHashMap<>();
        // Trace headers are copied first with null values dropped, so an auth header added below
        // with the same name would replace one of them.
        builder.m_requestTraceHeaders.forEach((name, value) -> {
            if (value != null) {
                m_headers.put(name, value);
            }
        });
        // At most one credential is sent: the session token wins when both are set, and with
        // neither set no auth header is added.
        if (builder.m_sessionToken != null) {
            m_headers.put(SESSION_TOKEN_HEADER, builder.m_sessionToken);
        } else if (builder.m_requestSecret != null) {
            m_headers.put(REQUEST_SECRET_HEADER, builder.m_requestSecret);
        }
    }

    /** The URI content is indexed under: {@code tableau://<site luid>/<content type>/<luid>}. */
    public static URI buildContentURIFromTri(String siteLuid, String contentType, String luid) throws URISyntaxException {
        // The site luid becomes the URI host, so it must parse as a host name or
        // URISyntaxException is thrown; illegal characters in the type or luid are quoted by the
        // constructor.
        return new URI(CONTENT_URI_SCHEME, siteLuid, "/" + contentType + "/" + luid, null);
    }

    /**
     * The sync token of content: a digest (SHA-256, in hex) of its indexed fields other than the
     * token, so that it changes exactly when one of them does.
     */
    public static String generateSyncToken(ISearchableContent content) {
        try {
            final byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(JSON.writeValueAsBytes(ContentFields.of(content, false)));
            final StringBuilder hex = new StringBuilder();
            // Each byte becomes two lowercase hex digits (byte -1 gives "ff", byte 10 gives "0a"),
            // so a token is always 64 characters.
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | JsonProcessingException e) {
            // Neither failure is expected at runtime, so both surface as an unchecked exception
            // that names the content.
            throw new IllegalStateException("Cannot make the sync token of " + content.getContentType() + " " + content.getId(), e);
        }
    }

    public CompletableFuture<BrowseResults> browse(Browse browse) {
        // An error answer fails the returned future; only serializing the query can throw directly
        // from this call.
        return send(withBody(new HttpPost(url("/browse")), browse), body -> read(body, BrowseResults.class));
    }

    public CompletableFuture<ContentResponse> upsertContent(URI contentUri, ISearchableContent content, Set<Long> owners) {
        return upsertContent(contentUri, content, owners, null);
    }

    /** Indexes the content, with the given fields added to its own. */
    public CompletableFuture<ContentResponse> upsertContent(URI contentUri, ISearchableContent content, Set<Long> owners,
                                                            Map<String, Object> additionalFields) {
        // With a null uri the document carries no uri field, because the content URI travels in
        // the query string instead. Additional fields are merged over the content's own fields, so
        // a key with the same name replaces the original.
        final Map<String, Object> document = document(null, content, owners, additionalFields);
        return send(withBody(new HttpPut(url("/contents?uri=" + encode(contentUri.toString()))), document),
                body -> read(body, ContentResponse.class));
    }

    public CompletableFuture<List<ContentResponse>> upsertContentBatch(List<UpsertContentData> contents) {
        final List<Map<String, Object>> documents = new ArrayList<>();
        for (UpsertContentData data : contents) {
            // Each batch document carries its own uri and no additional fields.
            documents.add(document(data.contentUri, data.content, data.owners, null));
        }
        return send(withBody(new HttpPost(url("/contents/batch")), documents),
                body -> read(body, new TypeReference<List<ContentResponse>>() { }));
    }

    public CompletableFuture<Void> deleteContent(URI contentUri) {
        // The answer body is ignored, and the future completes with null on success.
        return send(new HttpDelete(url("/contents?uri=" + encode(contentUri.toString()))), body -> null);
    }

    public CompletableFuture<Void> deleteContentByFilter(ContentFilter filter) {
        final Map<String, Object> request = new HashMap<>();
        request.put("filter", filter.toExpression());
        return send(withBody(new HttpPost(url("/contents/delete")), request), body -> null);
    }

    public CompletableFuture<Void> deleteReplicas(String contentType, List<Long> syncIds) {
        final Map<String, Object> request = new HashMap<>();
        request.put("syncIds", syncIds);
        // The content type is URL-encoded as a path segment, and the sync ids go in the JSON body.
        return send(withBody(new HttpPost(url("/replicas/" + encode(contentType) + "/delete")), request), body -> null);
    }

    /** The replicas of the content type, of all sites. */
    public CompletableFuture<Paginator<Replica>> getReplicas(String contentType, int pageSize) {
        return getReplicas(contentType, null, pageSize);
    }

    /** The replicas of the content type of the site (all sites if the site is null). */
    public CompletableFuture<Paginator<Replica>> getReplicas(String contentType, String siteLuid, int pageSize) {
        return getReplicaPage(contentType, siteLuid, pageSize, null);
    }

    public CompletableFuture<ContentType> getContentType(String contentType) {
        return send(new HttpGet(url("/types/" + encode(contentType))), body -> read(body, ContentType.class));
    }

    private CompletableFuture<Paginator<Replica>> getReplicaPage(String contentType, String siteLuid, int pageSize,
                                                                 String pageToken) {
        // Worked example: type workbook, no site and page size 50 give /replicas/workbook?limit=50
        // for the first page; later pages add &pageToken= with the encoded token.
        final StringBuilder path = new StringBuilder("/replicas/").append(encode(contentType)).append("?limit=").append(pageSize);
        if (siteLuid != null) {
            path.append("&site=").append(encode(siteLuid));
        }
        if (pageToken != null) {
            path.append("&pageToken=").append(encode(pageToken));
        }
        return send(new HttpGet(url(path.toString())), body -> {
            final JsonNode page = read(body, JsonNode.class);
            final List<Replica> items = JSON.convertValue(page.path("items"), new TypeReference<List<Replica>>() { });
            final JsonNode next = page.get("nextPageToken");
            // A missing, null or empty nextPageToken all mean this is the last page.
            final String nextToken = next == null || next.isNull() || next.asText().isEmpty() ? null : next.asText();
            // The loader ignores the argument it is given and fetches the next page with the
            // captured token, blocking on get().
            return new Paginator<>(items, nextToken != null, current -> {
                try {
                    return getReplicaPage(contentType, siteLuid, pageSize, nextToken).get();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag before giving up, so the calling thread can
                    // still see the interrupt.
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException("Interrupted while fetching replicas", e);
                } catch (ExecutionException e) {
                    // The ExecutionException is unwrapped, so the service's own exception becomes
                    // the cause of the CompletionException.
                    throw new CompletionException(e.getCause());
                }
            });
        });
    }

    private static Map<String, Object> document(String uri, ISearchableContent content, Set<Long> owners,
                                                Map<String, Object> additionalFields) {
        // The fields are copied into a new map, so the additional fields are added without
        // touching the map that ContentFields.of returned.
        final Map<String, Object> fields = new LinkedHashMap<>(ContentFields.of(content));
        if (additionalFields != null) {
            fields.putAll(additionalFields);
        }
        final Map<String, Object> document = new LinkedHashMap<>();
        if (uri != null) {
            document.put("uri", uri);
        }
        document.put("fields", fields);
        // Owners are sent as a JSON array, which is empty when no owners are given; the set's
        // iteration order decides the array's order.
        document.put("owners", owners == null ? new ArrayList<>() : new ArrayList<>(owners));
        return document;
    }

    private String url(String path) {
        return m_baseUrl + path;
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /**
     * Every caller passes a POST or PUT, which this cast needs; a GET or DELETE request would
     * throw ClassCastException here.
     */
    private static HttpRequestBase withBody(HttpRequestBase request, Object body) {
        try {
            ((org.apache.http.client.methods.HttpEntityEnclosingRequestBase) request).setEntity(
                    new StringEntity(JSON.writeValueAsString(body), org.apache.http.entity.ContentType.APPLICATION_JSON));
            return request;
        } catch (JsonProcessingException e) {
            // Serialization errors surface synchronously, before any request is sent.
            throw new IllegalArgumentException("Cannot write the request to " + request.getURI(), e);
        }
    }

    private <T> CompletableFuture<T> send(HttpRequestBase request, Function<String, T> reader) {
        // setHeader replaces any existing value, and Accept is set after the fixed headers, so it
        // overrides an Accept among them.
        m_headers.forEach(request::setHeader);
        request.setHeader("Accept", "application/json");
        // The status check and parsing run inside thenApply, so any exception thrown there fails
        // the returned future, wrapped in a CompletionException.
        return m_httpClient.execute(request).thenApply(response -> {
            final String body = body(response);
            final int status = response.getStatusLine().getStatusCode();
            if (status < 200 || status >= 300) {
                // Any status outside 200–299 fails, not only 4xx and 5xx.
                throw error(status, body, request);
            }
            return reader.apply(body);
        });
    }

    private static String body(HttpResponse response) {
        try {
            // A response without an entity reads as the empty string; otherwise the entity's
            // declared charset is used, with UTF-8 when none is declared.
            return response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // The IOException is wrapped unchecked so that it can be thrown from inside the
            // thenApply stage.
            throw new CompletionException(e);
        }
    }

    /**
     * The service's own error name and message are preferred, from a JSON body such as
     * {"error":"NOT_FOUND","message":"m"}. When the body is not JSON or the name is not a
     * ClientError constant, the status decides instead.
     */
    private static ContentExplorationResponseException error(int status, String body, HttpRequestBase request) {
        ClientError error;
        String message = body;
        try {
            final JsonNode node = JSON.readTree(body);
            error = ClientError.valueOf(node.path("error").asText());
            // This only runs after valueOf succeeds; with a valid error name but no message,
            // asText(body) still falls back to the whole body.
            message = node.path("message").asText(body);
        } catch (IOException | IllegalArgumentException e) {
            // Example: status 409 with body {"message":"busy"} has no error field, so valueOf("")
            // throws, the error becomes CONFLICT, and the message stays the full body.
            error = status == 401 || status == 403 ? ClientError.NOT_AUTHORIZED
                    : status == 404 ? ClientError.NOT_FOUND
                    : status == 409 ? ClientError.CONFLICT
                    : status >= 500 ? ClientError.SERVER_ERROR : ClientError.BAD_REQUEST;
        }
        // Only the URI path goes into the message, not the query string.
        return new ContentExplorationResponseException(status, error,
                request.getMethod() + " " + request.getURI().getPath() + " failed with " + status + ": " + message);
    }

    /**
     * Parse failures, including an empty body, are wrapped unchecked so that they fail the future
     * from inside a stage.
     */
    private static <T> T read(String body, Class<T> type) {
        try {
            return JSON.readValue(body, type);
        } catch (IOException e) {
            throw new CompletionException(e);
        }
    }

    private static <T> T read(String body, TypeReference<T> type) {
        try {
            return JSON.readValue(body, type);
        } catch (IOException e) {
            throw new CompletionException(e);
        }
    }

    /** Builds a client; the HTTP client, scheme, host and port are required. */
    public static class Builder {
        private CompletableAsyncClient m_httpClient;
        /**
         * The scheme defaults to http; the port stays 0 until set, and build itself checks only
         * the host.
         */
        private String m_scheme = "http";
        private String m_host;
        private int m_port;
        private String m_basePath = "";
        private Map<String, String> m_requestTraceHeaders = new HashMap<>();
        private String m_sessionToken;
        private String m_requestSecret;

        public Builder withHttpClient(CompletableAsyncClient httpClient) {
            m_httpClient = httpClient;
            return this;
        }

        public Builder withScheme(String scheme) {
            m_scheme = scheme;
            return this;
        }

        public Builder withHost(String host) {
            m_host = host;
            return this;
        }

        public Builder withPort(int port) {
            m_port = port;
            return this;
        }

        public Builder withBasePath(String basePath) {
            m_basePath = basePath;
            return this;
        }

        public Builder withRequestTraceHeaders(Map<String, String> requestTraceHeaders) {
            // The map is copied on set, so later changes to the caller's map do not reach the
            // client, and a null map means no trace headers.
            m_requestTraceHeaders = requestTraceHeaders == null ? new HashMap<>() : new HashMap<>(requestTraceHeaders);
            return this;
        }

        /** Requests are made as the user of the session. */
        public Builder withSessionToken(String sessionToken) {
            m_sessionToken = sessionToken;
            return this;
        }

        /** Requests are made as the service, with the shared request secret. */
        public Builder withRequestSecret(String requestSecret) {
            // Setting both credentials is allowed; the session token is then the one sent.
            m_requestSecret = requestSecret;
            return this;
        }

        public ContentExplorationClient build() {
            // A missing host fails here with NullPointerException, and a missing HTTP client fails
            // the same way in the constructor.
            Objects.requireNonNull(m_host, "host");
            return new ContentExplorationClient(this);
        }
    }
}
