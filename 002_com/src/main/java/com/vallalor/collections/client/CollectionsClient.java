/*
 * Builds HTTP requests to the collections service and turns their JSON answers into typed futures.
 * The constructor fixes the base URL and the header set once from the Builder. Each public method
 * assembles a query map or a JSON body and passes the request to send, together with a reader for
 * the answer body. send adds the stored headers, runs the request on the asynchronous client and,
 * in the future's continuation, reads the body, fails on any status outside 200 to 299, and then
 * applies the reader. The query maps built here are LinkedHashMaps, so parameters appear in the
 * URL in the order they were put.
 */
package com.vallalor.collections.client;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.collections.client.apache.CompletableAsyncClient;
import com.vallalor.collections.client.data.Collection;
import com.vallalor.collections.client.data.Favorite;
import com.vallalor.collections.client.data.FavoriteOrdering;
import com.vallalor.collections.client.data.FieldValue;
import com.vallalor.collections.client.data.Original;
import com.vallalor.collections.client.data.Page;
import com.vallalor.collections.client.data.UseableType;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * The client of the collections service, over its HTTP API of JSON documents. Collections:
 * <ul>
 * <li>{@code GET /collections?ids=..|luids=..|ownerIds=..[&fromSource=true]} and
 * {@code GET /collections?startId=..&limit=..}: a {@link Page} of {@link Collection}s;</li>
 * <li>{@code GET /collections/ids?luids=..}: their ids; {@code GET /collections/count} (of the
 * site) and {@code GET /collections/count?allSites=true}: a number;</li>
 * <li>{@code GET /collections/owners?filter=..&search=..}: {@link FieldValue}s of owner ids;</li>
 * <li>{@code GET /collections/sync?offset=..&limit=..}: a page of {@link Original}s;
 * {@code GET /collections/sync/version}: the version of the searchable form of collections;</li>
 * <li>{@code POST /collections/reindex} ({@code {"siteId":..,"siteLuid":..}} or
 * {@code {"ids":[..],"siteLuids":{..}}}): the number reindexed;</li>
 * <li>{@code POST /collections/transfer} ({@code {"oldUserId":..,"newUserId":..,"siteId":..,"siteLuid":..}}):
 * gives one user's collections to another.</li>
 * </ul>
 * Favorites:
 * <ul>
 * <li>{@code GET /favorites?..} with the filters, paging and sort: a page of {@link Favorite}s;</li>
 * <li>{@code GET /favorites/counts?contentType=..&limit=..|contentIds=..}: counts by content id;</li>
 * <li>{@code POST /favorites} (a favorite), {@code DELETE /favorites?siteId=..&userId=..&contentType=..&contentId=..},
 * {@code DELETE /favorites?userId=..}, {@code PUT /favorites/order} (the moves) and
 * {@code PUT /favorites/name} ({@code {"contentType":..,"contentId":..,"name":..}}).</li>
 * </ul>
 * Paths are under the base path. Requests carry the user's session token ({@code X-Tableau-Auth}),
 * or the service's request secret ({@code X-Request-Secret}) with the site and user acted for
 * ({@code X-Site-Id}, {@code X-User-Id}), and the request trace headers. An answer other than 2xx
 * fails the future with {@link CollectionsResponseException}.
 */
public class CollectionsClient {

    /**
     * Names of the fixed headers that the constructor may add to every request.
     */
    static final String SESSION_TOKEN_HEADER = "X-Tableau-Auth";
    static final String REQUEST_SECRET_HEADER = "X-Request-Secret";
    static final String SITE_ID_HEADER = "X-Site-Id";
    static final String USER_ID_HEADER = "X-User-Id";

    /**
     * Shared by all instances; because unknown properties are ignored, an answer carrying fields
     * the data classes lack is still read.
     */
    private static final ObjectMapper JSON = new ObjectMapper()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    private final CompletableAsyncClient m_httpClient;
    private final String m_baseUrl;
    private final Map<String, String> m_headers;

