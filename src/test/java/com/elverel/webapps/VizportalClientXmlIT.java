package com.elverel.webapps;

import static com.elverel.testsupport.RepositoryRows.PORT;
import static com.elverel.testsupport.RepositoryRows.connect;
import static com.elverel.testsupport.RepositoryRows.insert;
import static com.elverel.testsupport.RepositoryRows.siteUser;
import static com.elverel.testsupport.RepositoryRows.systemUser;
import static com.elverel.testsupport.RepositoryRows.update;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.domain.user.auth.EncryptionService;
import java.math.BigInteger;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.spec.RSAPublicKeySpec;
import java.sql.Connection;
import java.time.Duration;
import java.util.HexFormat;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * vizportal's client XML API (/api/clientxml) signed in, behind the licence: one Tomcat start for the class, on the
 * repository and ZooKeeper that .ci/run starts. After the start (which sets every site user to Unlicensed) the test
 * writes a site administrator, a server administrator and a Viewer of the Default site with parameterised SQL, signs
 * them in through the handshake and the RSA-encrypted login, and calls the desktop client's and the command-line
 * client's calls as they do (form parameters, the session's cookies).
 */
class VizportalClientXmlIT {

    private static final String PREFIX = "cx" + Long.toString(System.nanoTime(), 36);
    private static final String SITE_ADMIN = PREFIX + "site";
    private static final String SERVER_ADMIN = PREFIX + "server";
    private static final String VIEWER = PREFIX + "viewer";
    private static final String PASSWORD = "secret123";

    private static TomcatWebApp s_vizportal;

    @BeforeAll
    static void start() throws Exception {
        final int solrPort = TomcatWebApp.freePort();
        solr.StandaloneSolr.main(new String[] {Integer.toString(solrPort), Files.createTempDirectory("solr-home").toString()});
        final int contentExplorationPort = TomcatWebApp.freePort();
        contentexploration.ContentExplorationService.main(new String[] {Integer.toString(contentExplorationPort), PORT});
        s_vizportal = TomcatWebApp.start("vizportal", Map.of("worker0.searchserver.port", Integer.toString(solrPort),
                "contentexploration.endpoint.port", Integer.toString(contentExplorationPort)),
                Map.of("pgsql.port", PORT), Duration.ofMinutes(5));
        try (Connection db = connect()) {
            final int siteId = insert(db, "SELECT id FROM sites WHERE url_namespace = ?", "");
            final int domainId = insert(db, "SELECT min(id) FROM domains WHERE family = ?", "local");
            final EncryptionService encryption = new EncryptionService(null, null, null, null, null, null);
            for (Object[] user : new Object[][] {{SITE_ADMIN, 0, 11}, {SERVER_ADMIN, 10, 11}, {VIEWER, 0, 5}}) {
                final int systemUserId = systemUser(db, (String) user[0], (String) user[0], domainId);
                final String salt = encryption.generateSalt();
                update(db, "UPDATE system_users SET salt = ?, hashed_password = ?, admin_level = ? WHERE id = ?", salt,
                        encryption.calculatePasswordHash(PASSWORD, salt), user[1], systemUserId);
                siteUser(db, siteId, systemUserId, (Integer) user[2]);
            }
        }
    }

    @AfterAll
    static void stop() throws Exception {
        if (s_vizportal != null) {
            s_vizportal.close();
        }
        try (Connection db = connect()) {
            update(db, "DELETE FROM users WHERE system_user_id IN (SELECT id FROM system_users WHERE name LIKE ?)", PREFIX + "%");
            update(db, "DELETE FROM system_users WHERE name LIKE ?", PREFIX + "%");
        }
    }

    /** Job 1: sign-in, the session's user and settings, server status, sign-out (the session no longer answers). */
    @Test
    void siteAdministratorSignsInSeesItsSessionAndSignsOut() throws Exception {
        final String[] handshake = handshake();
        final HttpResponse<String> login = login(handshake, SITE_ADMIN, "");
        assertEquals(200, login.statusCode(), login.body());
        assertTrue(login.body().contains("<name>" + SITE_ADMIN + "</name>") && login.body().contains("<admin_type>site</admin_type>")
                && login.body().contains("<view_display_setting>name</view_display_setting>"), login.body());
        final Matcher session = Pattern.compile("<workgroup_session_id>(\\w+)</workgroup_session_id>").matcher(login.body());
        assertTrue(session.find(), login.body());
        final String cookies = cookies(handshake[0], login);

        final HttpResponse<String> info = get(cookies, "/auth/session_info");
        assertEquals(200, info.statusCode(), info.body());
        assertTrue(info.body().contains("<site_displayname>Default</site_displayname>"), info.body());
        assertTrue(get(cookies, "/auth/system_status").body().contains("publishing_allowed=\"true\""));
        // another user's details are the server administrator's
        final HttpResponse<String> details = get(cookies, "/user_details?username=" + VIEWER);
        assertEquals(403, details.statusCode(), details.body());
        assertTrue(details.body().contains("<code>1</code>"), details.body());

        assertEquals(302, get(cookies, "/auth/logout").statusCode());
        final HttpResponse<String> after = get(cookies, "/auth/session_info");
        assertEquals(401, after.statusCode(), after.body());
        assertTrue(after.body().contains("<code>46</code>"), after.body());
    }

