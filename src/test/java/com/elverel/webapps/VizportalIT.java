package com.elverel.webapps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.vizportal.endpoint.VizportalMaintenanceService;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.Duration;
import java.util.Map;
import java.util.UUID;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.common.SolrDocumentList;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TSocket;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * vizportal's WAR in Tomcat 9 (one start for the class): its root context and its four dispatcher contexts start on
 * the repository and ZooKeeper that .ci/run starts (the shipped node settings; the maintenance service on a free
 * port), and each API answers through the program's own code. The search index rebuild indexes into Solr, which the
 * test starts in this JVM on the node settings' search port 18983 (stubs/solr/StandaloneSolr).
 */
class VizportalIT {

    private static TomcatWebApp s_vizportal;
    private static int s_maintenancePort;

    @BeforeAll
    static void start() throws Exception {
        final int maintenancePort;
        try (ServerSocket socket = new ServerSocket(0)) {
            maintenancePort = socket.getLocalPort();
        }
        s_maintenancePort = maintenancePort;
        // the search index finds a view's project as the project refactoring does (the only way the code has)
        s_vizportal = TomcatWebApp.start("vizportal", Map.of("worker0.vizportal.maintenance.port", Integer.toString(maintenancePort),
                "features.RefactorProject", "true"),
                Map.of(), Duration.ofMinutes(5));
    }

    @AfterAll
    static void stop() throws InterruptedException {
        if (s_vizportal != null) {
            s_vizportal.close();
        }
    }

    private static HttpResponse<String> webClient(String method) throws IOException, InterruptedException {
        return s_vizportal.post("/api/web/v1/" + method, "application/json", "{\"method\":\"" + method + "\",\"params\":{}}");
    }

    @Test
    void answersItsStatusAndServerInfo() throws Exception {
        final HttpResponse<String> health = s_vizportal.get("/status/check/health");
        assertEquals(200, health.statusCode(), health.body());
        assertTrue(health.body().contains("\"status\":\"ok\""), health.body());
        final HttpResponse<String> serverInfo = s_vizportal.get("/api/rest/3.15/serverInfo");
        assertEquals(200, serverInfo.statusCode(), serverInfo.body());
        assertTrue(serverInfo.body().contains("<productVersion build=\"20241.0\">"), serverInfo.body());
    }

    @Test
    void restSignInWithAWrongPasswordIsRefused() throws Exception {
        final HttpResponse<String> signIn = s_vizportal.post("/api/rest/3.15/auth/signin", "application/xml",
                "<tsRequest><credentials name=\"nobody\" password=\"wrong\"><site contentUrl=\"\"/></credentials></tsRequest>");
        assertEquals(401, signIn.statusCode(), signIn.body());
        assertTrue(signIn.body().contains("<error code=\"401001\">"), signIn.body());
    }

    @Test
    void webClientGivesItsSettingsAndTheKeyToEncryptAPasswordWith() throws Exception {
        final HttpResponse<String> settings = webClient("getServerSettingsUnauthenticated");
        assertEquals(200, settings.statusCode(), settings.body());
        assertTrue(settings.body().contains("\"defaultLocale\":\"en_US\""), settings.body());
        // the login key is kept in a new session: a transaction of a class built in source form
        final HttpResponse<String> key = webClient("generatePublicKey");
        assertEquals(200, key.statusCode(), key.body());
        assertTrue(key.body().matches("\\{\"result\":\\{\"keyId\":\"\\w+\",\"modulus\":\"[0-9a-f]+\",\"exponent\":\"10001\"}}"),
                key.body());
    }

    @Test
    void clientXmlHandshakeAnswersTheServersAuthInfo() throws Exception {
        final HttpResponse<String> handshake = s_vizportal.get("/api/clientxml/auth");
        assertEquals(200, handshake.statusCode(), handshake.body());
        assertTrue(handshake.body().contains("<LoginUrl><ssl>no</ssl><url>/vizportal/api/clientxml/auth/login</url></LoginUrl>"),
                handshake.body());
        assertTrue(handshake.body().contains("<authentication_type>user-password</authentication_type>"), handshake.body());
    }