    private CollectionsClient(Builder builder) {
        m_httpClient = Objects.requireNonNull(builder.m_httpClient, "httpClient");
        final String basePath = builder.m_basePath == null ? "" : builder.m_basePath;
        m_baseUrl = builder.m_scheme + "://" + builder.m_host + ":" + builder.m_port
                + (basePath.isEmpty() || basePath.startsWith("/") ? "" : "/") + basePath;
        m_headers = new LinkedHashMap<>();
        // Trace headers go in first, and any with a null value are skipped, so send never sets a
        // null header value. A trace header with the same name as a fixed header below takes that
        // header's value but keeps its earlier place in the order.
        builder.m_requestTraceHeaders.forEach((name, value) -> {
            if (value != null) {
                m_headers.put(name, value);
            }
        });
        // The session token wins: when both a token and a request secret are given, only the token
        // is sent.
        if (builder.m_sessionToken != null) {
            m_headers.put(SESSION_TOKEN_HEADER, builder.m_sessionToken);
        } else if (builder.m_requestSecret != null) {
            m_headers.put(REQUEST_SECRET_HEADER, builder.m_requestSecret);
        }
        // The site and user ids are added whichever credential is used, and each only when it is
        // set.
        if (builder.m_siteId != null) {
            m_headers.put(SITE_ID_HEADER, builder.m_siteId);
        }
        if (builder.m_userId != null) {
            m_headers.put(USER_ID_HEADER, builder.m_userId);
        }
    }

    // Collections

    public CompletableFuture<Page<Collection>> getCollectionsByIds(List<String> ids) {
        // The ids are joined by commas, and encode then escapes each comma: ["1","2"] becomes
        // ids=1%2C2. An empty list gives ids= with no value.
        return getCollections(query("ids", String.join(",", ids)));
    }

    /** The collections of the given ids as their source of truth has them, not a cached copy. */
    public CompletableFuture<Page<Collection>> getCollectionsByIdsFromSource(List<String> ids) {
        // query returns a mutable map, so a second parameter can be added; fromSource=true follows
        // ids in the URL.
        final Map<String, String> query = query("ids", String.join(",", ids));
        query.put("fromSource", "true");
        return getCollections(query);
    }

    public CompletableFuture<Page<Collection>> getCollectionsByLuids(List<String> luids) {
        return getCollections(query("luids", String.join(",", luids)));
    }

    public CompletableFuture<Page<Collection>> getCollectionsByOwnerIds(List<String> ownerIds) {
        return getCollections(query("ownerIds", String.join(",", ownerIds)));
    }

    /** The collections of the site from the given id on, in id order. */
    public CompletableFuture<Page<Collection>> findIdsBySitePaged(int startId, int maxSize) {
        // Gives a URL such as /collections?startId=100&limit=50, since the map keeps insertion
        // order.
        final Map<String, String> query = query("startId", Integer.toString(startId));
        query.put("limit", Integer.toString(maxSize));
        return getCollections(query);
    }

    public CompletableFuture<List<Integer>> getCollectionIdsByLuids(List<String> luids) {
        return send(new HttpGet(url("/collections/ids", query("luids", String.join(",", luids)))),
                body -> read(body, new TypeReference<List<Integer>>() { }));
    }

    /** The number of collections of the site acted for. */
    public CompletableFuture<Long> getCountOfCollectionsAcrossSite() {
        // An empty map, so url adds no '?' and the path goes out bare.
        return send(new HttpGet(url("/collections/count", new LinkedHashMap<>())), body -> read(body, Long.class));
    }

    public CompletableFuture<Integer> getTotalCollectionsAcrossAllSites() {
        // Same path as the count of the site acted for; only the allSites=true parameter tells the
        // two requests apart.
        return send(new HttpGet(url("/collections/count", query("allSites", "true"))), body -> read(body, Integer.class));
    }

    /** The owners of the collections that match, each with how many of them they own. */
    public CompletableFuture<List<FieldValue>> getCollectionOwnersCount(ContentFilter filter, String search) {
        final Map<String, String> query = new LinkedHashMap<>();
        // An unspecified filter or an empty search adds no parameter, so null, unspecified and
        // empty arguments all send a bare /collections/owners.
        if (filter != null && filter.isSpecified()) {
            query.put("filter", filter.toExpression());
        }
        if (search != null && !search.isEmpty()) {
            query.put("search", search);
        }
        return send(new HttpGet(url("/collections/owners", query)),
                body -> read(body, new TypeReference<List<FieldValue>>() { }));
    }