    /** The handshake's rules: its key decrypts only in the session of its cookies; a wrong password is refused. */
    @Test
    void loginTakesTheHandshakesKeyInItsOwnSessionAndTheRightPassword() throws Exception {
        final String[] handshake = handshake();
        final HttpResponse<String> withoutCookies = s_vizportal.post("/api/clientxml/auth/login", "application/x-www-form-urlencoded",
                "username=" + SITE_ADMIN + "&crypted=" + encrypted(handshake[1], handshake[2], PASSWORD));
        assertEquals(401, withoutCookies.statusCode(), withoutCookies.body());
        assertTrue(withoutCookies.body().contains("Invalid session token"), withoutCookies.body());

        final String[] other = handshake();
        final HttpResponse<String> wrong = s_vizportal.post("/api/clientxml/auth/login", "application/x-www-form-urlencoded",
                "username=" + SITE_ADMIN + "&crypted=" + encrypted(other[1], other[2], "not" + PASSWORD), "Cookie", other[0]);
        assertEquals(401, wrong.statusCode(), wrong.body());
        assertTrue(wrong.body().contains("<code>16</code>"), wrong.body());
    }

    /** Site roles: the server administrator's session says so; a Viewer is refused an administrator's command. */
    @Test
    void siteRolesDecideWhoMayRunAnAdministratorsCommand() throws Exception {
        final String serverAdmin = signIn(SERVER_ADMIN);
        final HttpResponse<String> server = get(serverAdmin, "/auth/session_info");
        assertTrue(server.body().contains("<admin_type>system</admin_type>"), server.body());
        final HttpResponse<String> details = get(serverAdmin, "/user_details?username=" + VIEWER);
        assertTrue(details.body().contains("<name>" + VIEWER + "</name>"), details.body());

        final String viewer = signIn(VIEWER);
        final HttpResponse<String> session = get(viewer, "/auth/session_info");
        assertTrue(session.body().contains("<administrator>false</administrator>"), session.body());
        final HttpResponse<String> refused = post(viewer, "/create/site", "name=" + PREFIX + "v&url_namespace=" + PREFIX + "v");
        assertEquals(403, refused.statusCode(), refused.body());
        assertTrue(refused.body().contains("<code>1</code>") && refused.body().contains("errors.xmlapi.forbidden"), refused.body());
    }

    /** Job 3: sites (create two, list, switch to one, delete), with an empty name and an unknown site refused. */
    @Test
    void serverAdministratorCreatesListsSwitchesAndDeletesSites() throws Exception {
        final String admin = signIn(SERVER_ADMIN);
        for (String name : new String[] {"a", "b"}) {
            final HttpResponse<String> created = post(admin, "/create/site", "name=" + PREFIX + name + "&url_namespace=" + PREFIX + name);
            assertEquals(200, created.statusCode(), created.body());
            assertTrue(created.body().contains("<url_namespace>" + PREFIX + name + "</url_namespace>"), created.body());
        }
        final HttpResponse<String> sites = get(admin, "/list/sites");
        assertTrue(sites.body().contains("<name>" + PREFIX + "a</name>") && sites.body().contains("<name>" + PREFIX + "b</name>"),
                sites.body());

        final HttpResponse<String> empty = post(admin, "/create/site", "name=&url_namespace=" + PREFIX + "c");
        assertTrue(empty.body().contains("<code>10021</code>"), empty.body());

        // the server administrator's user of a new site is Unlicensed (the licence is refused) until written with SQL
        final HttpResponse<String> unlicensed = get(admin, "/switch_site?target_site=" + PREFIX + "a");
        assertEquals(401, unlicensed.statusCode(), unlicensed.body());
        assertTrue(unlicensed.body().contains("<code>118</code>"), unlicensed.body());
        try (Connection db = connect()) {
            update(db, "UPDATE users SET site_role_id = 11 WHERE site_id = (SELECT id FROM sites WHERE url_namespace = ?)"
                    + " AND system_user_id = (SELECT id FROM system_users WHERE name = ?)", PREFIX + "a", SERVER_ADMIN);
        }
        final HttpResponse<String> switched = get(admin, "/switch_site?target_site=" + PREFIX + "a");
        assertEquals(200, switched.statusCode(), switched.body());
        assertTrue(switched.body().contains("<site_namespace>" + PREFIX + "a</site_namespace>"), switched.body());
        // the switch signs in anew: the session of its cookies; a site not found: the API's empty answer
        final String onA = cookies(admin, switched);
        assertEquals("<empty/>", get(onA, "/switch_site?target_site=" + PREFIX + "nosuch").body());

        final HttpResponse<String> deleted = post(onA, "/delete/sites", "name=" + PREFIX + "b");
        assertEquals(200, deleted.statusCode(), deleted.body());
        assertTrue(deleted.body().contains("<title>Delete sites</title>"), deleted.body());
    }

