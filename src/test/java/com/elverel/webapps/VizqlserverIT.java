/*
 * start writes a site named SITE straight into the repository, with two site users, a project, a
 * workbook and its one view. It then stores the workbook's file where the app's file-system
 * storage looks for it, and only after that starts the app in Tomcat; stop closes it. Every test
 * talks HTTP to that one app through the shared client and builds each address with uri, which
 * reads the listening port from the server log, so no request works before start has returned.
 * Sessions come from trusted tickets redeemed at /app/trusted/<ticket>/<view>, whose cookies, and
 * the XSRF token signIn takes from them, are sent back by hand. Each test asks for its own
 * tickets, so none relies on another having run first.
 */
package com.elverel.webapps;

import static com.elverel.testsupport.RepositoryRows.PORT;
import static com.elverel.testsupport.RepositoryRows.connect;
import static com.elverel.testsupport.RepositoryRows.insert;
import static com.elverel.testsupport.RepositoryRows.siteUser;
import static com.elverel.testsupport.RepositoryRows.systemUser;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.time.Duration;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * vizqlserver's WAR in Tomcat 9 (under its vizqlserver.urlprefix), started once on the repository that .ci/run makes
 * (the shipped node settings; -Drepository.port picks another PostgreSQL): the sessions' status, trusted tickets
 * for a user of the repository redeemed into a session, that session's view requests, CSP reports and the server
 * metrics switch, and the routes of a viz session (commands, exports, customized views, snapshots, uploads, extracts,
 * publishing), which find no session: only the viz engine, whose stand-in is unavailable, makes one. The repository has no site until one is made, and nothing of the program makes one while the
 * licence is refused, so the test writes its site, its (unlicensed) site user and a view itself.
 */
class VizqlserverIT {

    /**
     * A new name on each run: "it" followed by System.nanoTime() in base 36, so a nanoTime of 1000
     * (27·36 + 28) gives "itrs". Sites written by earlier runs into the same repository then never
     * clash with this one.
     */
    private static final String SITE = "it" + Long.toString(System.nanoTime(), 36);
    /**
     * A default HttpClient follows no redirects and keeps no cookies, which is why the tests see
     * the 302 answers themselves and pass every session cookie in an explicit Cookie header.
     */
    private static final HttpClient CLIENT = HttpClient.newHttpClient();
    /**
     * Prefixed with SITE so that a file left in the storage folder by an earlier run is never
     * taken for this run's workbook.
     */
    private static final String WORKBOOK_FILE = SITE + "-superstore.twb";

    /**
     * Set only once start has written the repository rows and the workbook file; stays null if
     * setup fails before that, which stop allows for.
     */
    private static TomcatWebApp s_vizqlserver;

