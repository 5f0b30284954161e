package com.elverel.webapps;

import static com.elverel.testsupport.RepositoryRows.PORT;
import static com.elverel.testsupport.RepositoryRows.connect;
import static com.elverel.testsupport.RepositoryRows.insert;
import static com.elverel.testsupport.RepositoryRows.siteRoles;
import static com.elverel.testsupport.RepositoryRows.siteUser;
import static com.elverel.testsupport.RepositoryRows.systemUser;
import static com.elverel.testsupport.RepositoryRows.update;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.domain.user.auth.EncryptionService;
import com.elverel.testsupport.LoopbackDirectory;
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
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * vizportal's client XML API (/api/clientxml) signed in, behind the licence: one Tomcat start for the class, on the
 * repository and ZooKeeper that .ci/run starts. After the start (which sets every site user to Unlicensed) the test
 * writes a site administrator, a server administrator and a Viewer of the Default site with parameterised SQL, signs
 * them in through the handshake and the RSA-encrypted login, and calls the desktop client's and the command-line
 * client's calls as they do (form parameters, the session's cookies).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class VizportalClientXmlIT {

    private static final String PREFIX = "cx" + Long.toString(System.nanoTime(), 36);
    private static final String SITE_ADMIN = PREFIX + "site";
    private static final String SERVER_ADMIN = PREFIX + "server";
    private static final String VIEWER = PREFIX + "viewer";
    private static final String PASSWORD = "secret123";
    /** The project of the published content, and the command-line client's parameter that names it. */
    private static final String PROJECT = PREFIX + "c";
    private static final String IN = "&project=" + PROJECT;

    private static TomcatWebApp s_vizportal;
    private static Map<String, String> s_settings;
    /** The directory group test's vizportal, which authenticates by the in-memory directory, started beside the first. */
    private static java.util.concurrent.Future<TomcatWebApp> s_ad;
    private static com.unboundid.ldap.listener.InMemoryDirectoryServer s_directory;

    @BeforeAll
    static void start() throws Exception {
        final int solrPort = TomcatWebApp.freePort();
        solr.StandaloneSolr.main(new String[] {Integer.toString(solrPort), Files.createTempDirectory("solr-home").toString()});
        final int contentExplorationPort = TomcatWebApp.freePort();
        contentexploration.ContentExplorationService.main(new String[] {Integer.toString(contentExplorationPort), PORT});
        // the node's master key (the first of a keystore that the ITs share, as they share the repository), which wraps the
        // asset keys that publishing encrypts keychains with
        final java.nio.file.Path keystores = java.nio.file.Path.of("target/it-keystores").toAbsolutePath();
        final String masterKey = "1";
        if (!Files.exists(new com.vallalor.crypto.config.KeystoresConfig(keystores).getKeystoreFile())) {
            new com.vallalor.crypto.util.CryptoServiceBootstrap(new com.vallalor.crypto.config.KeystoresConfig(Files.createDirectories(keystores)),
                    com.vallalor.crypto.EncryptionAlgorithm.AES_GCM_256, com.vallalor.crypto.EncryptionAlgorithm.AES_GCM_256).forceBootstrap();
        }
        s_settings = Map.of("worker0.searchserver.port", Integer.toString(solrPort),
                "contentexploration.endpoint.port", Integer.toString(contentExplorationPort),
                "service.keystores.dir", keystores.toString(), "crypto.master.active_key_id", masterKey, "features.RefactorProject", "true");
        s_directory = LoopbackDirectory.start(PASSWORD, "Sales" + PREFIX, PREFIX + "ann", PREFIX + "bob");
        final Map<String, String> adSettings = LoopbackDirectory.settings(s_settings, s_directory, PASSWORD);
        adSettings.put("worker0.vizportal.maintenance.port", Integer.toString(TomcatWebApp.freePort()));
        final java.util.concurrent.ExecutorService starts = java.util.concurrent.Executors.newSingleThreadExecutor();
        s_ad = starts.submit(() -> TomcatWebApp.start("vizportal", "vizportal-ad", TomcatWebApp.freePort(), adSettings, Map.of("pgsql.port", PORT),
                Duration.ofMinutes(10)));
        starts.shutdown();
        s_vizportal = TomcatWebApp.start("vizportal", s_settings, Map.of("pgsql.port", PORT), Duration.ofMinutes(10));
        // each start leaves the site's users Unlicensed: both ended (two at once, each slower than alone) before the users are written
        starts.awaitTermination(11, java.util.concurrent.TimeUnit.MINUTES);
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
        if (s_ad != null && s_ad.isDone() && !s_ad.isCancelled()) {
            try {
                s_ad.get().close();
            } catch (java.util.concurrent.ExecutionException e) {
                // the directory group test reported it
            }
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
            final String admin = signIn(SITE_ADMIN);
            for (String project : new String[] {"l2&parent_path=" + PREFIX + "l0", "l1", "l0"}) {
                post(admin, "/delete/project", "name=" + PREFIX + project);
            }
            try (Connection db = connect()) {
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

    /** Job 3: a site edited (name, status, reply-to address), an unknown status and a site administrator refused. */
    @Test
    void serverAdministratorEditsASite() throws Exception {
        final String admin = signIn(SERVER_ADMIN);
        assertEquals(200, post(admin, "/create/site", "name=" + PREFIX + "e&url_namespace=" + PREFIX + "e").statusCode());
        final HttpResponse<String> edited = post(admin, "/update/site", "site=" + PREFIX + "e&name=" + PREFIX + "e2&status=suspended"
                + "&has_custom_email=true&custom_email=sales@example.com");
        assertEquals(200, edited.statusCode(), edited.body());
        assertTrue(edited.body().contains("<name>" + PREFIX + "e2</name>"), edited.body());
        try (Connection db = connect()) {
            assertEquals(1, insert(db, "SELECT count(*) FROM sites WHERE url_namespace = ? AND name = ? AND status = ?"
                    + " AND custom_subscription_email = ?", PREFIX + "e", PREFIX + "e2", "suspended", "sales@example.com"));
        }
        final HttpResponse<String> status = post(admin, "/update/site", "site=" + PREFIX + "e&status=frozen");
        assertEquals(400, status.statusCode(), status.body());
        assertTrue(status.body().contains("<code>80029</code>"), status.body());
        assertEquals(403, post(signIn(SITE_ADMIN), "/update/site", "site=" + PREFIX + "e&name=x").statusCode());
        assertEquals(200, post(admin, "/delete/sites", "name=" + PREFIX + "e2").statusCode());
    }

    /**
     * Job 3: users added to a group from a file (an unknown name noted, or refused where all must be known), one removed,
     * an unknown group not found, the group deleted.
     */
    @Test
    void siteAdministratorAddsAndRemovesGroupMembersAndDeletesTheGroup() throws Exception {
        final String admin = signIn(SITE_ADMIN);
        final String group = PREFIX + "members";
        assertEquals(200, post(admin, "/create/group", "name=" + group).statusCode());
        final String names = VIEWER + "\n" + SERVER_ADMIN + "\n" + PREFIX + "nobody\n";
        final HttpResponse<String> all = upload(admin, "/add_users_to_group?group=" + group, names);
        assertEquals(404, all.statusCode(), all.body());
        assertTrue(all.body().contains("File contains 1 unknown user(s)"), all.body());
        final HttpResponse<String> added = upload(admin, "/add_users_to_group?complete=false&group=" + group, names);
        assertEquals(200, added.statusCode(), added.body());
        assertTrue(added.body().contains("Added 2 user(s) to group " + group) && added.body().contains("'" + PREFIX + "nobody' does not exist"),
                added.body());
        final HttpResponse<String> removed = upload(admin, "/remove_users_from_group?group=" + group, VIEWER + "\n");
        assertTrue(removed.body().contains("Removed 1 user(s) from group " + group), removed.body());
        final String members = "SELECT count(*) FROM group_users gu JOIN groups g ON g.id = gu.group_id WHERE g.name = ?";
        try (Connection db = connect()) {
            assertEquals(1, insert(db, members, group));
        }
        final HttpResponse<String> unknown = upload(admin, "/add_users_to_group?group=" + PREFIX + "nosuch", VIEWER + "\n");
        assertEquals(404, unknown.statusCode(), unknown.body());
        assertEquals(200, post(admin, "/delete/group", "name=" + group).statusCode());
        assertEquals(404, post(admin, "/delete/group", "name=" + group).statusCode());
        try (Connection db = connect()) {
            assertEquals(0, insert(db, "SELECT count(*) FROM groups WHERE name = ?", group));
        }
    }

    /** Job 3: a nested project deleted by its parent's path, then its parent; an unknown one not found. */
    @Test
    void siteAdministratorDeletesProjects() throws Exception {
        final String admin = signIn(SITE_ADMIN);
        final HttpResponse<String> parent = post(admin, "/create/project", "name=" + PREFIX + "d0");
        final Matcher parentId = Pattern.compile(" id=\"(\\d+)\"").matcher(parent.body());
        assertTrue(parentId.find(), parent.body());
        final HttpResponse<String> nested = post(admin, "/create/project", "name=" + PREFIX + "d1&parent_path=" + PREFIX + "d0");
        assertTrue(nested.body().contains("<parent-project-id>" + parentId.group(1) + "</parent-project-id>"), nested.body());
        assertEquals(200, post(admin, "/delete/project", "name=" + PREFIX + "d1&parent_path=" + PREFIX + "d0").statusCode());
        assertEquals(200, post(admin, "/delete/project", "name=" + PREFIX + "d0").statusCode());
        final HttpResponse<String> unknown = post(admin, "/delete/project", "name=" + PREFIX + "d0");
        assertEquals(404, unknown.statusCode(), unknown.body());
        assertTrue(unknown.body().contains("<code>9</code>"), unknown.body());
        try (Connection db = connect()) {
            assertEquals(0, insert(db, "SELECT count(*) FROM projects WHERE name LIKE ?", PREFIX + "d%"));
        }
    }

    /**
     * Job 3: a workbook's and a data source's extract refreshes queued for the backgrounder (run now), a second one
     * refused while the first waits; a schedule run starts its task; an unknown schedule not found, a Viewer refused.
     * The content rows are written as publishing leaves them (publishing ends at the viz engine's stand-in).
     */
    @Test
    void queuesExtractRefreshesAndRunsASchedule() throws Exception {
        final String schedule = writeContent();
        try {
            final String admin = signIn(SITE_ADMIN);
            final HttpResponse<String> workbook = post(admin, "/refresh/workbook", "name=" + PREFIX + "w1" + IN);
            assertEquals(200, workbook.statusCode(), workbook.body());
            assertTrue(workbook.body().contains("<title>Refresh Extracts</title>"), workbook.body());
            final HttpResponse<String> datasource = post(admin, "/refresh/datasource", "name=" + PREFIX + "ds" + IN);
            assertTrue(datasource.body().contains("<details>Datasource</details>"), datasource.body());
            final HttpResponse<String> again = post(admin, "/refresh/datasource", "name=" + PREFIX + "ds" + IN);
            assertEquals(403, again.statusCode(), again.body());
            assertTrue(again.body().contains("<code>80031</code>"), again.body());
            final HttpResponse<String> run = post(admin, "/run_schedule", "name=" + schedule);
            assertEquals("Started 1 task(s) of schedule '" + schedule + "'", run.body().trim());
            try (Connection db = connect()) {
                for (String[] job : new String[][] {{PREFIX + "w1", "Workbook"}, {PREFIX + "ds", "Datasource"}, {PREFIX + "w2", "Workbook"}}) {
                    assertEquals(1, insert(db, "SELECT count(*) FROM background_jobs WHERE job_name = 'Refresh Extracts' AND title = ?"
                            + " AND subtitle = ? AND run_now AND completed_at IS NULL AND site_id = 1", job[0], job[1]), job[0]);
                }
            }
            final HttpResponse<String> unknown = post(admin, "/run_schedule", "name=" + PREFIX + "nosuch");
            assertEquals(404, unknown.statusCode(), unknown.body());
            assertTrue(unknown.body().contains("<code>120001</code>"), unknown.body());
            assertEquals(403, post(signIn(VIEWER), "/run_schedule", "name=" + schedule).statusCode());
        } finally {
            deleteContent();
        }
    }

    /**
     * Job 2: the desktop client's data source and extract calls: a data source by name in its project (an unknown one
     * not found), its description, certification (none) and refresh options, the extract schedules, a workbook's
     * check by name, the site by its
     * luid, the group membership of the caller (an unknown group: not a member), a connection's saved credentials.
     */
    @Test
    void desktopClientReadsADataSourceItsRefreshOptionsAndTheSchedules() throws Exception {
        final String schedule = writeContent();
        try (Connection db = connect()) {
            final String admin = signIn(SITE_ADMIN);
            final int project = insert(db, "SELECT id FROM projects WHERE site_id = 1 AND name = ?", PROJECT);
            final HttpResponse<String> byName = get(admin, "/byname/datasources?name=" + PREFIX + "ds&project_id=" + project);
            assertEquals(200, byName.statusCode(), byName.body());
            assertTrue(byName.body().contains("name=\"" + PREFIX + "ds\"") && byName.body().contains("name=\"" + SITE_ADMIN + "\""),
                    byName.body());
            // the API's answer to a resource not found
            assertEquals("<empty/>", get(admin, "/byname/datasources?name=" + PREFIX + "none&project_id=" + project).body());
            assertTrue(get(admin, "/datasources/" + PREFIX + "ds.xml").body().contains("repository_url=\"" + PREFIX + "ds\""));
            final HttpResponse<String> certification = get(admin, "/certification_details/" + PREFIX + "ds");
            assertEquals(200, certification.statusCode(), certification.body());
            assertTrue(certification.body().contains("<certified>false</certified>"), certification.body());
            final HttpResponse<String> options = get(admin, "/datasource/refreshoptions?repository_url=" + PREFIX + "ds");
            assertEquals(201, options.statusCode(), options.body());
            assertTrue(options.body().contains("<datasource_refresh_options"), options.body());
            assertTrue(get(admin, "/schedules").body().contains("name=\"" + schedule + "\""));
            final String workbook = get(admin, "/byname/workbooks?name=" + PREFIX + "w1&project_id=" + project).body();
            assertTrue(workbook.contains("name=\"" + PREFIX + "w1\""), workbook);
            final String luid;
            try (java.sql.ResultSet site = db.createStatement().executeQuery("SELECT luid FROM sites WHERE id = 1")) {
                luid = site.next() ? site.getString(1) : null;
            }
            assertTrue(get(admin, "/byluid/site?site_luid=" + luid).body().contains("<name>Default</name>"));
            assertEquals("false", get(admin, "/member_of/users?group=" + PREFIX + "nosuch").body().trim());
            // a connection's saved credentials on the site's keychain: none; a Viewer may not ask (no publishing)
            final String connection = "/auth/keychains?connection=" + java.net.URLEncoder.encode(
                    "{\"class\":\"postgres\",\"server\":\"db.example\",\"port\":\"5432\",\"username\":\"dana\"}", "UTF-8");
            final HttpResponse<String> keychain = get(admin, connection);
            assertTrue(keychain.body().contains("<keychain ") && keychain.body().contains("available=\"false\""), keychain.body());
            assertEquals(403, get(signIn(VIEWER), connection).statusCode());
        } finally {
            deleteContent();
        }
    }

    /** Job 3: a workbook and a data source deleted by name (the command-line client's delete); an unknown one not found. */
    @Test
    void siteAdministratorDeletesAWorkbookAndADataSource() throws Exception {
        writeContent();
        try (Connection db = connect()) {
            final String admin = signIn(SITE_ADMIN);
            assertEquals(200, post(admin, "/delete/workbook", "name=" + PREFIX + "w1" + IN).statusCode());
            assertEquals(200, post(admin, "/delete/datasource", "name=" + PREFIX + "ds" + IN).statusCode());
            assertEquals(0, insert(db, "SELECT count(*) FROM workbooks WHERE name = ?", PREFIX + "w1"));
            assertEquals(0, insert(db, "SELECT count(*) FROM datasources WHERE name = ?", PREFIX + "ds"));
            final HttpResponse<String> unknown = post(admin, "/delete/workbook", "name=" + PREFIX + "w1" + IN);
            assertEquals(404, unknown.statusCode(), unknown.body());
        } finally {
            deleteContent();
        }
    }

    /** The thumbnails upgrade: queued for the backgrounder, then stopped (its job cancelled); a site administrator refused. */
    @Test
    void serverAdministratorQueuesAndStopsTheThumbnailsUpgrade() throws Exception {
        final String admin = signIn(SERVER_ADMIN);
        assertEquals("Queued the thumbnails upgrade job", post(admin, "/upgrade_thumbnails", "stop=false").body().trim());
        final HttpResponse<String> stopped = post(admin, "/upgrade_thumbnails", "stop=true");
        assertEquals(200, stopped.statusCode(), stopped.body());
        assertTrue(stopped.body().startsWith("Cancelled ") && !stopped.body().startsWith("Cancelled 0 "), stopped.body());
        try (Connection db = connect()) {
            assertEquals(0, insert(db, "SELECT count(*) FROM background_jobs WHERE job_name = ? AND completed_at IS NULL",
                    "Enqueue Thumbnails Upgrade"));
        }
        assertEquals(403, post(signIn(SITE_ADMIN), "/upgrade_thumbnails", "stop=false").statusCode());
    }

    /** Job 1: the sites a user may sign in to: the server administrator's all, a Viewer's only those they are a user of. */
    @Test
    void listsTheSitesAUserMaySignInTo() throws Exception {
        final String admin = signIn(SERVER_ADMIN);
        assertEquals(200, post(admin, "/create/site", "name=" + PREFIX + "m&url_namespace=" + PREFIX + "m").statusCode());
        assertTrue(get(admin, "/list/sites").body().contains("<url_namespace>" + PREFIX + "m</url_namespace>"));
        final String viewer = signIn(VIEWER);
        final String before = get(viewer, "/list/sites").body();
        assertTrue(before.contains("<name>Default</name>") && !before.contains(PREFIX + "m"), before);
        try (Connection db = connect()) {
            siteUser(db, insert(db, "SELECT id FROM sites WHERE url_namespace = ?", PREFIX + "m"),
                    insert(db, "SELECT id FROM system_users WHERE name = ?", VIEWER), 5);
        }
        final String after = get(viewer, "/list/sites").body();
        assertTrue(after.contains("<url_namespace>" + PREFIX + "m</url_namespace>"), after);
        assertEquals(200, post(admin, "/delete/sites", "name=" + PREFIX + "m").statusCode());
        // the Viewer signs in while the site goes (its users are read, then the site is not found)
        final String left = get(signIn(VIEWER), "/list/sites").body();
        assertTrue(left.contains("<name>Default</name>"), left);
    }

    /**
     * Job 2: an extract created for a data source without one (a create job queued for the backgrounder), a second one
     * refused while it waits; a data source that has one refused; a workbook's, of its embedded data source.
     */
    @Test
    void createsAnExtractForADataSource() throws Exception {
        writeContent();
        try (Connection db = connect()) {
            // the site's setting that extract creation reads (the Default site's, which another test class may have changed)
            update(db, "UPDATE sites SET web_extraction_enabled = ? WHERE id = ?", 1, 1);
            final String admin = signIn(SITE_ADMIN);
            final HttpResponse<String> exists = post(admin, "/create/extract/datasource", "name=" + PREFIX + "ds" + IN);
            assertEquals(409, exists.statusCode(), exists.body());
            assertTrue(exists.body().contains("<code>310029</code>"), exists.body());
            update(db, "UPDATE datasources SET refreshable_extracts = false, data_engine_extracts = false WHERE name = ?", PREFIX + "ds");
            final HttpResponse<String> created = post(admin, "/create/extract/datasource", "name=" + PREFIX + "ds" + IN);
            assertEquals(200, created.statusCode(), created.body());
            assertTrue(created.body().contains("<title>Create Extracts</title>"), created.body());
            assertEquals(1, insert(db, "SELECT count(*) FROM background_jobs WHERE job_name = 'Create Extracts' AND title = ? AND run_now"
                    + " AND completed_at IS NULL", PREFIX + "ds"));
            assertEquals(403, post(admin, "/create/extract/datasource", "name=" + PREFIX + "ds" + IN).statusCode());

            // a workbook's: of its embedded data source, which has none
            final HttpResponse<String> workbook = post(admin, "/create/extract/workbook", "name=" + PREFIX + "w1&include_all=true" + IN);
            assertEquals(200, workbook.statusCode(), workbook.body());
            assertTrue(workbook.body().contains("<title>Create Extracts</title>") && workbook.body().contains("<details>Workbook</details>"),
                    workbook.body());
        } finally {
            deleteContent();
        }
    }

    /**
     * Job 2: the desktop client's publishing destinations (the projects it may publish to, the first of them), a
     * workbook by its URL with its project, and a workbook's and a data source's permissions (the legacy project ids).
     */
    @Test
    void desktopClientReadsTheDestinationProjectsAWorkbookAndPermissions() throws Exception {
        writeContent();
        // the list maps each project's owner: the base rows' Default project has none, so the site administrator owns it here
        final String owner = "(SELECT u.id FROM users u JOIN system_users su ON su.id = u.system_user_id WHERE su.name = ? AND u.site_id = 1)";
        try (Connection db = connect()) {
            update(db, "UPDATE projects SET owner_id = " + owner + " WHERE site_id = 1 AND special = 1 AND owner_id IS NULL", SITE_ADMIN);
        }
        try {
            final String admin = signIn(SITE_ADMIN);
            final String destinations = get(admin, "/destinationProjects").body();
            assertTrue(destinations.contains("name=\"Default\">") && destinations.contains("<is_writable>true</is_writable>"), destinations);
            final String first = get(admin, "/firstDestinationProject").body();
            assertTrue(first.contains("<is_writable>true</is_writable>") && first.contains("<parent-project-id>0</parent-project-id>"), first);
            final HttpResponse<String> workbook = get(admin, "/workbooks/" + PREFIX + "w1");
            assertEquals(200, workbook.statusCode(), workbook.body());
            assertTrue(workbook.body().contains("name=\"" + PROJECT + "\">"), workbook.body());
            final String workbookPermissions = get(admin, "/workbook/permissions/" + PREFIX + "w1").body();
            assertTrue(workbookPermissions.contains("name=\"Overview\"") && workbookPermissions.contains("<project-controlled-permissions>false</project-controlled-permissions>"), workbookPermissions);
            final String datasourcePermissions = get(admin, "/datasource/permissions/" + PREFIX + "ds").body();
            assertTrue(datasourcePermissions.contains("<datasource-permissions ")
                    && datasourcePermissions.contains("<project-controlled-permissions>false</project-controlled-permissions>"), datasourcePermissions);
        } finally {
            try (Connection db = connect()) {
                update(db, "UPDATE projects SET owner_id = NULL WHERE site_id = 1 AND special = 1 AND owner_id = " + owner, SITE_ADMIN);
            }
            deleteContent();
        }
    }

    /**
     * Content as the desktop client publishes it (files of the test's own, read by the viz engine's stand-in), into a
     * project of the class's own: a data source and two workbooks (each with its embedded data source); their files carry
     * no extract (that needs the data engine's file), so the extract flags that such files give are written with SQL; and
     * a schedule with an extract refresh task of the second workbook. Answers the schedule's name.
     */
    private static String writeContent() throws Exception {
        final String schedule = PREFIX + "nightly";
        final String[] publisher = publisher();
        assertEquals(200, post(publisher[0], "/create/project", "name=" + PROJECT).statusCode());
        final int project;
        try (Connection db = connect()) {
            project = insert(db, "SELECT id FROM projects WHERE name = ? AND site_id = 1", PROJECT);
        }
        assertEquals(201, publishDatasource(publisher, project, PREFIX + "ds", "").statusCode());
        for (String workbook : new String[] {PREFIX + "w1", PREFIX + "w2"}) {
            assertTrue(publishWorkbook(publisher, project, workbook).contains("<success>true</success>"), workbook);
        }
        try (Connection db = connect()) {
            update(db, "UPDATE workbooks SET data_engine_extracts = true, refreshable_extracts = true WHERE name IN (?, ?) AND project_id = ?",
                    PREFIX + "w1", PREFIX + "w2", project);
            update(db, "UPDATE datasources SET data_engine_extracts = true, refreshable_extracts = true WHERE name = ? AND project_id = ?",
                    PREFIX + "ds", project);
            update(db, "UPDATE data_connections SET has_extract = true WHERE datasource_id = (SELECT id FROM datasources WHERE name = ?"
                    + " AND project_id = ?)", PREFIX + "ds", project);
            insert(db, "INSERT INTO schedules (id, created_at, updated_at, active, defined_by, hidden, lock_version, luid, name, priority,"
                    + " schedule_type, scheduled_action, start_at_minute) VALUES (nextval('schedules_id_seq'), now(), now(), true, 0, false, 0,"
                    + " gen_random_uuid(), ?, 50, 1, 0, 240) RETURNING id", schedule);
            insert(db, "INSERT INTO tasks (id, active, consecutive_failure_count, luid, obj_id, obj_type, priority, site_id, state, type,"
                    + " schedule_id) SELECT nextval('tasks_id_seq'), true, 0, gen_random_uuid(), w.id, 'Workbook', 50, 1, 0, 'RefreshExtractTask',"
                    + " (SELECT id FROM schedules WHERE name = ?) FROM workbooks w WHERE w.name = ? RETURNING id", schedule, PREFIX + "w2");
        }
        return schedule;
    }

    /** Deletes what writeContent made: the schedule and the queued jobs (no content) with SQL, the content through the API. */
    private static void deleteContent() throws Exception {
        final String schedule = PREFIX + "nightly";
        try (Connection db = connect()) {
            update(db, "DELETE FROM background_jobs WHERE title LIKE ?", PREFIX + "%");
            update(db, "DELETE FROM tasks WHERE schedule_id = (SELECT id FROM schedules WHERE name = ?)", schedule);
            update(db, "DELETE FROM schedules WHERE name = ?", schedule);
        }
        deleteProject(signIn(SITE_ADMIN), PROJECT, PREFIX + "w1", PREFIX + "w2", PREFIX + "ds");
    }

    /** Deletes a project through the command-line client's calls: the workbooks, then the data sources named, then it. */
    private static void deleteProject(String admin, String project, String... content) throws Exception {
        for (String name : content) {
            post(admin, "/delete/workbook", "name=" + name + "&project=" + project);
            post(admin, "/delete/datasource", "name=" + name + "&project=" + project);
        }
        assertEquals(200, post(admin, "/delete/project", "name=" + project).statusCode());
        // the search index follows the deletes asynchronously (the pending-index queue): the listings answer without them
        for (int i = 0; i < 60; i++, Thread.sleep(500)) {
            final HttpResponse<String> workbooks = get(admin, "/workbooks");
            final HttpResponse<String> datasources = get(admin, "/published/datasources");
            if (workbooks.statusCode() == 200 && datasources.statusCode() == 200 && java.util.Arrays.stream(content).noneMatch(
                    name -> workbooks.body().contains("name=\"" + name + "\"") || datasources.body().contains("name=\"" + name + "\""))) {
                return;
            }
        }
    }

    /** The file as the command-line client sends it: the multipart form field "users". */
    private static HttpResponse<String> upload(String cookies, String path, String csv) throws Exception {
        return s_vizportal.post("/api/clientxml" + path, "multipart/form-data; boundary=B", "--B\r\nContent-Disposition: form-data;"
                + " name=\"users\"; filename=\"users.csv\"\r\nContent-Type: text/csv\r\n\r\n" + csv + "\r\n--B--\r\n", "Cookie", cookies);
    }

    /**
     * Job 2: the desktop client's publishing into a project of the test's own: a data source in one request, refused
     * again without overwriting; a workbook with its sheet as the client names it, as a job that the job monitor follows,
     * then listed; all deleted through the command-line client's calls.
     */
    @Test
    void desktopClientPublishesADatasourceAndAWorkbook() throws Exception {
        final String name = "pub" + PREFIX; // not the other tests' names
        final String[] publisher = publisher();
        assertEquals(200, post(publisher[0], "/create/project", "name=" + name + "p").statusCode());
        try {
            final int project;
            try (Connection db = connect()) {
                project = insert(db, "SELECT id FROM projects WHERE name = ? AND site_id = 1", name + "p");
            }
            final HttpResponse<String> published = publishDatasource(publisher, project, name + "ds", "");
            assertEquals(201, published.statusCode(), published.body());
            assertTrue(published.body().contains("name=\"" + name + "ds\""), published.body());
            final HttpResponse<String> again = publishDatasource(publisher, project, name + "ds", "&no_overwrite=true");
            assertEquals(403, again.statusCode(), again.body());
            assertTrue(again.body().contains("overwrite_short"), again.body());
            final String status = publishWorkbook(publisher, project, name + "wb");
            assertTrue(status.contains("<success>true</success>"), status);
            final String datasources = get(publisher[0], "/published/datasources").body();
            assertTrue(datasources.contains("name=\"" + name + "ds\""), datasources);
            try (Connection db = connect()) {
                assertEquals(1, insert(db, "SELECT count(*) FROM views v JOIN workbooks w ON w.id = v.workbook_id WHERE w.name = ? AND v.name = ?",
                        name + "wb", "Overview"));
                // the Ask Data indexing that the gRPC data source listing maps
                assertEquals(1, insert(db, "SELECT count(*) FROM datasources WHERE name = ? AND ask_data_indexing_new = ?", name + "ds", "AUTOMATIC"));
            }
            final String workbooks = get(publisher[0], "/workbooks?project=" + project).body();
            assertTrue(workbooks.contains("name=\"" + name + "wb\""), workbooks);
            // the publisher's user info: the workbook with its project, the published data source (not the embedded one)
            final String info = get(publisher[0], "/users/" + SITE_ADMIN).body();
            assertTrue(info.contains(name + "wb") && info.contains(name + "ds") && info.contains(name + "p"), info);
            final HttpResponse<String> publishers = get(publisher[0], "/by_publisher/workbooks");
            assertTrue(publishers.statusCode() == 200 && publishers.body().contains(SITE_ADMIN), publishers.body());
            // the download: the gateway sends the file that the answer names
            final HttpResponse<String> download = get(publisher[0], "/datasources/" + name + "ds.tds?:site=");
            assertEquals(200, download.statusCode(), download.body());
            final String sent = download.headers().firstValue("X-SENDFILE").orElse("none");
            assertTrue(Files.readString(java.nio.file.Path.of(sent)).contains("dbname='sales'"), sent);
        } finally {
            deleteProject(publisher[0], name + "p", name + "wb", name + "ds");
        }
    }

    /**
     * The command-line client's reset of a user's OpenID Connect subject (none is kept: the sign-in links none): the
     * server administrator's for a known user, an unknown user not found, a site administrator refused.
     */
    @Test
    void serverAdministratorResetsAUsersOpenIdSubject() throws Exception {
        final String admin = signIn(SERVER_ADMIN);
        assertEquals(200, post(admin, "/reset_openid_sub", "username=" + VIEWER).statusCode());
        final HttpResponse<String> unknown = post(admin, "/reset_openid_sub", "username=" + PREFIX + "nobody");
        assertEquals(404, unknown.statusCode(), unknown.body());
        assertEquals(403, post(signIn(SITE_ADMIN), "/reset_openid_sub", "username=" + VIEWER).statusCode());
    }

    /**
     * Job 3: a directory group synced through the command-line client, on a second vizportal whose users are the
     * directory's (an in-memory one on loopback): an unknown group not found; imported as a job with its two users, synced
     * again once one has left it; then deleted.
     */
    @Test
    @Order(1)
    void serverAdministratorSyncsADirectoryGroup() throws Exception {
        final String group = "Sales" + PREFIX;
        final com.unboundid.ldap.listener.InMemoryDirectoryServer directory = s_directory;
        final TomcatWebApp main = s_vizportal;
        final String members = "SELECT count(*) FROM group_users gu JOIN groups g ON g.id = gu.group_id WHERE g.name = ?";
        try (TomcatWebApp ad = s_ad.get()) {
            s_vizportal = ad;
            // its start set the site's users Unlicensed: the roles written again
            for (int i = 0; i < 240 && login(handshake(), SERVER_ADMIN, "").statusCode() != 200; i++, Thread.sleep(500)) {
                writeRoles();
            }
            final String admin = signIn(SERVER_ADMIN);
            final HttpResponse<String> unknown = post(admin, "/sync_group", "name=Nobody" + PREFIX);
            assertEquals(404, unknown.statusCode(), unknown.body());
            final String imported = finished(admin, post(admin, "/sync_group", "name=" + group + "&site_role=Viewer"));
            assertTrue(imported.contains("<success>true</success>"), imported);
            try (Connection db = connect()) {
                assertEquals(2, insert(db, members, group));
            }
            directory.modify("uid=" + PREFIX + "bob,dc=example,dc=test", new com.unboundid.ldap.sdk.Modification(
                    com.unboundid.ldap.sdk.ModificationType.DELETE, "memberOf"));
            final String synced = finished(admin, post(admin, "/sync_group", "name=" + group));
            assertTrue(synced.contains("<success>true</success>"), synced);
            try (Connection db = connect()) {
                assertEquals(1, insert(db, members, group));
            }
            assertEquals(200, post(admin, "/delete/group", "name=" + group).statusCode());
        } finally {
            s_vizportal = main;
            directory.shutDown(true);
            writeRoles();
        }
    }

    private static void writeRoles() throws Exception {
        try (Connection db = connect()) {
            siteRoles(db, SERVER_ADMIN, 11, SITE_ADMIN, 11, VIEWER, 5);
        }
    }

    /** A job's status once it ended (the job monitor followed from the answer that started it). */
    private static String finished(String cookies, HttpResponse<String> started) throws Exception {
        final Matcher job = Pattern.compile("<job_id>(\\d+)</job_id>").matcher(started.body());
        assertTrue(job.find(), started.body());
        HttpResponse<String> status = started;
        for (int i = 0; i < 30 && !status.body().contains("<percent_complete>100"); i++, Thread.sleep(1000)) {
            status = get(cookies, "/monitor_job?job_id=" + job.group(1));
        }
        return status.body();
    }

    /** The site administrator signed in as the desktop client publishes: the session's cookies and its authenticity token. */
    private static String[] publisher() throws Exception {
        final String[] handshake = handshake();
        final HttpResponse<String> login = login(handshake, SITE_ADMIN, "");
        final Matcher token = Pattern.compile("<authenticity_token>(\\w+)</authenticity_token>").matcher(login.body());
        assertTrue(token.find(), login.body());
        return new String[] {cookies(handshake[0], login), token.group(1)};
    }

    /** A data source (a connection to a database) published in one request. */
    private static HttpResponse<String> publishDatasource(String[] publisher, int project, String name, String extra) throws Exception {
        final String tds = "<?xml version='1.0' encoding='utf-8' ?><datasource formatted-name='sales' inline='true' version='18.1'>"
                + "<connection class='postgres' dbname='sales' port='5432' server='db.example' username='dana'/></datasource>";
        return publish(publisher[0], "/create/datasources", "authenticity_token=" + publisher[1] + "&name=" + name + "&project=" + project
                + extra, "tds", "sales.tds", tds);
    }

    /** A workbook (one sheet with its thumbnail) published as a job: the job's status once it ended. */
    private static String publishWorkbook(String[] publisher, int project, String name) throws Exception {
        final String twb = "<?xml version='1.0' encoding='utf-8' ?><workbook version='18.1'><datasources><datasource caption='sales'"
                + " name='postgres.1' version='18.1'><connection class='postgres' dbname='sales' port='5432' server='db.example'"
                + " username='dana'/></datasource></datasources><worksheets><worksheet name='Overview'/></worksheets></workbook>";
        final HttpResponse<String> started = publish(publisher[0], "/create/workbook/job", "authenticity_token=" + publisher[1] + "&name="
                + name + "&project=" + project + "&sheet0_name=Overview&sheet0_title=Overview&sheet0_sheettype=worksheet", "twb", "sales.twb",
                twb, "sheet0_thumbnail", "overview.png", "thumbnail");
        assertEquals(202, started.statusCode(), started.body());
        return finished(publisher[0], started);
    }

    /** A publish as the desktop client sends it: the form's fields, then each file (field, file name, content) given. */
    private static HttpResponse<String> publish(String cookies, String path, String form, String... files) throws Exception {
        final StringBuilder body = new StringBuilder();
        for (String pair : form.split("&")) {
            body.append("--B\r\nContent-Disposition: form-data; name=\"").append(pair.substring(0, pair.indexOf('='))).append("\"\r\n\r\n")
                    .append(pair.substring(pair.indexOf('=') + 1)).append("\r\n");
        }
        for (int i = 0; i < files.length; i += 3) {
            body.append("--B\r\nContent-Disposition: form-data; name=\"").append(files[i]).append("\"; filename=\"").append(files[i + 1])
                    .append("\"\r\nContent-Type: application/octet-stream\r\n\r\n").append(files[i + 2]).append("\r\n");
        }
        return s_vizportal.post("/api/clientxml" + path, "multipart/form-data; boundary=B", body.append("--B--\r\n").toString(), "Cookie", cookies);
    }
}