    public CompletableFuture<Page<Original>> getSyncTokens(int startOffset, int maxItems) {
        // offset and limit are sent as given, for example offset=200&limit=100; no range check is
        // made here.
        final Map<String, String> query = query("offset", Integer.toString(startOffset));
        query.put("limit", Integer.toString(maxItems));
        return send(new HttpGet(url("/collections/sync", query)),
                body -> read(body, new TypeReference<Page<Original>>() { }));
    }

    /** The version of the form in which collections are indexed for search. */
    public CompletableFuture<Integer> getContentExplorationVersion() {
        return send(new HttpGet(url("/collections/sync/version", new LinkedHashMap<>())), body -> read(body, Integer.class));
    }

    public CompletableFuture<Integer> reindexAllCollectionsOnSiteForContentExploration(int siteId, String siteLuid) {
        final Map<String, Object> request = new LinkedHashMap<>();
        request.put("siteId", siteId);
        request.put("siteLuid", siteLuid);
        // withBody writes the map as JSON, and the LinkedHashMap keeps siteId before siteLuid in
        // the body.
        return send(withBody(new HttpPost(url("/collections/reindex", new LinkedHashMap<>())), request),
                body -> read(body, Integer.class));
    }

    public CompletableFuture<Integer> reindexCollectionsByIdsForContentExploration(Set<Long> ids,
                                                                                   Map<Integer, String> siteIdToLuid) {
        final Map<String, Object> request = new LinkedHashMap<>();
        // Jackson writes the set as a JSON array and the map as a JSON object whose keys are the
        // site ids as strings, for example {"3":"abc"}.
        request.put("ids", ids);
        request.put("siteLuids", siteIdToLuid);
        return send(withBody(new HttpPost(url("/collections/reindex", new LinkedHashMap<>())), request),
                body -> read(body, Integer.class));
    }

    /** Gives the collections of one user of the site to another. */
    public CompletableFuture<Void> transferCollectionsOwnership(String oldUserId, String newUserId, String siteId,
                                                                String siteLuid) {
        final Map<String, Object> request = new LinkedHashMap<>();
        request.put("oldUserId", oldUserId);
        request.put("newUserId", newUserId);
        request.put("siteId", siteId);
        request.put("siteLuid", siteLuid);
        // The answer body is ignored; the future completes with null once the status is 2xx.
        return send(withBody(new HttpPost(url("/collections/transfer", new LinkedHashMap<>())), request), body -> null);
    }

    // Favorites

    public CompletableFuture<Page<Favorite>> getFavorites(FavoritesFilters filters, Paging paging) {
        // Delegates with a null sort, which adds no sort parameter.
        return getFavorites(null, filters, paging);
    }

    public CompletableFuture<Page<Favorite>> getFavorites(ContentSort sort, FavoritesFilters filters, Paging paging) {
        final Map<String, String> query = new LinkedHashMap<>();
        // Parameters go in as filters, then paging, then sort; a later putAll replaces an earlier
        // parameter of the same name.
        if (filters != null) {
            query.putAll(filters.toQueryParameters());
        }
        if (paging != null) {
            query.putAll(paging.toQueryParameters());
        }
        if (sort != null && sort.isSpecified()) {
            query.put("sort", sort.toExpression());
        }
        return send(new HttpGet(url("/favorites", query)), body -> read(body, new TypeReference<Page<Favorite>>() { }));
    }

    /** The content ids of the type most often favorited on the site, at most {@code limit}, with their counts. */
    public CompletableFuture<Map<Integer, Long>> getFavoritesCountByTypeAndSite(UseableType type, int limit) {
        // type.toString() becomes the contentType value; a null type throws NullPointerException
        // here, before any request is made.
        final Map<String, String> query = query("contentType", type.toString());
        query.put("limit", Integer.toString(limit));
        return send(new HttpGet(url("/favorites/counts", query)), CollectionsClient::readCounts);
    }

    public CompletableFuture<Map<Integer, Long>> getFavoritesCountByTypeAndContentIds(UseableType type,
                                                                                      List<Integer> contentIds) {
        final Map<String, String> query = query("contentType", type.toString());
        // Content ids [3, 7] become "3,7", which is sent encoded as 3%2C7; an empty list sends an
        // empty contentIds value.
        query.put("contentIds", contentIds.stream().map(String::valueOf).collect(Collectors.joining(",")));
        return send(new HttpGet(url("/favorites/counts", query)), CollectionsClient::readCounts);
    }