    /** Job 3: projects and groups of the site administrator's site, a duplicate group refused. */
    @Test
    void siteAdministratorCreatesProjectsAndGroups() throws Exception {
        final String admin = signIn(SITE_ADMIN);
        for (String name : new String[] {"p1", "p2"}) {
            final HttpResponse<String> project = post(admin, "/create/project", "name=" + PREFIX + name);
            assertEquals(200, project.statusCode(), project.body());
            assertTrue(project.body().contains("name=\"" + PREFIX + name + "\""), project.body());
        }
        for (String name : new String[] {"g1", "g2"}) {
            final HttpResponse<String> group = post(admin, "/create/group", "name=" + PREFIX + name);
            assertEquals(200, group.statusCode(), group.body());
            assertTrue(group.body().contains("friendly_name=\"" + PREFIX + name + "\""), group.body());
        }
        final HttpResponse<String> again = post(admin, "/create/group", "name=" + PREFIX + "g1");
        assertEquals(400, again.statusCode(), again.body());
        assertTrue(again.body().contains("is already on the site"), again.body());
        assertEquals(200, post(admin, "/delete/group", "name=" + PREFIX + "g2").statusCode());
    }

    /** Job 2: the desktop client's listings of the site (workbooks, views, published data sources, a user's content). */
    @Test
    void desktopClientListsTheSitesContent() throws Exception {
        final String admin = signIn(SITE_ADMIN);
        assertTrue(get(admin, "/workbooks").body().contains("<workbooks "));
        assertTrue(get(admin, "/views").body().contains("<views "));
        assertTrue(get(admin, "/published/datasources").body().contains("<datasources "));
        final HttpResponse<String> user = get(admin, "/users/" + SITE_ADMIN);
        assertTrue(user.body().contains("name=\"" + SITE_ADMIN + "\""), user.body());
    }