    @BeforeAll
    static void start() throws Exception {
        // The connection is closed at the end of this block, before Tomcat starts, so the app
        // reads rows that are already committed by whatever insert does.
        try (Connection db = connect()) {
            // The VALUES list must line up with the column list. After afe_enabled and the five
            // numbers come 46 booleans, allow_live_query_sync through web_zone_content_enabled,
            // all written by ", false".repeat(46). The last five values then fill
            // content_admin_mode through web_extraction_enabled. Name and url_namespace are both
            // SITE, which is what the /t/SITE/ paths and the :site=SITE parameters below name.
            final int siteId = insert(db, "INSERT INTO sites (id, name, url_namespace, status, luid, created_at, updated_at,"
                    + " afe_enabled, request_access, user_visibility, admin_insights_publish_frequency, materialized_views_mode,"
                    + " auto_suspend_refresh_inactivity_window, allow_live_query_sync, allow_subscriptions_attach_pdf,"
                    + " authoring_disabled, auto_suspend_refresh_enabled, backgrounder_governance_default_limit_enabled,"
                    + " biometrics_mobile_enabled, cache_warmup_enabled, cataloging_enabled, commenting_enabled,"
                    + " commenting_mentions_enabled, data_alerts_enabled, derived_permissions_enabled, dqw_subscriptions_enabled,"
                    + " einstein_in_flow_enabled, explain_data_enabled, flow_auto_save_enabled,"
                    + " flow_output_subscriptions_data_as_email_attachment_enabled, flow_output_subscriptions_data_in_email_body_enabled,"
                    + " flow_output_subscriptions_enabled, flow_parameters_any_type_enabled, flow_parameters_enabled, flows_enabled,"
                    + " guest_access_enabled, iba_enabled, linked_tasks_enabled, linked_tasks_run_now_enabled, metrics_enabled,"
                    + " named_sharing_enabled, notification_enabled, notify_site_admins_on_throttle, obfuscation_enabled,"
                    + " personal_space_enabled, public_collections_enabled, run_now_enabled, self_service_schedule_for_flow_enabled,"
                    + " self_service_schedule_for_refresh_enabled, sheet_image_enabled, site_invite_notification_enabled,"
                    + " subscribe_others_enabled, subscriptions_enabled, support_access_enabled, version_history_enabled,"
                    + " viz_recs_enabled, viz_recs_username_enabled, web_editing_enabled, web_zone_content_enabled,"
                    + " content_admin_mode, extract_encryption_mode, ask_data_mode, tag_limit, web_extraction_enabled)"
                    + " VALUES (nextval('sites_id_seq'), ?, ?, 'active', ?, now(), now(), true, 0, 0, 0, 1, 32"
                    + ", false".repeat(46) + ", 2, 0, 'disabled_by_default', 50, 1) RETURNING id", SITE, SITE, UUID.randomUUID());
            // The code treats 0 as "no local domain yet" and then writes one; otherwise it reuses
            // the lowest existing local domain, so repeated runs don't add domains.
            int domainId = insert(db, "SELECT min(id) FROM domains WHERE family = ?", "local");
            if (domainId == 0) {
                // coalesce makes the id 1 when the domains table is empty, and otherwise one above
                // the largest id.
                domainId = insert(db, "INSERT INTO domains (id, family, name, short_name) VALUES"
                        + " ((SELECT coalesce(max(id), 0) + 1 FROM domains), ?, ?, ?) RETURNING id", "local", "local", "local");
            }
            // a site user without a licence (site role Unlicensed), as the site's new users are here
            final int userId = siteUser(db, siteId, systemUser(db, "alice", "Alice", domainId), 8);
            // a site administrator, written the way DataserverIT writes one (nothing of the program grants the role
            // while the licence is refused)
            siteUser(db, siteId, systemUser(db, "carol", "Carol", domainId), 11);
            // a workbook of another owner, with one view, on which the user holds no permission
            final int projectId = insert(db, "INSERT INTO projects (id, created_at, updated_at, admin_insights_enabled,"
                    + " controlled_permissions_enabled, nested_projects_permissions_included, luid, name, lower_name, site_id, state)"
                    + " VALUES (nextval('projects_id_seq'), now(), now(), false, false, false, ?, ?, ?, ?, 'active') RETURNING id",
                    UUID.randomUUID(), "Default", "default", siteId);
            // data_id holds WORKBOOK_FILE, the name the workbook's file is stored under below. The
            // workbook has no owner column set here, so neither test user owns it.
            final int workbookId = insert(db, "INSERT INTO workbooks (id, created_at, updated_at, first_published_at,"
                    + " last_published_at, name, repository_url, site_id, project_id, luid, state, revision, content_version,"
                    + " data_engine_extracts, display_tabs, default_view_index, extract_creation_pending, extract_encryption_state,"
                    + " incrementable_extracts, is_private, lock_version, published_all_sheets, refreshable_extracts, show_toolbar,"
                    + " size, view_count, is_deleted, data_id) VALUES (nextval('workbooks_id_seq'), now(), now(), now(), now(), ?, ?, ?, ?,"
                    + " ?, 'active', '1.0', 1, false, true, 0, 0, 0, false, false, 0, true, false, true, 0, 0, false, ?) RETURNING id",
                    "Superstore", "Superstore", siteId, projectId, UUID.randomUUID(), WORKBOOK_FILE);
            // The view's repository_url "Superstore/sheets/Overview" is what the 403 message in
            // the ticket test quotes, with its slashes written as &#47;. Its sheet_id "Overview"
            // matches the worksheet name in the file written below.
            insert(db, "INSERT INTO views (id, created_at, updated_at, first_published_at, index, is_deleted, luid, name,"
                    + " repository_url, revision, sheet_id, sheettype, site_id, state, title, workbook_id) VALUES"
                    + " (nextval('views_id_seq'), now(), now(), now(), 0, false, ?, ?, ?, '1.0', ?, 'worksheet', ?, 'active', ?, ?)"
                    + " RETURNING id", UUID.randomUUID(), "Overview", "Superstore/sheets/Overview", "Overview", siteId, "Overview",
                    workbookId);
            // Checked inside the try so that a failed user write stops setup before Tomcat is
            // started at all.
            assertNotEquals(0, userId);
        }
        // the workbook's file in the storage service's folder, where its data_id's hash puts it
        final CRC32 crc = new CRC32();
        // The folder comes from the CRC32 of the name's UTF-8 bytes. A hash such as "1a2b3c4d"
        // puts the file at workbook/1a/2b/<WORKBOOK_FILE>.
        crc.update(WORKBOOK_FILE.getBytes(StandardCharsets.UTF_8));
        // %08x pads to eight hex digits, so substring(0, 2) and substring(2, 4) exist even for
        // small CRC values.
        final String hash = String.format("%08x", crc.getValue());
        // Resolved against the working directory of the test JVM and passed to the app as an
        // absolute path.
        final Path sos = Paths.get("target/it-tomcat/vizqlserver-sos").toAbsolutePath();
        final Path twb = sos.resolve("workbook").resolve(hash.substring(0, 2)).resolve(hash.substring(2, 4)).resolve(WORKBOOK_FILE);
        Files.createDirectories(twb.getParent());
        // A minimal workbook with the one worksheet the view row names.
        Files.writeString(twb, "<?xml version='1.0' encoding='utf-8' ?><workbook version='18.1'><worksheets>"
                + "<worksheet name='Overview'/></worksheets></workbook>");
        // The storage folder and the repository's port are handed to the app here. The file and
        // rows must already exist at this point, since the app starts against them.
        s_vizqlserver = TomcatWebApp.start("vizqlserver", Map.of("sos.provider.fileSystem.dir", sos.toString()),
                Map.of("pgsql.port", PORT), Duration.ofMinutes(5));
    }