    /** Adds the content to the user's favorites; with {@code overwriteExisting}, a favorite of it is replaced. */
    public CompletableFuture<Favorite> addFavoriteForUser(int siteId, String siteLuid, int userId, UseableType type,
                                                          int contentId, String contentLuid, String name,
                                                          boolean overwriteExisting) {
        final Map<String, Object> request = new LinkedHashMap<>();
        request.put("siteId", siteId);
        request.put("siteLuid", siteLuid);
        request.put("userId", userId);
        request.put("contentType", type.toString());
        request.put("contentId", contentId);
        request.put("contentLuid", contentLuid);
        request.put("name", name);
        request.put("overwriteExisting", overwriteExisting);
        return send(withBody(new HttpPost(url("/favorites", new LinkedHashMap<>())), request),
                body -> body.isEmpty() ? null : read(body, Favorite.class));
    }

    public CompletableFuture<Void> removeFavoriteFromUser(int siteId, int userId, UseableType type, int contentId) {
        final Map<String, String> query = query("siteId", Integer.toString(siteId));
        query.put("userId", Integer.toString(userId));
        query.put("contentType", type.toString());
        query.put("contentId", Integer.toString(contentId));
        // The favorite to remove is named only in the query; the DELETE carries no body.
        return send(new HttpDelete(url("/favorites", query)), body -> null);
    }

    public CompletableFuture<Void> orderFavoritesForUser(int siteId, int userId, List<FavoriteOrdering> orderings) {
        final Map<String, Object> request = new LinkedHashMap<>();
        request.put("siteId", siteId);
        request.put("userId", userId);
        // The orderings go in the body as a JSON array, after siteId and userId.
        request.put("orderings", orderings);
        return send(withBody(new HttpPut(url("/favorites/order", new LinkedHashMap<>())), request), body -> null);
    }

    public CompletableFuture<Void> deleteFavoritesForUser(Integer userId) {
        // String.valueOf turns a null userId into the text "null", so a null id is sent as
        // userId=null rather than failing here.
        return send(new HttpDelete(url("/favorites", query("userId", String.valueOf(userId)))), body -> null);
    }

    /** Renames the favorites of the content, as after the content was renamed. */
    public CompletableFuture<Void> renameFavoriteItem(UseableType type, int contentId, String name) {
        // A HashMap, so the order of the three keys in the JSON body is unspecified; the object's
        // content is the same either way.
        final Map<String, Object> request = new HashMap<>();
        request.put("contentType", type.toString());
        request.put("contentId", contentId);
        request.put("name", name);
        return send(withBody(new HttpPut(url("/favorites/name", new LinkedHashMap<>())), request), body -> null);
    }

    private CompletableFuture<Page<Collection>> getCollections(Map<String, String> query) {
        // Shared by the five collection queries, which differ only in their query parameters.
        return send(new HttpGet(url("/collections", query)), body -> read(body, new TypeReference<Page<Collection>>() { }));
    }

    private static Map<Integer, Long> readCounts(String body) {
        // JSON object keys are always strings, so the counts are read with string keys and each
        // key is parsed. An answer of {"12":4} gives {12=4}; a non-integer key throws
        // NumberFormatException inside the continuation and fails the future.
        final Map<String, Long> counts = read(body, new TypeReference<Map<String, Long>>() { });
        final Map<Integer, Long> result = new LinkedHashMap<>();
        counts.forEach((id, count) -> result.put(Integer.valueOf(id), count));
        return result;
    }

    private static Map<String, String> query(String name, String value) {
        // Returns a mutable LinkedHashMap so that callers can add more parameters in order.
        final Map<String, String> query = new LinkedHashMap<>();
        query.put(name, value);
        return query;
    }

    private String url(String path, Map<String, String> query) {
        // The path /favorites with {userId=5, contentType=workbook} gives the base URL plus
        // /favorites?userId=5&contentType=workbook; an empty map adds nothing. Names and values
        // are both encoded, and a null value makes URLEncoder throw NullPointerException.
        final StringBuilder url = new StringBuilder(m_baseUrl).append(path);
        char separator = '?';
        for (Map.Entry<String, String> parameter : query.entrySet()) {
            url.append(separator).append(encode(parameter.getKey())).append('=').append(encode(parameter.getValue()));
            separator = '&';
        }
        return url.toString();
    }