    /**
     * Job 2: the desktop client's projects, read through the content exploration service (its stand-in, on the
     * repository): the top-level ones with their child project counts, a project's children, one by name (an unknown
     * one answers empty); the Viewer sees only the project granted to them.
     */
    @Test
    void desktopClientListsProjectsThroughTheContentExplorationService() throws Exception {
        final String users = "(SELECT id FROM users WHERE system_user_id = (SELECT id FROM system_users WHERE name = ?))";
        // the list maps each project's owner: the base rows' Default project has none, so the site administrator owns it here
        try (Connection db = connect()) {
            update(db, "UPDATE projects SET owner_id = " + users + " WHERE special = ? AND owner_id IS NULL", SITE_ADMIN, 1);
        }
        try {
            final String admin = signIn(SITE_ADMIN);
            for (String project : new String[] {"l0", "l1", "l2&parent_path=" + PREFIX + "l0"}) {
                assertEquals(200, post(admin, "/create/project", "name=" + PREFIX + project).statusCode());
            }
            final String top = get(admin, "/projects").body();
            final Matcher first = Pattern.compile("<project id=\"(\\d+)\" name=\"" + PREFIX + "l0\">(?:(?!</project>).)*"
                    + "<child-projects-count>1</child-projects-count>", Pattern.DOTALL).matcher(top);
            assertTrue(first.find() && top.contains("name=\"" + PREFIX + "l1\"") && !top.contains(PREFIX + "l2"), top);
            final String children = get(admin, "/projects?parentProjectId=" + first.group(1)).body();
            assertTrue(children.contains("total_count=\"1\"") && children.contains("name=\"" + PREFIX + "l2\""), children);
            assertTrue(get(admin, "/projects/" + PREFIX + "l1").body().contains("name=\"" + PREFIX + "l1\""));
            assertTrue(get(admin, "/projects/" + PREFIX + "none").body().contains("<empty/>"));

            try (Connection db = connect()) {
                update(db, "INSERT INTO next_gen_permissions (id, authorizable_type, authorizable_id, grantee_id, grantee_type,"
                        + " capability_id, permission, site_id) SELECT nextval('next_gen_permissions_id_seq'), 'Project', p.id, u.id,"
                        + " 'User', (SELECT id FROM capabilities WHERE name = 'read'), 3, u.site_id FROM users u, projects p"
                        + " WHERE u.id = " + users + " AND p.name = ?", VIEWER, PREFIX + "l1");
            }
            final String viewer = get(signIn(VIEWER), "/projects").body();
            assertTrue(viewer.contains("name=\"" + PREFIX + "l1\"") && !viewer.contains(PREFIX + "l0"), viewer);
        } finally {
            try (Connection db = connect()) {
                final String projects = "(SELECT id FROM projects WHERE name LIKE ?)";
                update(db, "DELETE FROM next_gen_permissions WHERE authorizable_type = 'Project' AND authorizable_id IN " + projects, PREFIX + "l%");
                update(db, "DELETE FROM projects WHERE name LIKE ? AND parent_project_id IS NOT NULL", PREFIX + "l%");
                update(db, "DELETE FROM projects WHERE name LIKE ?", PREFIX + "l%");
                update(db, "UPDATE projects SET owner_id = NULL WHERE special = ? AND owner_id = " + users, 1, SITE_ADMIN);
            }
        }
    }

    /** Job 4: the licence API while the licence is refused: identity-based activation is off, so its calls answer not found. */
    @Test
    void licenceApiAnswersNotFoundWhileTheLicenceIsRefused() throws Exception {
        final String[] handshake = handshake();
        final HttpResponse<String> login = login(handshake, SITE_ADMIN, "");
        final Matcher token = Pattern.compile("<authenticity_token>(\\w+)</authenticity_token>").matcher(login.body());
        final Matcher session = Pattern.compile("<workgroup_session_id>(\\w+)</workgroup_session_id>").matcher(login.body());
        assertTrue(token.find() && session.find(), login.body());
        final String cookies = cookies(handshake[0], login);
        final HttpResponse<String> run = get(cookies, "/license/identity/requestauthorizationtorun?authenticity_token=" + token.group(1)
                + "&device_fingerprint=" + PREFIX);
        assertEquals(404, run.statusCode(), run.body());
        assertTrue(run.body().contains("errors.xmlapi.not_found"), run.body());
        assertEquals(404, post(cookies, "/license/identity/collectIbaReport", "authenticity_token=" + token.group(1) + "&content=x")
                .statusCode());
        // the unauthenticated report, dropped while the desktop reporting feature is off
        assertEquals(200, s_vizportal.post("/api/clientxml/collectReport", "application/x-www-form-urlencoded", "content=x&version=1")
                .statusCode());
    }

    /** The handshake: its cookies (the session that keeps the login key) and the key's modulus and exponent. */
    private static String[] handshake() throws Exception {
        final HttpResponse<String> auth = s_vizportal.get("/api/clientxml/auth");
        assertEquals(200, auth.statusCode(), auth.body());
        final Matcher key = Pattern.compile("<modulus>(\\w+)</modulus><exponent>(\\w+)</exponent>").matcher(auth.body());
        assertTrue(key.find(), auth.body());
        final String cookies = String.join("; ", auth.headers().allValues("set-cookie").stream()
                .map(cookie -> cookie.split(";")[0]).toArray(String[]::new));
        return new String[] {cookies, key.group(1), key.group(2)};
    }