    @AfterAll
    static void stop() throws Exception {
        // Guards the case where start failed before the app was running.
        if (s_vizqlserver != null) {
            s_vizqlserver.close();
        }
    }

    @Test
    void answersCheckStatusUnlicensed() throws Exception {
        // Asked without any session cookie.
        final HttpResponse<String> status = s_vizqlserver.get("/sessions/check_status");
        assertEquals(200, status.statusCode(), s_vizqlserver.log());
        assertEquals("vizql is unlicensed", status.body());
    }

    @Test
    void issuesTrustedTicketsRedeemedOnceIntoASessionThatAsksForAView() throws Exception {
        // bob is no user of the repository, so no ticket is issued and the body is "-1", the value
        // the next assertion rules out for alice.
        assertEquals("-1", send(post("/trusted", "username=bob&target_site=" + SITE)).body());

        // The ticket body is used as a path segment as it stands, with no encoding.
        final String ticket = send(post("/trusted", "username=alice&target_site=" + SITE)).body();
        assertNotEquals("-1", ticket, s_vizqlserver.log());
        final String view = "/t/" + SITE + "/views/Superstore/Overview";
        // The redeem answers a redirect to the view with ":embed=y" appended and sets the session
        // cookie on that redirect.
        final HttpResponse<String> redeemed = send(HttpRequest.newBuilder(uri("/app/trusted/" + ticket + view)));
        assertEquals(302, redeemed.statusCode(), s_vizqlserver.log());
        assertTrue(redeemed.headers().firstValue("Location").orElse("").endsWith(view + "?:embed=y"), redeemed.headers().toString());
        // Only the "name=value" part before the first ';' is kept, which is the form a Cookie
        // request header needs.
        final String session = redeemed.headers().allValues("Set-Cookie").stream()
                .filter(cookie -> cookie.startsWith("workgroup_session_id=")).findFirst().orElseThrow().split(";")[0];

        // The second redeem of the same ticket is refused with 403, so a ticket is good for one
        // redeem only.
        final HttpResponse<String> again = send(HttpRequest.newBuilder(uri("/app/trusted/" + ticket + view)));
        assertEquals(403, again.statusCode());
        assertTrue(again.body().contains("No such ticket, or it was redeemed already"), again.body());
        // a ticket bound to another client's address is refused from this one
        final String bound = send(post("/trusted", "username=alice&target_site=" + SITE + "&client_ip=10.9.9.9")).body();
        final HttpResponse<String> elsewhere = send(HttpRequest.newBuilder(uri("/app/trusted/" + bound + view)));
        assertEquals(403, elsewhere.statusCode());
        assertTrue(elsewhere.body().contains("The ticket is bound to another client address"), elsewhere.body());

        // the session's user asks for views: one the repository does not hold, one it may not see
        final HttpResponse<String> missing = send(HttpRequest.newBuilder(
                uri("/show?:site=" + SITE + "&:wb=Superstore&:vw=Summary&:jsonOnly=true")).header("Cookie", session));
        // Summary is no view of the workbook, so 404; Overview exists, but alice holds no
        // permission on another owner's workbook, so 403.
        assertEquals(404, missing.statusCode(), s_vizqlserver.log());
        final HttpResponse<String> show = send(HttpRequest.newBuilder(
                uri("/show?:site=" + SITE + "&:wb=Superstore&:vw=Overview&:jsonOnly=true")).header("Cookie", session));
        assertEquals(403, show.statusCode(), s_vizqlserver.log());
        assertTrue(show.body().contains("does not have permission to see view with url [Superstore&#47;sheets&#47;Overview]"),
                show.body());
    }