    @Test
    void rebuildSearchIndexIndexesTheDefaultSitesWorkbookIntoSolr() throws Exception {
        solr.StandaloneSolr.main(new String[] {"18983", Files.createTempDirectory("solr-home").toString()});
        final String name = "Regional Sales " + UUID.randomUUID();
        final int siteId;
        try (Connection db = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:15432/workgroup", "postgres", "")) {
            siteId = insert(db, "SELECT id FROM sites WHERE name = ?", "Default");
            final int systemUserId = insert(db, "INSERT INTO system_users (id, name, friendly_name, domain_id, admin_level, state)"
                    + " VALUES (nextval('system_users_id_seq'), ?, ?, (SELECT min(id) FROM domains), 0, 'active') RETURNING id",
                    "dana" + UUID.randomUUID(), "Dana");
            final int userId = insert(db, "INSERT INTO users (id, site_id, system_user_id, site_role_id, luid, domain_id) VALUES"
                    + " (nextval('users_id_seq'), ?, ?, 8, ?, (SELECT min(id) FROM domains)) RETURNING id", siteId, systemUserId,
                    UUID.randomUUID().toString());
            final int projectId = insert(db, "INSERT INTO projects (id, created_at, updated_at, admin_insights_enabled,"
                    + " controlled_permissions_enabled, nested_projects_permissions_included, luid, name, lower_name, site_id, state,"
                    + " owner_id) VALUES (nextval('projects_id_seq'), now(), now(), false, false, false, ?, ?, lower(?), ?, 'active', ?)"
                    + " RETURNING id", UUID.randomUUID(), name, name, siteId, userId);
            final int workbookId = insert(db, "INSERT INTO workbooks (id, created_at, updated_at, first_published_at,"
                    + " last_published_at, name, repository_url, site_id, project_id, luid, state, revision, content_version,"
                    + " data_engine_extracts, display_tabs, default_view_index, extract_creation_pending, extract_encryption_state,"
                    + " incrementable_extracts, is_private, lock_version, published_all_sheets, refreshable_extracts, show_toolbar,"
                    + " size, view_count, is_deleted, owner_id, modified_by_user_id) VALUES (nextval('workbooks_id_seq'), now(), now(),"
                    + " now(), now(), ?, ?, ?, ?, ?, 'active', '1.0', 1, false, true, 0, 0, 0, false, false, 0, true, false, true, 0, 1,"
                    + " false, ?, ?) RETURNING id", name, name, siteId, projectId, UUID.randomUUID(), userId, userId);
            insert(db, "INSERT INTO projects_contents (id, content_id, content_type, project_id, site_id) VALUES"
                    + " (nextval('projects_contents_id_seq'), ?, 'workbook', ?, ?) RETURNING id", workbookId, projectId, siteId);
            insert(db, "INSERT INTO views (id, created_at, updated_at, first_published_at, index, is_deleted, luid, name,"
                    + " repository_url, revision, sheet_id, sheettype, site_id, state, title, workbook_id, owner_id) VALUES"
                    + " (nextval('views_id_seq'), now(), now(), now(), 0, false, ?, ?, ?, '1.0', ?, 'worksheet', ?, 'active', ?, ?, ?)"
                    + " RETURNING id", UUID.randomUUID(), "Overview", name + "/sheets/Overview", "Overview", siteId, "Overview",
                    workbookId, userId);
        }

        try (TSocket socket = new TSocket("127.0.0.1", s_maintenancePort)) {
            socket.open();
            new VizportalMaintenanceService.Client(new TBinaryProtocol(socket)).rebuildSearchIndex();
        }

        try (HttpSolrClient workbooks = new HttpSolrClient.Builder("http://127.0.0.1:18983/solr/workbook").build()) {
            final SolrDocumentList found = workbooks.query(new SolrQuery("name:\"" + name + "\"")).getResults();
            assertEquals(1, found.getNumFound(), s_vizportal.log());
            assertEquals(siteId, found.get(0).getFieldValue("site_id"));
            assertEquals(name, found.get(0).getFieldValue("project_name"));
            assertEquals("Dana", found.get(0).getFieldValue("owner_name"));
        }
    }

    private static int insert(Connection db, String sql, Object... values) throws Exception {
        try (PreparedStatement statement = db.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            try (ResultSet result = statement.executeQuery()) {
                result.next();
                return result.getInt(1);
            }
        }
    }
}
