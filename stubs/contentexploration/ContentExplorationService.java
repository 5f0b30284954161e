/*
 * Answers browse, type, replica and index calls over the JDK HTTP server on the loopback address,
 * with one JDBC connection per request and a JSON body on every answer. Browse resolves the caller
 * from the token or secret header, then turns each row of every TYPES query into a map. It adds
 * indexed documents of other types, keeps those the caller may read, applies the parsed filter and
 * the terms, and passes the hits to results. The replica maps are the only state shared between
 * requests.
 */
package contentexploration;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.vallalor.contentexploration.client.data.Browse;
import com.vallalor.contentexploration.client.data.Facet;
import com.vallalor.voltron.types.registration.ContentType;
import com.vallalor.voltron.types.registration.IContentRegistration;
import com.vallalor.voltron.types.registration.ReflectionContentRegistrationFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Stand-in for the content exploration service, an outside search service of the maker that no registry serves. It
 * answers the one call the program's client ({@code ContentExplorationClient}) makes, {@code POST <base>/browse}:
 * the content of the repository (projects, workbooks, views, data sources) the caller may read, as the service's
 * index would hold it, filtered by the browse's filter expression, searched by its terms, ordered, paged, collapsed
 * and counted into facets. The caller is the user of the session token (in the REST API's token header,
 * {@code RestApiPublishingController.REST_API_AUTH_TOKEN}, which the client sends, checked against the repository's
 * sessions as the program checks it), who sees the content of the session's site that they own or may
 * read (a read grant to them or their groups, a denial winning as in the program), all of it for a site or server
 * administrator; or the service, by the request secret given at start ({@code X-Request-Secret}), which sees all.
 * <p>
 * For the program's content synchronization it keeps the replicas of what it was sent to index since its start
 * ({@code POST <base>/contents/batch}: each item's sync id, sync token and site, at its type's schema version), lists
 * them a page at a time ({@code GET <base>/replicas/<type>}), deletes some ({@code POST <base>/replicas/<type>/delete})
 * and answers a type's schema version ({@code GET <base>/types/<type>}): the content types of the program's content
 * interfaces. Content of a type the repository doesn't hold (a collection, which the collections service indexes) is
 * browsed as it was indexed, of its site, by its owner, a grantee of its read or an administrator. A filter's
 * content type name ({@code type}) matches without case.
 *
 * <pre>java -cp target/classes:$(cat target/cp.txt) contentexploration.ContentExplorationService PORT [PGSQL_PORT [SECRET]]</pre>
 */
public final class ContentExplorationService {

    private static final String BASE = "/content-exploration";
    private static final ObjectMapper JSON = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    private static final int READ = 1;
    private static final IContentRegistration REGISTRATION = ReflectionContentRegistrationFactory.create("com.vallalor.voltron.types");

    /** The content types, each the query of its documents (of one site) and the type its grants are written under. */
    private static final Map<String, String[]> TYPES = new LinkedHashMap<>();