    @Test
    void aSiteAdministratorsViewStopsAtTheLicenceCheckAndItsExportAtTheVizEngine() throws Exception {
        // carol, the site administrator, gets past the permission check that stopped alice, so the
        // view request fails one step later.
        final String ticket = send(post("/trusted", "username=carol&target_site=" + SITE)).body();
        final String session = send(HttpRequest.newBuilder(uri("/app/trusted/" + ticket + "/t/" + SITE + "/views/Superstore/Overview")))
                .headers().allValues("Set-Cookie").stream().filter(cookie -> cookie.startsWith("workgroup_session_id="))
                .findFirst().orElseThrow().split(";")[0];
        final HttpResponse<String> show = send(HttpRequest.newBuilder(
                uri("/show?:site=" + SITE + "&:wb=Superstore&:vw=Overview&:jsonOnly=true")).header("Cookie", session));
        // 503 with the licence error rather than 403, since the permission check passed for carol.
        assertEquals(503, show.statusCode(), s_vizqlserver.log());
        assertTrue(show.body().contains("exceptioncontroller.nolicense"), show.body());
        // its export asks for no licence: it opens a transient session of the viz engine, whose stand-in configures no view
        final HttpResponse<String> export = send(HttpRequest.newBuilder(
                uri("/get_export?:site=" + SITE + "&:wb=Superstore&:vw=Overview&:format=png")).header("Cookie", session));
        // The export is expected to fail with 500. The log naming the native call shows the
        // request got as far as configuring a view in the viz engine.
        assertEquals(500, export.statusCode());
        assertTrue(s_vizqlserver.log().contains("NativeApiJNI.new_ConfigureForViewParams"), s_vizqlserver.log());
    }