    private static String encode(String value) {
        // Form encoding: a space becomes '+' and a comma becomes %2C, so the service must decode
        // values before splitting them on commas.
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static HttpRequestBase withBody(HttpEntityEnclosingRequestBase request, Object body) {
        try {
            // A serialization failure is thrown as IllegalArgumentException straight from the
            // public method, before any request is sent, rather than failing the future.
            request.setEntity(new StringEntity(JSON.writeValueAsString(body), ContentType.APPLICATION_JSON));
            return request;
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Cannot write the request to " + request.getURI(), e);
        }
    }

    private <T> CompletableFuture<T> send(HttpRequestBase request, Function<String, T> reader) {
        // setHeader replaces any header of the same name; Accept is set after the stored headers,
        // so it overrides a trace header named Accept.
        m_headers.forEach(request::setHeader);
        request.setHeader("Accept", "application/json");
        // Everything after execute runs in the continuation, so a bad status or an unreadable body
        // fails the returned future; a caller's join then throws CompletionException with the
        // original exception as its cause.
        return m_httpClient.execute(request).thenApply(response -> {
            // The body is read before the status is checked, so the error message can include what
            // the service answered.
            final String body = body(response);
            final int status = response.getStatusLine().getStatusCode();
            // A status of 200 or 204 goes on to the reader; 302, 404 or 500 throw with the method,
            // URL, status and body in the message.
            if (status < 200 || status >= 300) {
                throw new CollectionsResponseException(status, request.getMethod() + " " + request.getURI()
                        + " failed with status " + status + ": " + body);
            }
            return reader.apply(body);
        });
    }

    private static String body(HttpResponse response) {
        try {
            // A response with no entity reads as the empty string, which the reader of
            // addFavoriteForUser maps to null.
            return response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // thenApply stores a thrown CompletionException as the failure without wrapping it
            // again, so the IOException is the cause callers see.
            throw new CompletionException(e);
        }
    }

    /**
     * A malformed or mismatched body fails the future with a CompletionException whose cause is
     * the Jackson exception.
     */
    private static <T> T read(String body, Class<T> type) {
        try {
            return JSON.readValue(body, type);
        } catch (IOException e) {
            throw new CompletionException(e);
        }
    }

    /**
     * The TypeReference overload keeps generic element types such as Page<Collection>, which a
     * Class object cannot carry.
     */
    private static <T> T read(String body, TypeReference<T> type) {
        try {
            return JSON.readValue(body, type);
        } catch (IOException e) {
            throw new CompletionException(e);
        }
    }

    /** Builds a client; the HTTP client, host and port are needed. */
    public static final class Builder {
        /**
         * The only field the constructor checks: it is required, and a null value makes build
         * throw NullPointerException with the message httpClient.
         */
        private CompletableAsyncClient m_httpClient;
        /**
         * Used as given in the URL prefix, before "://".
         */
        private String m_scheme = "http";
        private String m_host;
        private int m_port;
        private String m_basePath;
        /**
         * Accumulates across calls; putAll replaces the value of any name that is given again.
         */
        private final Map<String, String> m_requestTraceHeaders = new LinkedHashMap<>();
        private String m_sessionToken;
        private String m_requestSecret;
        private String m_siteId;
        private String m_userId;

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

        public Builder withRequestTraceHeaders(Map<String, String> headers) {
            m_requestTraceHeaders.putAll(headers);
            return this;
        }

        public Builder withSessionToken(String sessionToken) {
            m_sessionToken = sessionToken;
            return this;
        }

        public Builder withRequestSecret(String requestSecret) {
            m_requestSecret = requestSecret;
            return this;
        }

        public Builder withSiteId(String siteId) {
            m_siteId = siteId;
            return this;
        }

        public Builder withUserId(String userId) {
            m_userId = userId;
            return this;
        }

        public CollectionsClient build() {
            // The constructor copies the header values into a new map, so builder calls made after
            // build do not change a client that was already built.
            return new CollectionsClient(this);
        }
    }
}