    /** The password as hex of RSA (PKCS#1 v1.5) under the handshake's key, as the clients send it. */
    private static String encrypted(String modulus, String exponent, String password) throws Exception {
        final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
                new RSAPublicKeySpec(new BigInteger(modulus, 16), new BigInteger(exponent, 16))));
        return HexFormat.of().formatHex(cipher.doFinal(password.getBytes("UTF-8")));
    }

    private static HttpResponse<String> login(String[] handshake, String user, String extra) throws Exception {
        return s_vizportal.post("/api/clientxml/auth/login", "application/x-www-form-urlencoded",
                "username=" + user + "&crypted=" + encrypted(handshake[1], handshake[2], PASSWORD) + extra, "Cookie", handshake[0]);
    }

    /** Signs the user in: the cookies of the signed-in session. */
    private static String signIn(String user) throws Exception {
        final String[] handshake = handshake();
        final HttpResponse<String> login = login(handshake, user, "");
        assertEquals(200, login.statusCode(), login.body());
        final Matcher session = Pattern.compile("<workgroup_session_id>(\\w+)</workgroup_session_id>").matcher(login.body());
        assertTrue(session.find(), login.body());
        return cookies(handshake[0], login);
    }

    /** The handshake's cookies with those the login set in their place (the signed-in session). */
    private static String cookies(String handshake, HttpResponse<String> login) {
        final Map<String, String> cookies = new java.util.LinkedHashMap<>();
        for (String cookie : (handshake + "; " + String.join("; ", login.headers().allValues("set-cookie").stream()
                .map(set -> set.split(";")[0]).toArray(String[]::new))).split("; ")) {
            if (cookie.contains("=")) {
                cookies.put(cookie.substring(0, cookie.indexOf('=')), cookie);
            }
        }
        return String.join("; ", cookies.values());
    }

    private static HttpResponse<String> get(String cookies, String path) throws Exception {
        return s_vizportal.getWith("/api/clientxml" + path, "Cookie", cookies);
    }

    private static HttpResponse<String> post(String cookies, String path, String form) throws Exception {
        return s_vizportal.post("/api/clientxml" + path, "application/x-www-form-urlencoded", form, "Cookie", cookies);
    }

    /**
     * Job 3: users from a CSV file: the import job adds two to the site and notes the line with an unknown licence
     * level; the delete answers what it did, an unknown name among them; a Viewer may not import.
     */
    @Test
    void siteAdministratorImportsAndDeletesUsersFromCsv() throws Exception {
        final String admin = signIn(SITE_ADMIN);
        final String csv = PREFIX + "u1,pw1,Una One,Viewer,None,no,una@example.com\n" + PREFIX + "u2,pw2,,Creator,Site,yes,\n"
                + PREFIX + "u3,pw3,,Wizard,None,no,\n";
        final HttpResponse<String> started = upload(admin, "/import/users", csv);
        assertEquals(200, started.statusCode(), started.body());
        final Matcher job = Pattern.compile("<job_id>(\\d+)</job_id>").matcher(started.body());
        assertTrue(job.find(), started.body());
        HttpResponse<String> status = started;
        for (int i = 0; i < 60 && !status.body().contains("line(s) done"); i++) {
            Thread.sleep(1000);
            status = get(admin, "/monitor_job?job_id=" + job.group(1));
        }
        assertTrue(status.body().contains("Line 3: Unknown licence level Wizard") && status.body().contains("2 of 3 line(s) done"),
                status.body());
        try (Connection db = connect()) {
            assertEquals(2, insert(db, "SELECT count(*) FROM users u JOIN system_users su ON su.id = u.system_user_id"
                    + " WHERE su.name IN (?, ?) AND u.site_id = (SELECT id FROM sites WHERE url_namespace = ?)", PREFIX + "u1", PREFIX + "u2", ""));
        }
        final HttpResponse<String> deleted = upload(admin, "/delete_users", PREFIX + "u1\n" + PREFIX + "u2\n" + PREFIX + "nobody\n");
        assertEquals(200, deleted.statusCode(), deleted.body());
        assertTrue(deleted.body().contains("Deleted 2 user(s)") && deleted.body().contains("'" + PREFIX + "nobody' does not exist"),
                deleted.body());
        assertEquals(403, upload(signIn(VIEWER), "/import/users", csv).statusCode());
    }

    /** The server's status (the command-line client's first call): the services that service discovery finds. */
    @Test
    void answersTheSystemInfo() throws Exception {
        final HttpResponse<String> info = get(signIn(SERVER_ADMIN), "/admin/systeminfo");
        assertEquals(200, info.statusCode(), info.body());
        assertTrue(info.body().contains("<systeminfo"), info.body());
    }

    /** The file as the command-line client sends it: the multipart form field "users". */
    private static HttpResponse<String> upload(String cookies, String path, String csv) throws Exception {
        return s_vizportal.post("/api/clientxml" + path, "multipart/form-data; boundary=B", "--B\r\nContent-Disposition: form-data;"
                + " name=\"users\"; filename=\"users.csv\"\r\nContent-Type: text/csv\r\n\r\n" + csv + "\r\n--B--\r\n", "Cookie", cookies);
    }
}