    @Test
    void takesCspReports() throws Exception {
        // application/csp-report is the content type browsers use for these reports; the body
        // carries only a document-uri.
        final HttpResponse<String> report = send(HttpRequest.newBuilder(uri("/csp-report"))
                .header("Content-Type", "application/csp-report")
                .POST(HttpRequest.BodyPublishers.ofString("{\"csp-report\":{\"document-uri\":\"http://127.0.0.1/\"}}")));
        assertEquals(200, report.statusCode());
        assertEquals("<html><head>Content Security Policy report POSTed.</head></html>", report.body());
    }

    @Test
    void switchesServerMetricsForAWorkerHost() throws Exception {
        // Only "start" and "stop" are taken as the body; any other word, such as "pause", answers
        // 400.
        assertEquals(204, send(put("/server_metrics", "start")).statusCode());
        assertEquals(204, send(put("/server_metrics", "stop")).statusCode());
        assertEquals(400, send(put("/server_metrics", "pause")).statusCode());
    }

    @Test
    void routesOfAVizSessionAnswerThatTheSessionIsGone() throws Exception {
        final String[] session = signIn();
        // A well-formed session id that no viz session holds, so every route below answers 410
        // Gone instead of failing on the id's form.
        final String id = "/sessions/ABCDEF0123456789ABCDEF0123456789-0:0";
        // These are GET routes and are sent with the session cookie only.
        for (String path : new String[] {"/exportcrosstab" + id + "/views/1", "/viewData" + id + "/views/1",
                "/vudcsv" + id + "/views/1", "/cacheurl" + id + "/views/1", "/export" + id + "/layouts/1?format=image/png", "/get_customized_views" + id}) {
            assertEquals(410, send(HttpRequest.newBuilder(uri(path)).header("Cookie", session[0])).statusCode(), path);
        }
        // These are POST routes and also carry the X-XSRF-TOKEN header taken from the session's
        // XSRF-TOKEN cookie.
        for (String path : new String[] {id + "/commands/tabdoc/select", "/save_customized_view" + id, "/create_viz_snapshot" + id,
                "/trigger_extract_creation" + id, "/change_extract_to_live" + id + "?datasource_name=Sales"}) {
            assertEquals(410, send(post(path, "").header("Cookie", session[0]).header("X-XSRF-TOKEN", session[1])).statusCode(), path);
        }
        // A multipart body with the boundary "b" and one field, name=Sales.
        final HttpResponse<String> publish = send(HttpRequest.newBuilder(uri("/publish" + id)).header("Cookie", session[0])
                .header("X-XSRF-TOKEN", session[1]).header("Content-Type", "multipart/form-data; boundary=b")
                .POST(HttpRequest.BodyPublishers.ofString("--b\r\nContent-Disposition: form-data; name=\"name\"\r\n\r\nSales\r\n--b--\r\n")));
        assertEquals(410, publish.statusCode());
        // a session's end forwards to a path on this server
        final HttpResponse<String> forward = send(HttpRequest.newBuilder(uri("/destroy_forward" + id + "?path=/vizqlserver/sessions/check_status"))
                .header("Cookie", session[0]));
        assertEquals(302, forward.statusCode());
        assertTrue(forward.headers().firstValue("Location").orElse("").endsWith("/vizqlserver/sessions/check_status"));
        // what the Java side does itself: a snapshot needs its id; a file upload is made, appended to and cancelled
        assertEquals(400, send(post("/apply_viz_snapshot" + id, "").header("Cookie", session[0]).header("X-XSRF-TOKEN", session[1])).statusCode());
        // 104857600 bytes is 100 × 1024 × 1024, the upload limit given as JSON.
        assertEquals("{\"maxsize\":104857600}", send(HttpRequest.newBuilder(uri("/getMaxFileUploadSize" + id)).header("Cookie", session[0])).body());
        // The upload id is taken from the first "id":"..." in the JSON answer and reused in the
        // append and cancel paths.
        final Matcher upload = Pattern.compile("\"id\":\"([^\"]+)\"").matcher(
                send(post("/fileUploadCreate" + id, "").header("Cookie", session[0]).header("X-XSRF-TOKEN", session[1])).body());
        assertTrue(upload.find());
        final HttpResponse<String> appended = send(HttpRequest.newBuilder(uri("/fileUploadAppend" + id + "/" + upload.group(1)))
                .header("Cookie", session[0]).header("X-XSRF-TOKEN", session[1]).header("Content-Type", "application/octet-stream")
                .POST(HttpRequest.BodyPublishers.ofString("a,b\n1,2\n")));
        // "a,b\n1,2\n" is 3 + 1 + 3 + 1 = 8 bytes, so the reported size counts exactly what this
        // one append sent.
        assertTrue(appended.body().contains("\"size\":8"), appended.body());
        assertEquals(200, send(post("/fileUploadCancel" + id + "/" + upload.group(1), "").header("Cookie", session[0])
                .header("X-XSRF-TOKEN", session[1])).statusCode());
    }