    static {
        final String owner = " LEFT JOIN users ou ON ou.id = c.owner_id LEFT JOIN system_users osu ON osu.id = ou.system_user_id"
                + " LEFT JOIN domains od ON od.id = osu.domain_id";
        final String ownerFields = ", c.owner_id AS \"ownerId\", osu.name AS \"ownerName\", osu.friendly_name AS \"ownerAlias\","
                + " osu.email AS \"ownerEmail\", od.name AS \"ownerDomain\", c.created_at AS \"createdTime\", c.updated_at AS \"modifiedTime\"";
        final String site = " JOIN sites s ON s.id = c.site_id";
        final String siteFields = "c.id AS \"id\", c.site_id AS \"siteId\", s.luid::text AS \"siteLuid\", c.luid::text AS \"luid\"";
        final String inProject = ", c.project_id AS \"projectId\", c.project_id AS \"parentProjectId\", p.name AS \"projectName\","
                + " p.name AS \"containerName\", 'Project' AS \"containerType\", p.owner_id AS \"projectOwnerId\"";
        final String project = " LEFT JOIN projects p ON p.id = c.project_id";
        TYPES.put("project", new String[] {"SELECT " + siteFields + ", c.name AS \"title\", c.description AS \"description\""
                + ownerFields + ", c.parent_project_id AS \"projectId\", c.parent_project_id AS \"parentProjectId\","
                + " pp.luid::text AS \"parentProjectLuid\", pp.name AS \"containerName\", c.parent_project_id IS NULL AS \"topLevelProject\","
                + " coalesce(c.controlled_permissions_enabled, false) AS \"controlledPermissionsEnabled\","
                + " c.controlling_permissions_project_id AS \"controllingPermissionsProjectId\", cp.luid::text AS \"controllingPermissionsProjectLuid\","
                + " coalesce(c.nested_projects_permissions_included, false) AS \"nestedProjectsPermissionsIncluded\","
                + " (SELECT count(*) FROM favorites f WHERE upper(f.useable_type) = 'PROJECT' AND f.useable_id = c.id) AS \"favoritesTotal\""
                + " FROM projects c" + site + owner + " LEFT JOIN projects pp ON pp.id = c.parent_project_id"
                + " LEFT JOIN projects cp ON cp.id = c.controlling_permissions_project_id"
                + " WHERE c.site_id = ? AND coalesce(c.state, 'active') = 'active'", "PROJECT"});
        TYPES.put("workbook", new String[] {"SELECT " + siteFields + ", c.name AS \"title\", c.description AS \"description\""
                + ownerFields + inProject + ", c.repository_url AS \"repositoryUrl\", c.size AS \"size\", c.display_tabs AS \"displayTabs\","
                + " (SELECT count(*) FROM views v WHERE v.workbook_id = c.id AND NOT coalesce(v.is_deleted, false)) AS \"viewCount\","
                + " (SELECT count(*) FROM favorites f WHERE upper(f.useable_type) = 'WORKBOOK' AND f.useable_id = c.id) AS \"favoritesTotal\""
                + " FROM workbooks c" + site + owner + project
                + " WHERE c.site_id = ? AND NOT coalesce(c.is_deleted, false)", "WORKBOOK"});
        TYPES.put("view", new String[] {"SELECT " + siteFields + ", c.name AS \"title\", c.caption AS \"caption\""
                + ownerFields + ", w.project_id AS \"projectId\", w.project_id AS \"parentProjectId\", p.name AS \"projectName\","
                + " w.name AS \"containerName\", 'Workbook' AS \"containerType\", c.workbook_id AS \"workbookId\","
                + " w.description AS \"workbookDescription\", c.repository_url AS \"repositoryUrl\", c.sheet_id AS \"sheetId\","
                + " c.sheettype AS \"sheetType\", c.index AS \"index\", c.revision AS \"revision\", c.fields AS \"fields\","
                + " (SELECT count(*) FROM favorites f WHERE upper(f.useable_type) = 'VIEW' AND f.useable_id = c.id) AS \"favoritesTotal\""
                + " FROM views c JOIN workbooks w ON w.id = c.workbook_id" + site + owner
                + " LEFT JOIN projects p ON p.id = w.project_id WHERE c.site_id = ? AND NOT coalesce(c.is_deleted, false)", "VIEW"});
        TYPES.put("datasource", new String[] {"SELECT " + siteFields + ", c.name AS \"title\", c.description AS \"description\""
                + ownerFields + inProject + ", c.repository_url AS \"repositoryUrl\", c.size AS \"size\", c.db_class AS \"connectionType\","
                + " c.is_certified AS \"isCertified\", c.revision AS \"revision\""
                + " FROM datasources c" + site + owner + project
                + " WHERE c.site_id = ? AND coalesce(c.parent_type, '') <> 'Workbook'", "DATASOURCE"});
    }

    private final String m_url;
    private final String m_secret;
    /** The replicas of each type by sync id: what the program sent to index, each its sync id, token, schema version and site. */
    private final Map<String, NavigableMap<Long, Map<String, Object>>> m_replicas = new ConcurrentHashMap<>();

    private ContentExplorationService(String url, String secret) {
        m_url = url;
        m_secret = secret;
    }

