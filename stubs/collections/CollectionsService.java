/*
 * Answers an in-memory JSON HTTP API under /collections on the loopback address. start makes one
 * instance and one server context, and each exchange runs answer while holding that instance's
 * lock, so one request at a time changes the two TreeMaps and the id counter that collections and
 * favorites share. answer first checks the secret, parses the query, and parses the body for every
 * method but GET and DELETE. It then picks the call by the text "METHOD path", and an unknown pair
 * answers 404. Lists are cut by page, which also gives the total and whether items remain. Making
 * or reindexing a collection calls index, which posts only when a URL was given and only logs an
 * answer other than 200.
 */
package collections;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stand-in for the collections service, a service of the server's maker that can't be had here: the HTTP API of JSON
 * documents that vizportal's client (com.vallalor.collections.client.CollectionsClient, built by
 * CollectionsClientFactory with features.DeployCollections; found at the settings' collections.endpoint.host and
 * .port with collections.endpoint.enabled, else as service "collections") calls under the base path /collections.
 * It keeps collections and favorites in memory. Collections: got by ids, luids or owners, paged by id, their ids by
 * luid, counted (of the site acted for, or of all sites), their owners counted (searched by name), their sync tokens
 * and searchable version, reindexed and given from one owner to another. A collection is made by
 * the service's own call that its users' browsers make, not vizportal: POST /collections/collections
 * {"name","description","visibility"} for the site and user of X-Site-Id and X-User-Id (or "siteId", "userId").
 * Favorites: listed (filtered by name, content types, content ids, ids; in position, date added or id order; paged
 * by offset, id or content id), counted by content, added (a repeat is refused unless overwriteExisting), removed,
 * reordered and renamed. A request acts for the site and user of X-Site-Id and X-User-Id where given (the service's
 * requests), else for every site (a user's, with a session token, X-Tableau-Auth, which it does not resolve). Started
 * with a secret, it refuses a request that carries neither that secret (X-Request-Secret) nor a session token.
 * Given the content exploration service's base URL (and its request secret), it indexes a collection there as it is
 * made or reindexed (POST <url>/contents/batch, type "collection": id, site, luid, title, owner, sync token).
 * Usage: java -cp ... collections.CollectionsService PORT [SECRET [CONTENT_EXPLORATION_URL [ITS_SECRET]]] (loopback; SECRET
 * "" for none).
 */
public final class CollectionsService {

    private static final ObjectMapper JSON = new ObjectMapper();
    private final Map<Long, Map<String, Object>> m_collections = new TreeMap<>();
    private final Map<Long, Map<String, Object>> m_favorites = new TreeMap<>();
    private final String m_secret;
    /** The content exploration service's base URL and request secret, where it indexes its collections; or null. */
    private final String[] m_contentExploration;
    private long m_nextId = 1;

    private CollectionsService(String secret, String... contentExploration) {
        m_secret = secret;
        m_contentExploration = contentExploration;
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), args.length > 1 && !args[1].isEmpty() ? args[1] : null, args.length > 2 ? args[2] : null,
                args.length > 3 ? args[3] : null);
    }

    /** The service on 127.0.0.1:port, started, indexing its collections in the content exploration service at the URL if given. */
    public static HttpServer start(int port, String secret, String contentExploration, String contentExplorationSecret) throws IOException {
        final CollectionsService service = new CollectionsService(secret, contentExploration, contentExplorationSecret);
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/collections/", exchange -> {
            try (exchange) {
                synchronized (service) {
                    service.answer(exchange);
                }
            }
        });
        server.start();
        return server;
    }

    private void answer(HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath().substring("/collections".length());
        final String method = exchange.getRequestMethod();
        final Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        final String site = exchange.getRequestHeaders().getFirst("X-Site-Id");
        final String user = exchange.getRequestHeaders().getFirst("X-User-Id");
        final String secret = exchange.getRequestHeaders().getFirst("X-Request-Secret");
        if (m_secret != null && !m_secret.equals(secret) && exchange.getRequestHeaders().getFirst("X-Tableau-Auth") == null) {
            send(exchange, 401, Map.of("error", "no session token or request secret"));
            return;
        }
        final JsonNode body = method.equals("GET") || method.equals("DELETE") ? null : JSON.readTree(exchange.getRequestBody());
        final List<Map<String, Object>> ofSite = m_collections.values().stream().filter(c -> site == null || site.equals(c.get("siteId")))
                .collect(Collectors.toList());
        switch (method + " " + path) {
            case "GET /collections": {
                Stream<Map<String, Object>> found = ofSite.stream();
                if (q.containsKey("ids") || q.containsKey("luids") || q.containsKey("ownerIds")) {
                    final String field = q.containsKey("ids") ? "id" : q.containsKey("luids") ? "luid" : "userId";
                    final List<String> wanted = list(q.getOrDefault("ids", q.getOrDefault("luids", q.get("ownerIds"))));
                    found = found.filter(c -> wanted.contains(String.valueOf(c.get(field))));
                }
                final long startId = Long.parseLong(q.getOrDefault("startId", "0"));
                final List<Map<String, Object>> all = found.filter(c -> (Long) c.get("id") >= startId).map(c -> {
                    final Map<String, Object> copy = new LinkedHashMap<>(c);
                    copy.put("isFavorite", user != null && favorites(site, user).anyMatch(f -> "collection".equals(f.get("contentType"))
                            && String.valueOf(c.get("id")).equals(f.get("contentId"))));
                    return copy;
                }).collect(Collectors.toList());
                send(exchange, 200, page(all, 0, Integer.parseInt(q.getOrDefault("limit", "1000"))));
                return;
            }
            case "GET /collections/ids": {
                final List<String> luids = list(q.get("luids"));
                send(exchange, 200, ofSite.stream().filter(c -> luids.contains(c.get("luid"))).map(c -> c.get("id")).collect(Collectors.toList()));
                return;
            }
            case "GET /collections/count":
                send(exchange, 200, "true".equals(q.get("allSites")) ? m_collections.size() : ofSite.size());
                return;
            case "GET /collections/owners": {
                if (q.containsKey("filter")) {
                    send(exchange, 400, Map.of("error", "owners by a filter are not served"));
                    return;
                }
                final String search = q.getOrDefault("search", "").toLowerCase();
                send(exchange, 200, ofSite.stream().filter(c -> ((String) c.get("name")).toLowerCase().contains(search))
                        .collect(Collectors.groupingBy(c -> (String) c.get("userId"), TreeMap::new, Collectors.counting()))
                        .entrySet().stream().map(e -> Map.of("value", e.getKey(), "count", e.getValue())).collect(Collectors.toList()));
                return;
            }
            case "GET /collections/sync":
                send(exchange, 200, page(m_collections.values().stream().map(c -> Map.of("syncId", c.get("id"),
                        "syncToken", Long.toString(((Date) c.get("updatedAt")).getTime()))).collect(Collectors.toList()),
                        Integer.parseInt(q.getOrDefault("offset", "0")), Integer.parseInt(q.getOrDefault("limit", "1000"))));
                return;
            case "GET /collections/sync/version":
                send(exchange, 200, 1);
                return;
            case "POST /collections/reindex": {
                final List<Map<String, Object>> reindexed = m_collections.values().stream().filter(c -> body.has("ids")
                        ? body.get("ids").toString().matches(".*[\\[,]" + c.get("id") + "[],].*")
                        : body.get("siteId").asText().equals(c.get("siteId"))).collect(Collectors.toList());
                index(reindexed);
                send(exchange, 200, reindexed.size());
                return;
            }
            case "POST /collections/transfer":
                m_collections.values().stream().filter(c -> body.get("siteId").asText().equals(c.get("siteId"))
                        && body.get("oldUserId").asText().equals(c.get("userId"))).forEach(c -> {
                            c.put("userId", body.get("newUserId").asText());
                            c.put("updatedAt", new Date());
                        });
                send(exchange, 204, null);
                return;
            case "POST /collections": {
                final String name = body.path("name").asText("");
                if (name.isBlank()) {
                    send(exchange, 400, Map.of("error", "a collection needs a name"));
                    return;
                }
                final Map<String, Object> made = new LinkedHashMap<>();
                made.put("id", m_nextId++);
                made.put("luid", UUID.randomUUID().toString());
                made.put("name", name);
                made.put("description", body.path("description").asText(""));
                made.put("userId", body.path("userId").asText(user));
                made.put("siteId", body.path("siteId").asText(site));
                made.put("createdAt", new Date());
                made.put("updatedAt", made.get("createdAt"));
                made.put("visibility", body.path("visibility").asText("private"));
                made.put("totalItemCount", 0L);
                made.put("permissionedItemCount", 0L);
                m_collections.put((Long) made.get("id"), made);
                index(List.of(made));
                send(exchange, 201, made);
                return;
            }
            case "GET /favorites": {
                Stream<Map<String, Object>> found = favorites(site, user);
                found = found.filter(matches(q, "name", "contentName")).filter(matches(q, "contentTypes", "contentType"))
                        .filter(matches(q, "contentIds", "contentId")).filter(matches(q, "ids", "id"));
                Comparator<Map<String, Object>> order = Comparator.comparing(f -> (Long) f.get("id"));
                if (q.containsKey("startContentId")) {
                    final int from = Integer.parseInt(q.get("startContentId"));
                    found = found.filter(f -> Integer.parseInt((String) f.get("contentId")) >= from);
                    order = Comparator.comparing(f -> Integer.parseInt((String) f.get("contentId")));
                } else if (q.containsKey("startId")) {
                    final long from = Long.parseLong(q.get("startId"));
                    found = found.filter(f -> (Long) f.get("id") >= from);
                } else if (q.getOrDefault("sort", "").startsWith("position")) {
                    order = Comparator.comparing(f -> (Long) f.get("position"));
                } else if (q.getOrDefault("sort", "").startsWith("date_added")) {
                    order = Comparator.comparing(f -> (Date) f.get("dateAdded"));
                    order = q.get("sort").endsWith(":desc") ? order.reversed() : order;
                }
                send(exchange, 200, page(found.sorted(order).collect(Collectors.toList()), Integer.parseInt(q.getOrDefault("offset", "0")),
                        Integer.parseInt(q.getOrDefault("limit", "1000"))));
                return;
            }
            case "GET /favorites/counts": {
                final Map<Integer, Long> counts = favorites(site, null).filter(f -> q.get("contentType").equals(f.get("contentType")))
                        .filter(matches(q, "contentIds", "contentId"))
                        .collect(Collectors.groupingBy(f -> Integer.valueOf((String) f.get("contentId")), Collectors.counting()));
                // each content asked for is counted, none favorited as 0
                Arrays.stream(q.getOrDefault("contentIds", "").split(",")).filter(id -> !id.isEmpty())
                        .forEach(id -> counts.putIfAbsent(Integer.valueOf(id), 0L));
                send(exchange, 200, counts.entrySet().stream().sorted(Map.Entry.<Integer, Long>comparingByValue().reversed())
                        .limit(Long.parseLong(q.getOrDefault("limit", "1000")))
                        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (a, b) -> a, LinkedHashMap::new)));
                return;
            }
            case "POST /favorites": {
                final String owner = body.get("userId").asText();
                final Map<String, Object> existing = favorites(body.get("siteId").asText(), owner)
                        .filter(f -> f.get("contentType").equals(body.get("contentType").asText())
                                && f.get("contentId").equals(body.get("contentId").asText())).findFirst().orElse(null);
                if (existing != null && !body.path("overwriteExisting").asBoolean()) {
                    send(exchange, 409, Map.of("error", "the content is a favorite of the user already"));
                    return;
                }
                final Map<String, Object> made = existing != null ? existing : new LinkedHashMap<>();
                if (existing == null) {
                    made.put("id", m_nextId++);
                    made.put("siteId", body.get("siteId").asText());
                    made.put("ownerId", owner);
                    made.put("contentId", body.get("contentId").asText());
                    made.put("contentType", body.get("contentType").asText());
                    made.put("position", favorites(null, owner).mapToLong(f -> (Long) f.get("position")).max().orElse(0) + 1);
                    m_favorites.put((Long) made.get("id"), made);
                }
                made.put("contentLuid", body.path("contentLuid").asText(null));
                made.put("contentName", body.path("name").asText(null));
                made.put("dateAdded", new Date());
                send(exchange, existing == null ? 201 : 200, made);
                return;
            }
            case "DELETE /favorites":
                m_favorites.values().removeIf(f -> f.get("ownerId").equals(q.get("userId")) && (!q.containsKey("siteId")
                        || f.get("siteId").equals(q.get("siteId")) && f.get("contentType").equals(q.get("contentType"))
                        && f.get("contentId").equals(q.get("contentId"))));
                send(exchange, 204, null);
                return;
            case "PUT /favorites/order": {
                final List<Map<String, Object>> ordered = favorites(body.get("siteId").asText(), body.get("userId").asText())
                        .sorted(Comparator.comparing(f -> (Long) f.get("position"))).collect(Collectors.toList());
                for (JsonNode move : body.get("orderings")) {
                    final Map<String, Object> moved = m_favorites.get(move.get("favoriteId").asLong());
                    if (moved == null || !ordered.remove(moved)) {
                        continue;
                    }
                    final Map<String, Object> after = m_favorites.get(move.get("favoriteIdToMoveAfter").asLong());
                    ordered.add(ordered.indexOf(after) + 1, moved);
                }
                for (int i = 0; i < ordered.size(); i++) {
                    ordered.get(i).put("position", i + 1L);
                }
                send(exchange, 204, null);
                return;
            }
            case "PUT /favorites/name":
                m_favorites.values().stream().filter(f -> f.get("contentType").equals(body.get("contentType").asText())
                        && f.get("contentId").equals(body.get("contentId").asText())).forEach(f -> f.put("contentName", body.get("name").asText()));
                send(exchange, 204, null);
                return;
            default:
                send(exchange, 404, Map.of("error", "no such call: " + method + " " + path));
        }
    }

    /** Indexes the collections in the content exploration service (POST /contents/batch), as content of type collection. */
    private void index(List<Map<String, Object>> collections) throws IOException {
        if (m_contentExploration[0] == null || collections.isEmpty()) {
            return;
        }
        final List<Map<String, Object>> items = collections.stream().map(c -> {
            final Map<String, Object> fields = new LinkedHashMap<>();
            fields.put("type", "collection");
            fields.put("id", c.get("id"));
            fields.put("siteId", Long.valueOf((String) c.get("siteId")));
            fields.put("luid", c.get("luid"));
            fields.put("title", c.get("name"));
            fields.put("ownerId", Long.valueOf((String) c.get("userId")));
            fields.put("syncToken", Long.toString(((Date) c.get("updatedAt")).getTime()));
            return Map.<String, Object>of("fields", fields);
        }).collect(Collectors.toList());
        final HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(m_contentExploration[0] + "/contents/batch"))
                .POST(HttpRequest.BodyPublishers.ofByteArray(JSON.writeValueAsBytes(items)));
        if (m_contentExploration[1] != null) {
            request.header("X-Request-Secret", m_contentExploration[1]);
        }
        try {
            final HttpResponse<String> indexed = HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
            if (indexed.statusCode() != 200) {
                System.err.println("collections not indexed: " + indexed.statusCode() + " " + indexed.body());
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private Stream<Map<String, Object>> favorites(String site, String user) {
        return m_favorites.values().stream().filter(f -> (site == null || site.equals(f.get("siteId"))) && (user == null || user.equals(f.get("ownerId"))));
    }

    /** Whether an item's field is one of the comma-separated values of the query parameter, if it is given. */
    private static Predicate<Map<String, Object>> matches(Map<String, String> q, String parameter, String field) {
        return item -> !q.containsKey(parameter) || list(q.get(parameter)).contains(String.valueOf(item.get(field)));
    }

    private static Map<String, Object> page(List<?> all, int offset, int limit) {
        final Map<String, Object> page = new LinkedHashMap<>();
        page.put("items", all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size())));
        page.put("totalCount", all.size());
        page.put("moreItems", offset + limit < all.size());
        return page;
    }

    private static List<String> list(String values) {
        return values == null || values.isEmpty() ? List.of() : Arrays.asList(values.split(","));
    }

    private static Map<String, String> query(String raw) {
        final Map<String, String> q = new LinkedHashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            final int eq = pair.indexOf('=');
            q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void send(HttpExchange exchange, int status, Object answer) throws IOException {
        final byte[] bytes = answer == null ? new byte[0] : JSON.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