    @Test
    void exportsOfAViewTheUserMayNotSeeAnswerTheErrorImage() throws Exception {
        // A fresh session of alice, who may not see Overview; the export still answers with an
        // image content type, though with status 500.
        final HttpResponse<String> export = send(HttpRequest.newBuilder(
                uri("/get_export?:site=" + SITE + "&:wb=Superstore&:vw=Overview&:format=png")).header("Cookie", signIn()[0]));
        assertEquals(500, export.statusCode());
        assertEquals("image/png", export.headers().firstValue("Content-Type").orElse(""));
    }

    /** A session of the site's user, from a trusted ticket: its cookies and its XSRF token. */
    private static String[] signIn() throws Exception {
        // The ticket is redeemed for the Overview view; only the cookies set on that redirect are
        // used, and the view itself is never fetched.
        final String ticket = send(post("/trusted", "username=alice&target_site=" + SITE)).body();
        final HttpResponse<String> redeemed = send(HttpRequest.newBuilder(uri("/app/trusted/" + ticket + "/t/" + SITE + "/views/Superstore/Overview")));
        final java.util.List<String> cookies = redeemed.headers().allValues("Set-Cookie").stream().map(cookie -> cookie.split(";")[0])
                .collect(java.util.stream.Collectors.toList());
        // With no XSRF-TOKEN cookie, orElse("=") splits into "" and "", so the token is empty
        // instead of an exception being thrown.
        final String token = cookies.stream().filter(cookie -> cookie.startsWith("XSRF-TOKEN=")).findFirst().orElse("=").split("=", 2)[1];
        // Index 0 holds all cookies joined with "; " for a Cookie header; index 1 holds the XSRF
        // token value.
        return new String[] {String.join("; ", cookies), token};
    }

    private static HttpRequest.Builder post(String path, String form) throws Exception {
        // Returns a builder, so callers can add Cookie and XSRF headers before send builds it.
        return HttpRequest.newBuilder(uri(path)).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form));
    }

    private static HttpRequest.Builder put(String path, String body) throws Exception {
        // The body is sent as text with no Content-Type header.
        return HttpRequest.newBuilder(uri(path)).PUT(HttpRequest.BodyPublishers.ofString(body));
    }

    private static HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
        // Each request gets a one-minute timeout, set on the builder just before it is built.
        return CLIENT.send(request.timeout(Duration.ofMinutes(1)).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** The app's path on the port Tomcat says it listens on. */
    private static URI uri(String path) throws Exception {
        final Matcher port = Pattern.compile("http-nio-127\\.0\\.0\\.1-(\\d+)").matcher(s_vizqlserver.log());
        assertTrue(port.find(), s_vizqlserver.log());
        // The app is served under /vizqlserver, so each path passed in starts after that prefix.
        return URI.create("http://127.0.0.1:" + port.group(1) + "/vizqlserver" + path);
    }
}