    public static void main(String[] args) throws IOException {
        final int port = Integer.parseInt(args[0]);
        final String url = "jdbc:postgresql://127.0.0.1:" + (args.length > 1 ? args[1] : "15432") + "/workgroup";
        final ContentExplorationService service = new ContentExplorationService(url, args.length > 2 ? args[2] : null);
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE + "/browse", service::browse);
        server.createContext(BASE + "/types/", service::type);
        server.createContext(BASE + "/replicas/", service::replicas);
        server.createContext(BASE + "/contents/batch", service::index);
        server.start();
        System.out.println("Content exploration stand-in at http://127.0.0.1:" + port + BASE + " on " + url);
    }

    /** The caller: the site they see and, for a user who is no administrator, the user and their groups. */
    private static final class Caller {
        Integer m_siteId;
        Integer m_userId;
        List<Integer> m_groupIds = new ArrayList<>();
        boolean m_all;
    }

    private void browse(HttpExchange exchange) throws IOException {
        try (exchange; Connection db = DriverManager.getConnection(m_url, "postgres", "")) {
            if (!"POST".equals(exchange.getRequestMethod())) {
                answer(exchange, 405, error("BAD_REQUEST", "browse takes POST"));
                return;
            }
            final Caller caller = caller(db, exchange.getRequestHeaders().getFirst(com.elverel.api.rest.publishing.RestApiPublishingController.REST_API_AUTH_TOKEN),
                    exchange.getRequestHeaders().getFirst("X-Request-Secret"));
            if (caller == null) {
                answer(exchange, 401, error("NOT_AUTHORIZED", "no valid session token or request secret"));
                return;
            }
            final Browse browse = JSON.readValue(exchange.getRequestBody(), Browse.class);
            final Predicate<Map<String, Object>> filter;
            try {
                filter = new FilterParser(browse.getFilter() == null ? "" : browse.getFilter()).parse();
            } catch (IllegalArgumentException e) {
                answer(exchange, 400, error("BAD_REQUEST", e.getMessage()));
                return;
            }
            final List<Map<String, Object>> hits = new ArrayList<>();
            for (Map<String, Object> document : documents(db, caller)) {
                if (filter.test(document) && matches(document, browse.getTerms())) {
                    hits.add(document);
                }
            }
            System.out.println("browse " + browse.getFilter() + ": " + hits.size() + " hits");
            answer(exchange, 200, JSON.writeValueAsBytes(results(browse, hits)));
        } catch (SQLException | RuntimeException e) {
            answer(exchange, 500, error("SERVER_ERROR", String.valueOf(e)));
        }
    }

    /** Whether the request has a caller; answers 401 if not. */
    private boolean authorized(Connection db, HttpExchange exchange) throws SQLException, IOException {
        if (caller(db, exchange.getRequestHeaders().getFirst(com.elverel.api.rest.publishing.RestApiPublishingController.REST_API_AUTH_TOKEN),
                exchange.getRequestHeaders().getFirst("X-Request-Secret")) != null) {
            return true;
        }
        answer(exchange, 401, error("NOT_AUTHORIZED", "no valid session token or request secret"));
        return false;
    }

    /** {@code GET <base>/types/<type>}: the type's name and schema version, {@code {"name":..,"version":..}}. */
    private void type(HttpExchange exchange) throws IOException {
        try (exchange; Connection db = DriverManager.getConnection(m_url, "postgres", "")) {
            if (!authorized(db, exchange)) {
                return;
            }
            final ContentType type = REGISTRATION.findType(exchange.getRequestURI().getPath().substring((BASE + "/types/").length()));
            if (type == null) {
                answer(exchange, 404, error("NOT_FOUND", "no content type " + exchange.getRequestURI().getPath()));
                return;
            }
            answer(exchange, 200, JSON.writeValueAsBytes(Map.of("name", type.getName(), "version", type.getSchemaVersion())));
        } catch (SQLException | RuntimeException e) {
            answer(exchange, 500, error("SERVER_ERROR", String.valueOf(e)));
        }
    }

    /**
     * {@code GET <base>/replicas/<type>?limit=..&site=..&pageToken=..}: the type's replicas (of the site's luid if given) in
     * sync id order, from the page token's sync id, {@code {"items":[..],"nextPageToken":..}};
     * {@code POST <base>/replicas/<type>/delete} {@code {"syncIds":[..]}} deletes those.
     */
    private void replicas(HttpExchange exchange) throws IOException {
        try (exchange; Connection db = DriverManager.getConnection(m_url, "postgres", "")) {
            if (!authorized(db, exchange)) {
                return;
            }
            final String[] path = exchange.getRequestURI().getPath().substring((BASE + "/replicas/").length()).split("/");
            final NavigableMap<Long, Map<String, Object>> replicas = m_replicas.computeIfAbsent(path[0], t -> new ConcurrentSkipListMap<>());
            if (path.length > 1 && "delete".equals(path[1]) && "POST".equals(exchange.getRequestMethod())) {
                int deleted = 0;
                for (com.fasterxml.jackson.databind.JsonNode id : JSON.readTree(exchange.getRequestBody()).path("syncIds")) {
                    deleted += replicas.remove(id.asLong()) == null ? 0 : 1;
                }
                System.out.println("replicas of " + path[0] + " deleted: " + deleted);
                answer(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            final Map<String, String> query = new HashMap<>();
            for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
                final int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(pair.substring(0, equals), pair.substring(equals + 1));
                }
            }
            final int limit = Integer.parseInt(query.getOrDefault("limit", "100"));
            final List<Map<String, Object>> items = new ArrayList<>();
            Object next = null;
            // The page starts at the page token's sync id, inclusive. nextPageToken is the first
            // replica left out, e.g. limit 2 over ids 5, 7, 9 returns 5 and 7 with token 9.
            for (Map<String, Object> replica : replicas.tailMap(Long.parseLong(query.getOrDefault("pageToken", "0")), true).values()) {
                if (query.get("site") == null || query.get("site").equals(replica.get("siteLuid"))) {
                    if (items.size() == limit) {
                        next = replica.get("syncId").toString();
                        break;
                    }
                    items.add(replica);
                }
            }
            final Map<String, Object> page = new LinkedHashMap<>();
            page.put("items", items);
            page.put("nextPageToken", next);
            answer(exchange, 200, JSON.writeValueAsBytes(page));
        } catch (SQLException | RuntimeException e) {
            answer(exchange, 500, error("SERVER_ERROR", String.valueOf(e)));
        }
    }

    /**
     * {@code POST <base>/contents/batch} {@code [{"uri":..,"fields":{..},"owners":[..]}, ..]}: keeps each item as the replica
     * of its type (field "type") and sync id (field "id"), with its sync token and site luid, at the type's schema version;
     * answers the items as indexed.
     */
    private void index(HttpExchange exchange) throws IOException {
        try (exchange; Connection db = DriverManager.getConnection(m_url, "postgres", "")) {
            if (!authorized(db, exchange)) {
                return;
            }
            final List<Map<String, Object>> answers = new ArrayList<>();
            for (com.fasterxml.jackson.databind.JsonNode item : JSON.readTree(exchange.getRequestBody())) {
                final com.fasterxml.jackson.databind.JsonNode fields = item.path("fields");
                final ContentType type = REGISTRATION.findType(fields.path("type").asText(null));
                if (type == null || !fields.path("id").canConvertToLong()) {
                    answer(exchange, 400, error("BAD_REQUEST", "no registered type or id in " + item));
                    return;
                }
                final Map<String, Object> replica = new LinkedHashMap<>();
                replica.put("syncId", fields.path("id").asLong());
                replica.put("syncToken", fields.path("syncToken").asText(null));
                replica.put("schemaVersion", type.getSchemaVersion());
                replica.put("siteLuid", fields.path("siteLuid").asText(null));
                if (!TYPES.containsKey(type.getName())) {
                    // content the repository doesn't hold (collections, in the collections service) is browsed as indexed
                    final Map<String, Object> document = new TreeMap<>();
                    fields.fields().forEachRemaining(f -> document.put(f.getKey(), value(JSON.convertValue(f.getValue(), Object.class))));
                    document.put("type", type.getName());
                    replica.put("document", document);
                }
                m_replicas.computeIfAbsent(type.getName(), t -> new ConcurrentSkipListMap<>()).put(fields.path("id").asLong(), replica);
                final Map<String, Object> indexed = new LinkedHashMap<>();
                indexed.put("uri", item.path("uri").asText(null));
                indexed.put("fields", fields);
                answers.add(indexed);
            }
            System.out.println("indexed " + answers.size());
            answer(exchange, 200, JSON.writeValueAsBytes(answers));
        } catch (SQLException | RuntimeException e) {
            answer(exchange, 500, error("SERVER_ERROR", String.valueOf(e)));
        }
    }

    /** The caller of the session token (GUID:secret, the secret's salted SHA-256 stored) or of the request secret. */
    private Caller caller(Connection db, String token, String secret) throws SQLException {
        final Caller caller = new Caller();
        if (token == null) {
            // Without a token, only a secret equal to the one given at start yields a caller. That
            // caller has no site, so documents walks every site. With no secret configured, a
            // tokenless request never gets a caller.
            caller.m_all = m_secret != null && m_secret.equals(secret);
            return caller.m_all ? caller : null;
        }
        // a two-part token, GUID:secret, or a one-part one, the session id of a session without a salt
        final int colon = token.indexOf(':');
        try (PreparedStatement query = db.prepareStatement("SELECT s.hashed_secret, s.salt, u.id, u.site_id, u.site_role_id,"
                + " su.admin_level FROM sessions s JOIN users u ON u.id = s.user_id JOIN system_users su ON su.id = u.system_user_id"
                + " WHERE s.session_id = ?")) {
            // The GUID part is looked up lower-cased. A one-part token passes only for a session
            // whose salt is null or empty. A two-part token passes when the lower-case hex SHA-256
            // of its secret followed by the stored salt equals the stored hash.
            query.setString(1, colon < 0 ? token : token.substring(0, colon).toLowerCase());
            try (ResultSet row = query.executeQuery()) {
                if (!row.next() || (colon < 0 ? row.getString(2) != null && !row.getString(2).isEmpty()
                        : !sha256(token.substring(colon + 1) + row.getString(2)).equals(row.getString(1)))) {
                    return null;
                }
                caller.m_userId = row.getInt(3);
                caller.m_siteId = row.getInt(4);
                // Either role id, or an admin level of at least 10, sets m_all. That skips the
                // grant check in documents but keeps m_siteId, so such a caller still sees only
                // the session's site.
                caller.m_all = row.getInt(5) == 1 || row.getInt(5) == 11 || row.getInt(6) >= 10;
            }
        }
        try (PreparedStatement query = db.prepareStatement("SELECT group_id FROM group_users WHERE user_id = ?")) {
            query.setInt(1, caller.m_userId);
            try (ResultSet row = query.executeQuery()) {
                while (row.next()) {
                    caller.m_groupIds.add(row.getInt(1));
                }
            }
        }
        return caller;
    }

    /** The documents of every content type, of the caller's site (of every site for the service), that the caller may read. */
    private List<Map<String, Object>> documents(Connection db, Caller caller) throws SQLException {
        final List<Integer> siteIds = new ArrayList<>();
        if (caller.m_siteId != null) {
            siteIds.add(caller.m_siteId);
        } else {
            try (PreparedStatement query = db.prepareStatement("SELECT id FROM sites"); ResultSet row = query.executeQuery()) {
                while (row.next()) {
                    siteIds.add(row.getInt(1));
                }
            }
        }
        final List<Map<String, Object>> documents = new ArrayList<>();
        for (int siteId : siteIds) {
            final Map<String, Boolean> readable = caller.m_all ? null : readable(db, caller, siteId);
            for (Map.Entry<String, String[]> type : TYPES.entrySet()) {
                try (PreparedStatement query = db.prepareStatement(type.getValue()[0])) {
                    query.setInt(1, siteId);
                    try (ResultSet row = query.executeQuery()) {
                        final ResultSetMetaData columns = row.getMetaData();
                        while (row.next()) {
                            final Map<String, Object> document = new TreeMap<>();
                            for (int i = 1; i <= columns.getColumnCount(); i++) {
                                document.put(columns.getColumnLabel(i), value(row.getObject(i)));
                            }
                            document.put("type", type.getKey());
                            document.put("tags", new ArrayList<>());
                            // value turns ints into Long, so ownerId is compared with a Long. A
                            // view is kept on a read of its own or of its workbook. A denial on
                            // the view alone therefore doesn't hide it when the workbook is
                            // readable.
                            if (readable == null || Objects.equals(document.get("ownerId"), caller.m_userId.longValue())
                                    || readable.getOrDefault(type.getValue()[1] + ":" + document.get("id"), false)
                                    || "view".equals(type.getKey()) && readable.getOrDefault("WORKBOOK:" + document.get("workbookId"), false)) {
                                documents.add(document);
                            }
                        }
                    }
                }
            }
            for (NavigableMap<Long, Map<String, Object>> replicas : m_replicas.values()) {
                for (Map<String, Object> replica : replicas.values()) {
                    @SuppressWarnings("unchecked")
                    final Map<String, Object> document = (Map<String, Object>) replica.get("document");
                    // The siteId of an indexed document was widened to Long by value when index
                    // stored it, so the loop's site is boxed as a Long to compare.
                    if (document != null && Objects.equals(document.get("siteId"), (long) siteId) && (readable == null
                            || Objects.equals(document.get("ownerId"), caller.m_userId.longValue())
                            || readable.getOrDefault(document.get("type").toString().toUpperCase() + ":" + document.get("id"), false))) {
                        documents.add(new TreeMap<>(document));
                    }
                }
            }
        }
        return documents;
    }

    /**
     * Whether the caller may read each item of the site that has read grants for them: a rule of the user wins over
     * one of their groups, and a denial over an allowance of the same grantee kind.
     */
    private static Map<String, Boolean> readable(Connection db, Caller caller, int siteId) throws SQLException {
        final Map<String, int[]> rules = new HashMap<>();
        try (PreparedStatement query = db.prepareStatement("SELECT upper(authorizable_type), authorizable_id, grantee_type,"
                + " grantee_id, permission FROM next_gen_permissions WHERE site_id = ? AND capability_id = ?")) {
            query.setInt(1, siteId);
            query.setInt(2, READ);
            try (ResultSet row = query.executeQuery()) {
                while (row.next()) {
                    final boolean user = "User".equalsIgnoreCase(row.getString(3));
                    if (user ? row.getInt(4) != caller.m_userId : !caller.m_groupIds.contains(row.getInt(4))) {
                        continue;
                    }
                    // per item: user allow, user deny, group allow, group deny (ExplicitPermissionMode 3, 4, 1, 2)
                    final int[] rule = rules.computeIfAbsent(row.getString(1) + ":" + row.getInt(2), k -> new int[4]);
                    final int permission = row.getInt(5);
                    // Any permission other than 3, 4 or 1 counts as a group deny.
                    rule[permission == 3 ? 0 : permission == 4 ? 1 : permission == 1 ? 2 : 3]++;
                }
            }
        }
        final Map<String, Boolean> readable = new HashMap<>();
        // For example, a user allow with a group deny reads true, and a group allow with a group
        // deny reads false. An item with no matching rule stays out of the map, which documents
        // reads as false.
        rules.forEach((item, rule) -> readable.put(item, rule[1] > 0 ? false : rule[0] > 0 || rule[3] == 0 && rule[2] > 0));
        return readable;
    }

    private static Object value(Object column) {
        if (column instanceof Timestamp) {
            return ((Timestamp) column).toInstant().atOffset(ZoneOffset.UTC).toString();
        }
        if (column instanceof Integer || column instanceof Short) {
            return ((Number) column).longValue();
        }
        return column;
    }

    /** Every word of the terms is in the title, description, caption, owner or project name (case aside). */
    private static boolean matches(Map<String, Object> document, String terms) {
        if (terms == null || terms.isBlank()) {
            return true;
        }
        final String text = (document.get("title") + " " + document.get("description") + " " + document.get("caption") + " "
                + document.get("ownerName") + " " + document.get("projectName")).toLowerCase();
        for (String word : terms.toLowerCase().trim().split("\\s+")) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    /** The page of the hits the browse asks for, with its facets: {@code {"hits":{...},"facets":[...]}}. */
    private static Map<String, Object> results(Browse browse, List<Map<String, Object>> hits) {
        final List<String[]> order = new ArrayList<>();
        if (browse.getOrderBy() != null && !browse.getOrderBy().isBlank()) {
            for (String clause : browse.getOrderBy().split(",")) {
                final String[] parts = clause.trim().split("\\s+");
                order.add(new String[] {parts[0], parts.length > 1 ? parts[1] : "asc"});
            }
        }
        Comparator<Map<String, Object>> comparator = (a, b) -> 0;
        for (String[] clause : order) {
            final Comparator<Map<String, Object>> field = (a, b) -> compareNullsLast(a.get(clause[0]), b.get(clause[0]));
            comparator = comparator.thenComparing("desc".equalsIgnoreCase(clause[1]) ? field.reversed() : field);
        }
        // ties (and no order) in the order of the type and id
        comparator = comparator.thenComparing(d -> (String) d.get("type")).thenComparing(d -> (Long) d.get("id"));
        final List<Map<String, Object>> sorted = new ArrayList<>(hits);
        sorted.sort(comparator);
        final List<Map<String, Object>> all = browse.getCollapse() == null ? sorted : collapse(sorted, browse.getCollapse().getField());

        final List<Facet> facets = new ArrayList<>();
        for (Facet asked : browse.getFacets() == null ? Collections.<Facet>emptyList() : browse.getFacets()) {
            facets.add(facet(asked, all));
        }
        final int limit = browse.getLimit() == null || browse.getLimit() <= 0 ? 10 : browse.getLimit();
        int from;
        final long pageIndex;
        if (browse.getSearchAfter() != null && !browse.getSearchAfter().isEmpty()) {
            from = 0;
            // The page starts just past the first document whose sort values equal searchAfter.
            // For example, a match at index 24 with limit 10 gives from 25 and pageIndex 2. With
            // no match, from ends at all.size() and the page is empty.
            while (from < all.size() && !sortValues(all.get(from), order).equals(browse.getSearchAfter())) {
                from++;
            }
            from = Math.min(from + 1, all.size());
            pageIndex = from / limit;
        } else {
            pageIndex = browse.getPage() == null || browse.getPage() < 0 ? 0 : browse.getPage();
            from = (int) Math.min(all.size(), pageIndex * limit);
        }
        final List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> document : all.subList(from, Math.min(all.size(), from + limit))) {
            final Map<String, Object> fields = new TreeMap<>(document);
            fields.remove("collapseCount");
            if (browse.getFields() != null && !browse.getFields().isEmpty()) {
                fields.keySet().retainAll(browse.getFields());
                fields.put("type", document.get("type"));
            }
            final Map<String, Object> item = new LinkedHashMap<>();
            item.put("uri", "tableau://" + document.get("siteLuid") + "/" + document.get("type") + "/" + document.get("luid"));
            item.put("fields", fields);
            item.put("collapseCount", document.get("collapseCount"));
            items.add(item);
        }
        final Map<String, Object> page = new LinkedHashMap<>();
        page.put("items", items);
        page.put("total", all.size());
        page.put("pageIndex", pageIndex);
        page.put("limit", limit);
        page.put("searchAfter", items.isEmpty() ? null : sortValues(all.get(from + items.size() - 1), order));
        page.put("facets", facets);
        final Map<String, Object> results = new LinkedHashMap<>();
        results.put("hits", page);
        results.put("facets", facets);
        return results;
    }

    /** The values a following page searches after: the sort fields', then the type and id. */
    private static List<Object> sortValues(Map<String, Object> document, List<String[]> order) {
        final List<Object> values = new ArrayList<>();
        for (String[] clause : order) {
            values.add(document.get(clause[0]));
        }
        values.add(document.get("type"));
        values.add(document.get("id"));
        // The round trip through Jackson gives the values the types untyped JSON reads into, e.g.
        // a small Long id comes back as an Integer.
        return JSON.convertValue(values, List.class);
    }

    /** One document per value of the field (the first in order), counting the documents collapsed into it. */
    private static List<Map<String, Object>> collapse(List<Map<String, Object>> sorted, String field) {
        final Map<Object, Map<String, Object>> first = new LinkedHashMap<>();
        for (Map<String, Object> document : sorted) {
            // Documents are keyed by the text of the field, so 3 and "3" fall together, and all
            // documents lacking the field share the key "null". The count includes the kept first
            // one, so three alike give 3.
            final Map<String, Object> kept = first.computeIfAbsent(String.valueOf(document.get(field)), k -> {
                final Map<String, Object> copy = new TreeMap<>(document);
                copy.put("collapseCount", 0L);
                return copy;
            });
            kept.put("collapseCount", (Long) kept.get("collapseCount") + 1);
        }
        return new ArrayList<>(first.values());
    }

    private static Facet facet(Facet asked, List<Map<String, Object>> hits) {
        final Map<String, Long> counts = new HashMap<>();
        final Map<String, Object> raw = new HashMap<>();
        for (Map<String, Object> document : hits) {
            final Object value = document.get(asked.getField());
            for (Object one : value instanceof List ? (List<?>) value : Collections.singletonList(value)) {
                if (one != null) {
                    counts.merge(one.toString(), 1L, Long::sum);
                    raw.put(one.toString(), one);
                }
            }
        }
        Comparator<String> order = asked.getSort() == Facet.ValueSort.BY_VALUE
                ? (a, b) -> compareNullsLast(raw.get(a), raw.get(b))
                : Comparator.comparing(counts::get);
        if (asked.getDirection() == Facet.ValueSortDirection.DESC
                || asked.getDirection() == null && asked.getSort() != Facet.ValueSort.BY_VALUE) {
            order = order.reversed();
        }
        final Facet answer = new Facet(asked.getField());
        answer.setSort(asked.getSort());
        answer.setDirection(asked.getDirection());
        answer.setLimit(asked.getLimit());
        answer.setValues(counts.keySet().stream().sorted(order)
                .limit(asked.getLimit() == null ? Long.MAX_VALUE : asked.getLimit())
                .map(v -> new Facet.FacetValue(v, counts.get(v))).collect(Collectors.toList()));
        return answer;
    }

    /** Numbers (and numeric text) by number, booleans by value, text without case; null after everything. */
    static int compareNullsLast(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : 1) : -1;
        }
        final Double x = number(a);
        final Double y = number(b);
        if (x != null && y != null) {
            return Double.compare(x, y);
        }
        // For example, 10 against "9" compares as numbers. Text equal apart from case falls back
        // to a case-sensitive compare, so only identical text gives 0. A reversed descending
        // clause puts nulls first.
        final int text = a.toString().compareToIgnoreCase(b.toString());
        return text != 0 ? text : a.toString().compareTo(b.toString());
    }

    private static Double number(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return value instanceof String && !((String) value).isBlank() ? Double.valueOf((String) value) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Reads a filter expression: {@code field = value}, {@code !=}, {@code >}, {@code >=}, {@code <}, {@code <=},
     * {@code in (v, ...)}, {@code contains}, {@code startswith} (of a word of the field, case aside), {@code is null},
     * {@code is not null}; joined by {@code and} (before {@code or}) and grouped in parentheses. Values are numbers,
     * {@code true}/{@code false} or quoted text with backslash escapes. A list field matches if one of its values does.
     */
    static final class FilterParser {
        private final List<String> m_tokens = new ArrayList<>();
        private int m_next;

        FilterParser(String expression) {
            int i = 0;
            while (i < expression.length()) {
                final char c = expression.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (c == '"') {
                    final StringBuilder text = new StringBuilder("\"");
                    i++;
                    while (i < expression.length() && expression.charAt(i) != '"') {
                        // The leading quote stays as a marker for literal to tell text from
                        // numbers and words. A backslash takes the next character as it is, so \"
                        // embeds a quote.
                        text.append(expression.charAt(i) == '\\' && i + 1 < expression.length() ? expression.charAt(++i) : expression.charAt(i));
                        i++;
                    }
                    if (i >= expression.length()) {
                        throw new IllegalArgumentException("Unterminated text in filter: " + expression);
                    }
                    m_tokens.add(text.toString());
                    i++;
                } else if ("(),".indexOf(c) >= 0) {
                    m_tokens.add(String.valueOf(c));
                    i++;
                } else if ("=!<>".indexOf(c) >= 0) {
                    final boolean two = i + 1 < expression.length() && expression.charAt(i + 1) == '=';
                    m_tokens.add(expression.substring(i, two ? i + 2 : i + 1));
                    i += two ? 2 : 1;
                } else {
                    final int start = i;
                    while (i < expression.length() && !Character.isWhitespace(expression.charAt(i))
                            && "(),=!<>\"".indexOf(expression.charAt(i)) < 0) {
                        i++;
                    }
                    m_tokens.add(expression.substring(start, i));
                }
            }
        }

        Predicate<Map<String, Object>> parse() {
            if (m_tokens.isEmpty()) {
                return d -> true;
            }
            final Predicate<Map<String, Object>> expression = or();
            if (m_next != m_tokens.size()) {
                throw new IllegalArgumentException("Unexpected '" + m_tokens.get(m_next) + "' in filter");
            }
            return expression;
        }

        private String peek() {
            return m_next < m_tokens.size() ? m_tokens.get(m_next) : null;
        }

        private String take() {
            if (m_next >= m_tokens.size()) {
                throw new IllegalArgumentException("The filter ends too early");
            }
            return m_tokens.get(m_next++);
        }

        private Predicate<Map<String, Object>> or() {
            Predicate<Map<String, Object>> left = and();
            while ("or".equalsIgnoreCase(peek())) {
                take();
                left = left.or(and());
            }
            return left;
        }

        private Predicate<Map<String, Object>> and() {
            Predicate<Map<String, Object>> left = term();
            while ("and".equalsIgnoreCase(peek())) {
                take();
                left = left.and(term());
            }
            return left;
        }

        private Predicate<Map<String, Object>> term() {
            final String first = take();
            if ("(".equals(first)) {
                final Predicate<Map<String, Object>> inner = or();
                if (!")".equals(take())) {
                    throw new IllegalArgumentException("A group of the filter is not closed");
                }
                return inner;
            }
            final String field = first;
            final String operator = take().toLowerCase();
            switch (operator) {
                case "is":
                    final boolean not = "not".equalsIgnoreCase(peek());
                    if (not) {
                        take();
                    }
                    if (!"null".equalsIgnoreCase(take())) {
                        throw new IllegalArgumentException("'is' takes null or not null");
                    }
                    return d -> isNull(d.get(field)) != not;
                case "in":
                    if (!"(".equals(take())) {
                        throw new IllegalArgumentException("'in' takes a list in parentheses");
                    }
                    final List<Object> values = new ArrayList<>();
                    do {
                        values.add(literal(field, take()));
                    } while (",".equals(take()));
                    // A null field never matches. Listed numbers stay as text, but
                    // compareNullsLast compares them with the field's Long values as numbers.
                    return d -> values.stream().anyMatch(v -> any(d.get(field), x -> compareNullsLast(x, v) == 0 && x != null));
                case "=":
                case "!=":
                case ">":
                case ">=":
                case "<":
                case "<=":
                    final Object value = literal(field, take());
                    // != holds when no element equals the value, including a null field or an
                    // empty list.
                    return d -> "!=".equals(operator) != any(d.get(field), x -> x != null && compares(operator, compareNullsLast(x, value)));
                case "contains":
                case "startswith":
                    final String text = String.valueOf(literal(field, take())).toLowerCase();
                    return d -> any(d.get(field), x -> x != null && words(x).anyMatch(
                            w -> "contains".equals(operator) ? w.contains(text) : w.startsWith(text)));
                default:
                    throw new IllegalArgumentException("Unknown operator '" + operator + "' in filter");
            }
        }

        private static boolean compares(String operator, int comparison) {
            switch (operator) {
                case ">":
                    return comparison > 0;
                case ">=":
                    return comparison >= 0;
                case "<":
                    return comparison < 0;
                case "<=":
                    return comparison <= 0;
                default:
                    return comparison == 0;
            }
        }

        /**
         * The whole lower-cased text and each run of letters or digits are tried, so startswith
         * "sal" matches "Q3 Sales".
         */
        private static java.util.stream.Stream<String> words(Object value) {
            final String text = value.toString().toLowerCase();
            return java.util.stream.Stream.concat(java.util.stream.Stream.of(text),
                    java.util.Arrays.stream(text.split("[^\\p{L}\\p{N}]+")));
        }

        private static boolean isNull(Object value) {
            return value == null || value instanceof List && ((List<?>) value).isEmpty();
        }

        private static boolean any(Object value, Predicate<Object> test) {
            return value instanceof List ? ((List<?>) value).stream().anyMatch(test) : test.test(value);
        }

        /** A value of the filter; a content type's name (field "type") without case, as the types are registered. */
        private static Object literal(String field, String token) {
            if (token.startsWith("\"")) {
                return "type".equals(field) ? token.substring(1).toLowerCase() : token.substring(1);
            }
            if ("true".equalsIgnoreCase(token) || "false".equalsIgnoreCase(token)) {
                return Boolean.valueOf(token);
            }
            if (number(token) == null) {
                throw new IllegalArgumentException("Not a value in filter: " + token);
            }
            return token;
        }
    }

    private static String sha256(String text) {
        try {
            final StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] error(String error, String message) throws IOException {
        final Map<String, Object> body = new LinkedHashMap<>();
        body.put("error", error);
        body.put("message", message);
        return JSON.writeValueAsBytes(body);
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
