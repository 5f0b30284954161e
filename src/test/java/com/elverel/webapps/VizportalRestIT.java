/*
 * Runs vizportal's REST API end to end over HTTP, against a live repository database and helper
 * services that all run on this machine. A single class-wide setup starts the search server, the
 * gRPC and HTTP services whose ports go into vizportal's settings, and an in-memory LDAP
 * directory. It starts a second, directory-bound vizportal in the background while the main one
 * starts, then writes three users' rows and keeps rewriting their roles until a sign-in works.
 * Tests sign in through signIn or token, send XML through call, multipart, hyperUpdate or
 * webClient, and check answers with assertAnswer and attribute, often seeding or reading rows with
 * SQL. Every HTTP helper builds its URL from the static s_port, so a test that starts its own
 * vizportal repoints s_port and restores it in finally. Created names end in SFX, which stop
 * matches to delete leftover rows; the directory test carries @Order(1), so under the
 * order-annotation orderer it runs before the unannotated tests.
 */
package com.elverel.webapps;

import static com.elverel.testsupport.RepositoryRows.PORT;
import static com.elverel.testsupport.RepositoryRows.connect;
import static com.elverel.testsupport.RepositoryRows.copyOfDefaultSite;
import static com.elverel.testsupport.RepositoryRows.insert;
import static com.elverel.testsupport.RepositoryRows.siteRoles;
import static com.elverel.testsupport.RepositoryRows.siteUser;
import static com.elverel.testsupport.RepositoryRows.systemUser;
import static com.elverel.testsupport.RepositoryRows.update;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.api.rest.publishing.RestApiPublishingController;
import com.elverel.domain.user.auth.EncryptionService;
import com.elverel.testsupport.LoopbackDirectory;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.sql.Connection;
import java.time.Duration;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * vizportal's REST API signed in, behind the licence: vizportal's WAR in Tomcat 9 (one start for the class, as
 * VizportalIT starts it, with Solr in this JVM on a free port), then, since its start leaves every site user
 * Unlicensed, a server administrator (admin level 10, site role 11), a site administrator (site role 11) and a
 * Viewer (site role 5) of the Default site written with parameterised SQL, who sign in with their passwords and send
 * their token in the header RestApiPublishingController.REST_API_AUTH_TOKEN names. Each test tries one group of
 * calls, with a mistake the code checks; the rows the calls and the test write (their names end in the test's
 * suffix) are removed afterwards.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class VizportalRestIT {

    /**
     * Run suffix: System.nanoTime in base 36, e.g. a reading of 1,000,000 gives "lfls". Every name
     * the tests create ends with it, so runs that share the repository don't clash, and stop's
     * LIKE '%'+SFX patterns pick out only this run's rows.
     */
    private static final String SFX = Long.toString(System.nanoTime(), 36);
    /**
     * The one password of the three seeded users. It is also handed to the in-memory directory's
     * start and settings. signIn always sends it, so a sign-in with any other password has to be
     * written out by hand.
     */
    private static final String PASSWORD = "secret123";
    /**
     * The three seeded user names are a two-letter prefix plus SFX. This keeps them unique per run
     * and lets stop's system_users and users deletes match them by suffix.
     */
    private static final String SERVER_ADMIN = "sa" + SFX;
    private static final String SITE_ADMIN = "ta" + SFX;
    private static final String VIEWER = "vw" + SFX;
    /**
     * API version prefix placed after /vizportal by call, multipart and hyperUpdate; multipart and
     * hyperUpdate also append /sites/<s_site> before their path, call does not.
     */
    private static final String SITE = "/api/rest/3.15";

    /**
     * The main vizportal, started in start and closed in stop. Tests that need other settings
     * start instances of their own and close those through try-with-resources.
     */
    private static TomcatWebApp s_vizportal;
    /**
     * Port that call, multipart, hyperUpdate, webClient and signIn all address. A test that starts
     * another vizportal assigns that instance's port here for its duration and puts the previous
     * value back in finally, so a failure can't leave later tests calling a closed server.
     */
    private static int s_port;
    /**
     * The Default site's integer repository id, used in SQL; s_site holds the id the REST API uses
     * for the same site.
     */
    private static int s_siteId;
    /**
     * The Default site's REST id, read from the site element of the server administrator's sign-in
     * answer; it fills every /sites/{id} path.
     */
    private static String s_site;
    /**
     * The Viewer's REST user id, from their own sign-in answer. Grants, group membership,
     * favorites paths and the cleanup of grants all name the Viewer by it.
     */
    private static String s_viewerLuid;
    /**
     * Integer id of the second site, the one the site switch goes to. Only the server
     * administrator is a user there.
     */
    private static int s_otherSiteId;
    /**
     * Thrift maintenance port of the main vizportal, which rebuildSearchIndex connects to. Every
     * other start sets a port of its own for this setting, so two running instances never share
     * one.
     */
    private static int s_maintenancePort;
    /**
     * gRPC services run in this JVM before vizportal starts, because the settings carry their
     * ports. stop shuts each down with shutdownNow.
     */
    private static io.grpc.Server s_webhooks;
    private static io.grpc.Server s_extensions;
    private static io.grpc.Server s_metricsGateway;
    /**
     * Also read by the data role test, which takes its port to insert value concepts directly over
     * gRPC.
     */
    private static io.grpc.Server s_nlp;
    /** vizportal's settings, for a second start with other ones. */
    private static Map<String, String> s_settings;
    /** The directory group test's vizportal, which authenticates by the in-memory directory, started beside the first. */
    private static java.util.concurrent.Future<TomcatWebApp> s_ad;
    /**
     * LDAP directory in memory on loopback that the second vizportal authenticates against. The
     * directory test changes a member's memberOf and shuts it down when done.
     */
    private static com.unboundid.ldap.listener.InMemoryDirectoryServer s_directory;
    /**
     * Port of the directory vizportal; the directory test points s_port at it while it runs.
     */
    private static int s_adPort;

    /**
     * Starts everything in dependency order and seeds the users. Services whose ports vizportal's
     * settings name start first, then the keystore and the directory, then both vizportals. After
     * that come the three users with their roles, and last the Default site's REST id and the
     * Viewer's id, read from sign-in answers.
     */
    @BeforeAll
    static void start() throws Exception {
        // The search server runs in this JVM on a port picked for it, with a new temporary
        // directory as its home each run, so no index is left from an earlier run.
        final int solrPort = TomcatWebApp.freePort();
        solr.StandaloneSolr.main(new String[] {Integer.toString(solrPort), Files.createTempDirectory("solr-home").toString()});
        final int contentExplorationPort = TomcatWebApp.freePort();
        // Content exploration receives the repository's port and a shared secret; the collections
        // test sends the same secret in X-Request-Secret when it deletes a replica there.
        contentexploration.ContentExplorationService.main(new String[] {Integer.toString(contentExplorationPort), PORT, "restit-secret"});
        final int webhooksPort = TomcatWebApp.freePort();
        // Each gRPC service's handle is kept in a field so stop can shut it down; its port goes
        // into vizportal's settings below.
        s_webhooks = webhooks.WebhooksService.start(webhooksPort);
        final int extensionsPort = TomcatWebApp.freePort();
        s_extensions = extensions.ExtensionsService.start(extensionsPort);
        final int metricsGatewayPort = TomcatWebApp.freePort();
        s_metricsGateway = metricsgateway.MetricsGatewayService.start(metricsGatewayPort);
        // The main port is picked into s_port before the settings are built, so every helper
        // already targets the right instance when the start returns.
        s_port = TomcatWebApp.freePort();
        // Map.of accepts at most ten key-value pairs, so the settings grow in a mutable HashMap
        // from several Map.of batches and single puts; the HashMap also lets later tests copy and
        // extend it.
        final Map<String, String> settings = new java.util.HashMap<>(Map.of("vizportal.webhooks.server.enabled", "true",
                "webhooks.host", "127.0.0.1", "webhooks.port", Integer.toString(webhooksPort),
                "extensions.host", "127.0.0.1", "extensions.port", Integer.toString(extensionsPort)));
        // s_maintenancePort is assigned inside the expression that builds the setting, so the
        // field and the value vizportal gets are the same number.
        settings.putAll(Map.of("worker0.vizportal.maintenance.port",
                Integer.toString(s_maintenancePort = TomcatWebApp.freePort()), "worker0.searchserver.port", Integer.toString(solrPort),
                "contentexploration.endpoint.port", Integer.toString(contentExplorationPort), "features.RefactorProject", "true",
                "features.ExternalContent", "true", "features.MaestroServerV1", "true", "subscriptions.enabled", "true",
                "features.UserNotificationsPreferencesRestApi", "true"));
        // Feature flags for the OAuth, personal access token, power tools licensing and extensions
        // calls that tests below exercise; each is a plain "true" string, like the other settings.
        settings.put("features.OAuthExternalAuthorizationServer", "true");
        settings.put("features.PersonalAccessTokens", "true");
        settings.put("dashboardextensions.enabled", "true");
        settings.put("features.PowerToolsLicensing", "true");
        settings.put("features.DecouplePowerToolsLicensingAndRegistration", "true");
        settings.putAll(Map.of("features.MetricsProxy", "true", "metricsgateway_service.host", "127.0.0.1", "metricsgateway_service.port",
                Integer.toString(metricsGatewayPort)));
        // The NLP service's port goes into nlp.host and nlp.port with features.AssetAnchorService;
        // s_nlp keeps the server for stop and for the data role test.
        final int nlpPort = TomcatWebApp.freePort();
        s_nlp = nlpservice.NlpService.start(nlpPort);
        settings.putAll(Map.of("nlp.host", "127.0.0.1", "nlp.port", Integer.toString(nlpPort), "features.AssetAnchorService", "true"));
        // Turns on the hyper data update endpoint that
        // queuesAHyperDataUpdateAndRefusesAFileOfTheWrongType PATCHes.
        settings.put("features.Hyper_PushUpdateAPI", "true");
        // flows published to a site (SiteSettingsService.isFlowsEnabled: flow editing on the server, or Data Management)
        settings.put("features.MaestroFlowEditingServerV1", "true");
        // s_settings and settings name one map object, so the keystore entries put into settings
        // further down are visible through s_settings too, and every later copy of s_settings
        // carries them.
        s_settings = settings;
        // the node's master key (the first of a keystore that the ITs share, as they share the repository), which wraps the
        // asset keys that publishing encrypts keychains with
        final java.nio.file.Path keystores = java.nio.file.Path.of("target/it-keystores").toAbsolutePath();
        final String masterKey = "1";
        // The keystore is bootstrapped only when its file is missing, so keys left by an earlier
        // run or another IT stay in place for rows encrypted with them.
        if (!Files.exists(new com.vallalor.crypto.config.KeystoresConfig(keystores).getKeystoreFile())) {
            // The bootstrap creates the keystore directory first (createDirectories is a no-op if
            // it exists) and uses AES-GCM with 256-bit keys for both algorithm arguments.
            new com.vallalor.crypto.util.CryptoServiceBootstrap(new com.vallalor.crypto.config.KeystoresConfig(Files.createDirectories(keystores)),
                    com.vallalor.crypto.EncryptionAlgorithm.AES_GCM_256, com.vallalor.crypto.EncryptionAlgorithm.AES_GCM_256).forceBootstrap();
        }
        // Points vizportal at that keystore and active master key; added to the shared map, so the
        // directory vizportal and later starts get them too.
        settings.putAll(Map.of("service.keystores.dir", keystores.toString(), "crypto.master.active_key_id", masterKey));
        // Starts the directory with PASSWORD and a group named Sales+SFX; the directory test
        // expects ann+SFX and bob+SFX as that group's members.
        s_directory = LoopbackDirectory.start(PASSWORD, "Sales" + SFX, "ann" + SFX, "bob" + SFX);
        // carl+SFX is placed under cn=other, apart from the group; the directory test adds him to
        // the site as a single directory user.
        LoopbackDirectory.user(s_directory, "carl" + SFX, "cn=other");
        // Settings of the directory vizportal: the shared ones extended with the directory's
        // connection, built after the keystore entries so it shares the key.
        final Map<String, String> adSettings = LoopbackDirectory.settings(s_settings, s_directory, PASSWORD);
        // A maintenance port of its own, because both vizportals run at the same time and would
        // otherwise be given the same port.
        adSettings.put("worker0.vizportal.maintenance.port", Integer.toString(TomcatWebApp.freePort()));
        s_adPort = TomcatWebApp.freePort();
        // A single-thread executor starts the directory vizportal in the background while this
        // thread starts the main one; the Future is kept in s_ad for the directory test and stop.
        final java.util.concurrent.ExecutorService starts = java.util.concurrent.Executors.newSingleThreadExecutor();
        s_ad = starts.submit(() -> TomcatWebApp.start("vizportal", "vizportal-ad", s_adPort, adSettings, Map.of("pgsql.port", PORT), Duration.ofMinutes(10)));
        // shutdown only refuses new tasks; the start already submitted keeps running, and
        // awaitTermination below waits for it.
        starts.shutdown();
        // Blocking start of the main vizportal with a 10-minute limit; the repository's port is
        // passed in its own map, apart from the settings.
        s_vizportal = TomcatWebApp.start("vizportal", s_port, settings, Map.of("pgsql.port", PORT), Duration.ofMinutes(10));
        // each start leaves the site's users Unlicensed: both ended (two at once, each slower than alone) before the roles are written
        starts.awaitTermination(11, java.util.concurrent.TimeUnit.MINUTES);
        // Built with null for every dependency; this setup calls only its salt and hash methods to
        // write the password columns.
        final EncryptionService encryption = new EncryptionService(null, null, null, null, null, null);
        // One connection for all inserts and updates of the seed; try-with-resources closes it
        // before the role loop opens its own.
        try (Connection db = connect()) {
            // The Default site is the row whose url_namespace is the empty string; insert is used
            // here to read that one integer.
            s_siteId = insert(db, "SELECT id FROM sites WHERE url_namespace = ?", "");
            // The lowest id among domains of family local, which the three system users are
            // created in.
            final int domainId = insert(db, "SELECT min(id) FROM domains WHERE family = ?", "local");
            // a second site, which the server administrator is also a user of, for switching to
            s_otherSiteId = insert(db, "SELECT max(id) + 1000 FROM sites");
            // Copies the Default site's row under that id with name Other+SFX and content URL
            // other+SFX: the content URL is what the site switch sends, the name is what stop's
            // site deletes match.
            copyOfDefaultSite(db, s_otherSiteId, "Other" + SFX, "other" + SFX);
            // Each user gets a system user, a salted hash of PASSWORD, admin level 10 for the
            // server administrator and 0 for the others, and a user row on the Default site.
            for (String name : new String[] {SERVER_ADMIN, SITE_ADMIN, VIEWER}) {
                final int systemUserId = systemUser(db, name, name, domainId);
                // A fresh salt per user, so the three stored hashes differ although the password
                // is the same.
                final String salt = encryption.generateSalt();
                update(db, "UPDATE system_users SET salt = ?, hashed_password = ?, admin_level = ? WHERE id = ?", salt,
                        encryption.calculatePasswordHash(PASSWORD, salt), name.equals(SERVER_ADMIN) ? 10 : 0, systemUserId);
                // This role is not the final one: vizportal's start resets site users, so
                // writeRoles sets the roles after it.
                siteUser(db, s_siteId, systemUserId, 8);
                if (name.equals(SERVER_ADMIN)) {
                    // Only the server administrator is a user of the second site, which both the
                    // site switch and the Viewer's refused sign-in there rely on.
                    siteUser(db, s_otherSiteId, systemUserId, 8);
                }
            }
        }
        // vizportal's start sets every site user Unlicensed once it has started: the roles are written until a sign-in keeps them
        for (int i = 0; i < 240 && signIn(SERVER_ADMIN, "").statusCode() != 200; i++) {
            writeRoles();
            Thread.sleep(500);
        }
        // Signed in with an empty content URL, so the site element is the Default site's and its
        // id is the Default site's REST id.
        s_site = attribute(signIn(SERVER_ADMIN, "").body(), "site id");
        // The Viewer's own sign-in answer holds their user id.
        s_viewerLuid = attribute(signIn(VIEWER, "").body(), "user id");
    }

    /**
     * Sets the site roles by user name: 11 for both administrators and 5 for the Viewer. It is
     * called after each vizportal start, in the loops that wait for a sign-in, and in finally
     * blocks of tests that start one.
     */
    private static void writeRoles() throws Exception {
        try (Connection db = connect()) {
            siteRoles(db, SERVER_ADMIN, 11, SITE_ADMIN, 11, VIEWER, 5);
        }
    }

    /**
     * Closes the servers, then deletes this run's rows by name suffix. Rows that point at others
     * go before what they point at: members before groups, grants and favorites before projects,
     * views before workbooks, connections before data sources, users before system users and
     * sites.
     */
    @AfterAll
    static void stop() throws Exception {
        // Each handle may still be null when start failed before setting it; JUnit runs @AfterAll
        // even then, and the checks let the cleanup below still run.
        if (s_vizportal != null) {
            s_vizportal.close();
        }
        // Closed here only if the background start has finished and wasn't cancelled; calling get
        // on a start still running would block. The directory test normally closed it already
        // through try-with-resources.
        if (s_ad != null && s_ad.isDone() && !s_ad.isCancelled()) {
            try {
                s_ad.get().close();
            } catch (java.util.concurrent.ExecutionException e) {
                // the directory group test reported it
            }
        }
        if (s_webhooks != null) {
            // shutdownNow starts a forced shutdown and returns without waiting for the server to
            // terminate.
            s_webhooks.shutdownNow();
        }
        if (s_extensions != null) {
            s_extensions.shutdownNow();
        }
        if (s_metricsGateway != null) {
            s_metricsGateway.shutdownNow();
        }
        if (s_nlp != null) {
            s_nlp.shutdownNow();
        }
        // A SQL LIKE pattern for any name ending in the suffix, e.g. "%lfls" matches Saleslfls and
        // ulfls alike.
        final String like = "%" + SFX;
        try (Connection db = connect()) {
            // Every statement takes exactly two parameters, both bound to like. Statements that
            // check a single name repeat the condition (name LIKE ? AND name LIKE ?) so the two
            // bindings fit, and the site_id subqueries also remove rows of sites whose name ends
            // in the suffix.
            for (String delete : new String[] {
                "DELETE FROM group_users WHERE group_id IN (SELECT id FROM groups WHERE name LIKE ? OR site_id IN (SELECT id FROM sites WHERE name LIKE ?))",
                "DELETE FROM groups WHERE name LIKE ? OR site_id IN (SELECT id FROM sites WHERE name LIKE ?)",
                "DELETE FROM next_gen_permissions WHERE authorizable_type = 'Project' AND authorizable_id IN (SELECT id FROM projects WHERE name LIKE ? OR site_id IN (SELECT id FROM sites WHERE name LIKE ?))",
                "DELETE FROM favorites WHERE useable_type = 'PROJECT' AND useable_id IN (SELECT id FROM projects WHERE name LIKE ? OR site_id IN (SELECT id FROM sites WHERE name LIKE ?))",
                "DELETE FROM flows WHERE name LIKE ? AND name LIKE ?",
                "DELETE FROM column_assets WHERE name LIKE ? AND name LIKE ?",
                "DELETE FROM table_assets WHERE name LIKE ? AND name LIKE ?",
                "DELETE FROM database_assets WHERE name LIKE ? AND name LIKE ?",
                "DELETE FROM views WHERE workbook_id IN (SELECT id FROM workbooks WHERE name LIKE ? AND name LIKE ?)",
                "DELETE FROM data_connections WHERE datasource_id IN (SELECT id FROM datasources WHERE name LIKE ? AND name LIKE ?)",
                "DELETE FROM datasources WHERE name LIKE ? AND name LIKE ?",
                "DELETE FROM projects WHERE name LIKE ? OR site_id IN (SELECT id FROM sites WHERE name LIKE ?)",
                "DELETE FROM users WHERE system_user_id IN (SELECT id FROM system_users WHERE name LIKE ?) OR site_id IN (SELECT id FROM sites WHERE name LIKE ?)",
                "DELETE FROM system_users WHERE name LIKE ? AND name LIKE ?",
                "DELETE FROM sites WHERE name LIKE ? AND name LIKE ?",
                "DELETE FROM background_jobs WHERE title LIKE ? AND title LIKE ?",
                "DELETE FROM tasks WHERE schedule_id IN (SELECT id FROM schedules WHERE name LIKE ? AND name LIKE ?)",
                "DELETE FROM workbooks WHERE name LIKE ? AND name LIKE ?",
                "DELETE FROM schedules WHERE name LIKE ? AND name LIKE ?"}) {
                // update runs each delete with both parameters set to the same pattern; a
                // statement that matches nothing just removes no rows.
                update(db, delete, like, like);
            }
        }
    }

    /**
     * Sign-in carries no token and puts the user name, PASSWORD and site content URL into the XML
     * body; an empty contentUrl means the Default site. The names used here contain no quotes or
     * angle brackets, so plain concatenation gives well-formed XML.
     */
    private static HttpResponse<String> signIn(String name, String contentUrl) throws Exception {
        return call(null, "POST", "/auth/signin", "<tsRequest><credentials name=\"" + name + "\" password=\"" + PASSWORD
                + "\"><site contentUrl=\"" + contentUrl + "\"/></credentials></tsRequest>");
    }

    /**
     * A fresh sign-in to the Default site for each call. It fails the test, with the answer's body
     * as message, unless the status is 200, and returns the credentials element's token.
     */
    private static String token(String name) throws Exception {
        final HttpResponse<String> signedIn = signIn(name, "");
        assertEquals(200, signedIn.statusCode(), signedIn.body());
        return attribute(signedIn.body(), "credentials token");
    }

    /** The REST API's answer to the call, with the token in the header the API reads it from. */
    private static HttpResponse<String> call(String token, String method, String path, String body) throws Exception {
        // URL is the vizportal path, the API version, then path, on s_port, so a repointed s_port
        // sends the same helper to another instance. Content-Type is XML even without a body, and
        // a null body sends none, which the GET and DELETE calls rely on.
        final HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + s_port + "/vizportal" + SITE + path))
                .timeout(Duration.ofMinutes(1)).header("Content-Type", "application/xml")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        // Sign-in calls pass null and carry no auth header; every other call puts the token in the
        // header RestApiPublishingController names.
        if (token != null) {
            request.header(RestApiPublishingController.REST_API_AUTH_TOKEN, token);
        }
        // A new HttpClient for each call. The default client follows no redirects, so the status
        // that comes back is the server's own answer to this request.
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /** The value of the first attribute named (after the element named) in the answer, e.g. "site id". */
    private static String attribute(String xml, String elementAndAttribute) {
        // Splits on the single space, e.g. "credentials token" gives element credentials and
        // attribute token.
        final String[] names = elementAndAttribute.split(" ");
        // The pattern stays inside one tag and takes the first match, e.g. from <credentials
        // token="abc" ...> "credentials token" gives abc. The \b after the element keeps "site"
        // from matching <sites, and the \b before the attribute keeps "id" from matching inside
        // "luid".
        final Matcher value = Pattern.compile("<" + names[0] + "\\b[^>]*?\\b" + names[1] + "=\"([^\"]*)\"").matcher(xml);
        // When the attribute is absent, e.g. because the call answered an error, the test fails
        // with the element-attribute pair and the whole answer in its message.
        assertTrue(value.find(), elementAndAttribute + " in " + xml);
        return value.group(1);
    }

    /**
     * Status is checked first and then that the body contains part as plain text, not as a
     * pattern; either failure shows the body.
     */
    private static void assertAnswer(int status, String part, HttpResponse<String> answer) {
        assertEquals(status, answer.statusCode(), answer.body());
        assertTrue(answer.body().contains(part), answer.body());
    }

    /** Sign-in by name, the session it opens, switching to another site, sign-out ending the session. */
    @Test
    void signsInSwitchesSiteAndSignsOut() throws Exception {
        // The server administrator's Default-site session; the site switch below ends it, so the
        // later calls in this test use otherToken.
        final String token = token(SERVER_ADMIN);
        // Site role 11 with admin level 10 is reported as ServerAdministrator, while the site
        // administrator's role 11 alone is reported as SiteAdministratorCreator below.
        assertAnswer(200, "siteRole=\"ServerAdministrator\"", call(token, "GET", "/sessions/current", null));
        assertAnswer(200, "siteRole=\"SiteAdministratorCreator\"", call(token(SITE_ADMIN), "GET", "/sessions/current", null));
        // The switch names the target by its content URL, other+SFX, and answers a new credentials
        // element for that site.
        final HttpResponse<String> switched = call(token, "POST", "/auth/switchSite",
                "<tsRequest><site contentUrl=\"other" + SFX + "\"/></tsRequest>");
        assertAnswer(200, "contentUrl=\"other" + SFX + "\"", switched);
        // The switch answers a token of its own; this is the session that now works.
        final String otherToken = attribute(switched.body(), "credentials token");
        // The new session's current site is the second site, whose name Other+SFX was written in
        // setup.
        assertAnswer(200, "name=\"Other" + SFX + "\"", call(otherToken, "GET", "/sessions/current", null));
        // The token from before the switch is refused with 401002, so the switch ends the old
        // session instead of adding a second one.
        assertAnswer(401, "<error code=\"401002\">", call(token, "GET", "/sessions/current", null));
        // Sign-out answers 204 with no body, so only the status is checked.
        assertEquals(204, call(otherToken, "POST", "/auth/signout", null).statusCode());
        // After sign-out the same token gets the same 401002 as the one the switch ended.
        assertAnswer(401, "<error code=\"401002\">", call(otherToken, "GET", "/sessions/current", null));
        // a site the Viewer is no user of, and a wrong password
        assertAnswer(401, "<error code=\"401001\">", signIn(VIEWER, "other" + SFX));
        // Built by hand because signIn always sends PASSWORD. It answers the same 401001 as the
        // sign-in to a site the user doesn't belong to, so a caller can't tell the two failures
        // apart.
        assertAnswer(401, "<error code=\"401001\">", call(null, "POST", "/auth/signin", "<tsRequest><credentials name=\""
                + VIEWER + "\" password=\"wrong\"><site contentUrl=\"\"/></credentials></tsRequest>"));
    }

    /**
     * A server administrator's site calls: a new site (with the All Users group and default project a site made by
     * the program holds) is read, renamed and deleted from a session on it; a Viewer and a nameless site are refused,
     * a site other than the session's is not answered, the Default site is not deleted.
     */
    @Test
    void createsGetsUpdatesAndDeletesASite() throws Exception {
        // A server administrator, the only role allowed to create sites, as the Viewer's refusal
        // below shows.
        final String token = token(SERVER_ADMIN);
        // The new site sets adminMode, extract encryption and invite e-mail at creation; its name
        // and content URL end in SFX, so stop removes it if the test fails before the delete.
        final HttpResponse<String> created = call(token, "POST", "/sites", "<tsRequest><site name=\"Sales" + SFX
                + "\" contentUrl=\"sales" + SFX + "\" adminMode=\"ContentOnly\" extractEncryptionMode=\"disabled\" siteInviteEmailEnabled=\"true\"/></tsRequest>");
        assertAnswer(201, "adminMode=\"ContentOnly\"", created);
        // The new site's REST id, which is also its luid in the repository.
        final String site = attribute(created.body(), "site id");
        try (Connection db = connect()) {
            // The REST id is compared with the luid column through a uuid cast; the site's integer
            // id is what the checks below use.
            final int siteId = insert(db, "SELECT id FROM sites WHERE luid = ?::uuid", site);
            // special = 1 marks the site's default project, and exactly one is expected.
            assertEquals(1, insert(db, "SELECT count(*) FROM projects WHERE site_id = ? AND special = 1", siteId));
            assertEquals(1, insert(db, "SELECT count(*) FROM groups WHERE site_id = ? AND name = 'All Users'", siteId));
            // a site that names no refresh token setting does not get refresh tokens turned off (OFF is 1)
            assertEquals(0, insert(db, "SELECT count(*) FROM sites WHERE id = ? AND refresh_token_setting = 1", siteId));
            // the site invite email that the request turns on stays on: the site administrator's settings, naming none, leave it
            assertEquals(1, insert(db, "SELECT count(*) FROM sites WHERE id = ? AND site_invite_notification_enabled", siteId));
            // the server administrator's user on it, which the licence leaves Unlicensed, gets a licensed role
            update(db, "UPDATE users SET site_role_id = 11 WHERE site_id = ?", siteId);
        }
        // The server administrator's site list shows the new site while the session is still on
        // the Default site.
        assertAnswer(200, "name=\"Sales" + SFX + "\"", call(token, "GET", "/sites", null));
        // Reading the new site by id from a Default-site session is refused with 403010; the read
        // answers only for the session's own site.
        assertAnswer(403, "<error code=\"403010\">", call(token, "GET", "/sites/" + site, null));
        // A switch to the new site by content URL gives a session there, which the read, rename
        // and delete below need.
        final String onSite = attribute(call(token, "POST", "/auth/switchSite", "<tsRequest><site contentUrl=\"sales" + SFX
                + "\"/></tsRequest>").body(), "credentials token");
        // ?key=contentUrl makes the last path segment a content URL instead of an id.
        assertAnswer(200, "name=\"Sales" + SFX + "\"", call(onSite, "GET", "/sites/sales" + SFX + "?key=contentUrl", null));
        // A rename sends only the new name; the answer carries it back.
        assertAnswer(200, "name=\"Sales2" + SFX + "\"", call(onSite, "PUT", "/sites/" + site,
                "<tsRequest><site name=\"Sales2" + SFX + "\"/></tsRequest>"));
        // Deleting the site from a session on it answers 204, and the next check confirms the
        // repository row is gone.
        assertEquals(204, call(onSite, "DELETE", "/sites/" + site, null).statusCode());
        try (Connection db = connect()) {
            assertEquals(0, insert(db, "SELECT count(*) FROM sites WHERE luid = ?::uuid", site));
        }

        // A new Default-site session: the first token was ended by the switch, and onSite's site
        // no longer exists.
        final String again = token(SERVER_ADMIN);
        // An empty site name is answered with 409 and the key site_name_null, not with a 400.
        assertAnswer(409, "site_name_null", call(again, "POST", "/sites", "<tsRequest><site name=\"\" contentUrl=\"x" + SFX + "\"/></tsRequest>"));
        // A Viewer may not create a site; the answer carries the admin_only_create_site_operation
        // key.
        assertAnswer(403, "admin_only_create_site_operation", call(token(VIEWER), "POST", "/sites",
                "<tsRequest><site name=\"V" + SFX + "\" contentUrl=\"v" + SFX + "\"/></tsRequest>"));
        // Even a server administrator can't delete the Default site, addressed by its REST id.
        assertAnswer(403, "cannot_delete_default_site", call(again, "DELETE", "/sites/" + s_site, null));
    }

    /** Users added, listed by page, filter and sort, read, updated, their groups, removed; a Viewer may not list them. */
    @Test
    void addsListsUpdatesAndRemovesUsers() throws Exception {
        // A site administrator adds, lists, updates and removes users on the Default site.
        final String token = token(SITE_ADMIN);
        // Adds u1 as a Viewer and keeps its REST id; the status isn't asserted here, attribute
        // fails if the answer has no user id.
        final String added = attribute(call(token, "POST", "/sites/" + s_site + "/users",
                "<tsRequest><user name=\"u1" + SFX + "\" siteRole=\"Viewer\"/></tsRequest>").body(), "user id");
        // u2 is added as an Explorer and answered 201 with its name.
        assertAnswer(201, "name=\"u2" + SFX + "\"", call(token, "POST", "/sites/" + s_site + "/users",
                "<tsRequest><user name=\"u2" + SFX + "\" siteRole=\"Explorer\"/></tsRequest>"));
        // Adding u2 again, this time as a Viewer, is a conflict (user_already_on_site) and not a
        // role change.
        assertAnswer(409, "user_already_on_site", call(token, "POST", "/sites/" + s_site + "/users",
                "<tsRequest><user name=\"u2" + SFX + "\" siteRole=\"Viewer\"/></tsRequest>"));

        // First page of size 2. The site holds at least five users here, the three seeded plus u1
        // and u2, so the page is full.
        final HttpResponse<String> page = call(token, "GET", "/sites/" + s_site + "/users?pageSize=2&pageNumber=1", null);
        assertAnswer(200, "<pagination pageNumber=\"1\" pageSize=\"2\"", page);
        // Counts "<user " openings. Splitting on them gives one piece more than there are matches,
        // e.g. two users give three pieces and 3 - 1 = 2. The trailing space keeps <users from
        // counting.
        assertEquals(2, page.body().split("<user ").length - 1, page.body());
        // The filter syntax is field:operator:value; only users whose site role is Viewer are
        // listed.
        final HttpResponse<String> viewers = call(token, "GET", "/sites/" + s_site + "/users?filter=siteRole:eq:Viewer", null);
        assertAnswer(200, "name=\"" + VIEWER + "\"", viewers);
        // The site administrator, whose role is not Viewer, must be missing from that list.
        assertFalse(viewers.body().contains("name=\"" + SITE_ADMIN + "\""), viewers.body());
        // An unknown filter key answers 400 with filter_query_invalid_key.
        assertAnswer(400, "filter_query_invalid_key", call(token, "GET", "/sites/" + s_site + "/users?filter=color:eq:red", null));

        // Updating full name and e-mail answers the updated user, checked by its e-mail.
        assertAnswer(200, "email=\"u1@example.com\"", call(token, "PUT", "/sites/" + s_site + "/users/" + added,
                "<tsRequest><user fullName=\"User One\" email=\"u1@example.com\"/></tsRequest>"));
        // Reading u1 back shows the full name, so the update was stored and not only echoed.
        assertAnswer(200, "fullName=\"User One\"", call(token, "GET", "/sites/" + s_site + "/users/" + added, null));
        // u1's groups answer a groups element, whatever groups it holds.
        assertAnswer(200, "<groups", call(token, "GET", "/sites/" + s_site + "/users/" + added + "/groups", null));
        // Removal answers 204, and a read afterwards answers 404002.
        assertEquals(204, call(token, "DELETE", "/sites/" + s_site + "/users/" + added, null).statusCode());
        assertAnswer(404, "<error code=\"404002\">", call(token, "GET", "/sites/" + s_site + "/users/" + added, null));
        // A Viewer may not list users; the answer carries the forbidden-detail key for user lists.
        assertAnswer(403, "errors.forbidden.detail.user.list", call(token(VIEWER), "GET", "/sites/" + s_site + "/users", null));
    }

    /** A group made, renamed, given and rid of a member, deleted; a nameless group and a Viewer's group are refused. */
    @Test
    void createsRenamesFillsAndDeletesAGroup() throws Exception {
        // A site administrator makes, renames, fills and deletes a group.
        final String token = token(SITE_ADMIN);
        // The group name ends in SFX, so stop's group and group_users deletes catch it if the test
        // fails midway.
        final String group = attribute(call(token, "POST", "/sites/" + s_site + "/groups",
                "<tsRequest><group name=\"g" + SFX + "\"/></tsRequest>").body(), "group id");
        // Rename by PUT on the group's id, answered with the new name.
        assertAnswer(200, "name=\"g2" + SFX + "\"", call(token, "PUT", "/sites/" + s_site + "/groups/" + group,
                "<tsRequest><group name=\"g2" + SFX + "\"/></tsRequest>"));
        // Members are added by REST user id, and the answer names the added user.
        assertAnswer(200, "name=\"" + VIEWER + "\"", call(token, "POST", "/sites/" + s_site + "/groups/" + group + "/users",
                "<tsRequest><user id=\"" + s_viewerLuid + "\"/></tsRequest>"));
        // The membership shows from both sides: the group's users, the Viewer's groups, and a name
        // filter on the site's groups.
        assertAnswer(200, "name=\"" + VIEWER + "\"", call(token, "GET", "/sites/" + s_site + "/groups/" + group + "/users", null));
        assertAnswer(200, "name=\"g2" + SFX + "\"", call(token, "GET", "/sites/" + s_site + "/users/" + s_viewerLuid + "/groups", null));
        assertAnswer(200, "name=\"g2" + SFX + "\"", call(token, "GET", "/sites/" + s_site + "/groups?filter=name:eq:g2" + SFX, null));
        // The member is removed before the group is deleted; both answer 204.
        assertEquals(204, call(token, "DELETE", "/sites/" + s_site + "/groups/" + group + "/users/" + s_viewerLuid, null).statusCode());
        assertEquals(204, call(token, "DELETE", "/sites/" + s_site + "/groups/" + group, null).statusCode());
        // After the deletion the site's group list no longer contains g2+SFX.
        assertFalse(call(token, "GET", "/sites/" + s_site + "/groups", null).body().contains("g2" + SFX));

        // An empty group name answers the generic 400000.
        assertAnswer(400, "<error code=\"400000\">", call(token, "POST", "/sites/" + s_site + "/groups",
                "<tsRequest><group name=\"\"/></tsRequest>"));
        // A Viewer may not create groups; the answer carries admin_only_create_group_operation.
        assertAnswer(403, "admin_only_create_group_operation", call(token(VIEWER), "POST", "/sites/" + s_site + "/groups",
                "<tsRequest><group name=\"vg" + SFX + "\"/></tsRequest>"));
    }

    /** Projects top-level and nested (a new top-level project copies the default project's permissions), updated, deleted. */
    @Test
    void createsNestsUpdatesAndDeletesProjects() throws Exception {
        // A site administrator creates top-level and nested projects.
        final String token = token(SITE_ADMIN);
        // The top-level project carries a description, which the 201 answer echoes.
        final HttpResponse<String> top = call(token, "POST", "/sites/" + s_site + "/projects",
                "<tsRequest><project name=\"p" + SFX + "\" description=\"top\"/></tsRequest>");
        assertAnswer(201, "description=\"top\"", top);
        final String project = attribute(top.body(), "project id");
        // The nested project names its parent by the parent's REST id.
        final HttpResponse<String> nested = call(token, "POST", "/sites/" + s_site + "/projects",
                "<tsRequest><project name=\"n" + SFX + "\" parentProjectId=\"" + project + "\"/></tsRequest>");
        assertEquals(201, nested.statusCode(), nested.body());
        try (Connection db = connect()) {
            // The nesting is checked in the repository: the nested row's parent_project_id must
            // equal the top project's id, both found by luid.
            assertEquals(insert(db, "SELECT id FROM projects WHERE luid = ?::uuid", project), insert(db,
                    "SELECT parent_project_id FROM projects WHERE luid = ?::uuid", attribute(nested.body(), "project id")));
        }
        // A second top-level project with the same name is refused with project_name_exists.
        assertAnswer(409, "project_name_exists", call(token, "POST", "/sites/" + s_site + "/projects",
                "<tsRequest><project name=\"p" + SFX + "\"/></tsRequest>"));
        // A rename and a new description in one PUT; both show in the answer.
        final HttpResponse<String> renamed = call(token, "PUT", "/sites/" + s_site + "/projects/" + project,
                "<tsRequest><project name=\"p2" + SFX + "\" description=\"renamed\"/></tsRequest>");
        assertAnswer(200, "description=\"renamed\"", renamed);
        assertTrue(renamed.body().contains("name=\"p2" + SFX + "\""), renamed.body());
        try (Connection db = connect()) {
            // Exactly one project with the new name is in state active.
            assertEquals(1, insert(db, "SELECT count(*) FROM projects WHERE name = ? AND state = 'active'", "p2" + SFX));
        }
        // The nested project is deleted first, then its parent; both answer 204.
        assertEquals(204, call(token, "DELETE", "/sites/" + s_site + "/projects/" + attribute(nested.body(), "project id"), null).statusCode());
        assertEquals(204, call(token, "DELETE", "/sites/" + s_site + "/projects/" + project, null).statusCode());
        // Deleting the parent again answers 404005, the unknown-project code.
        assertAnswer(404, "<error code=\"404005\">", call(token, "DELETE", "/sites/" + s_site + "/projects/" + project, null));

        // A name of a single space is refused with the generic 400000, like an empty one.
        assertAnswer(400, "<error code=\"400000\">", call(token, "POST", "/sites/" + s_site + "/projects",
                "<tsRequest><project name=\" \"/></tsRequest>"));
        // A Viewer may not create projects; the answer carries the forbidden-detail key for
        // project creation.
        assertAnswer(403, "errors.forbidden.detail.project.create", call(token(VIEWER), "POST", "/sites/" + s_site + "/projects",
                "<tsRequest><project name=\"vp" + SFX + "\"/></tsRequest>"));
    }

    /** A project's grants: added for the Viewer, listed, deleted; the Viewer may not grant. */
    @Test
    void grantsListsAndDeletesAProjectsPermissions() throws Exception {
        // A site administrator grants on a project of this test.
        final String token = token(SITE_ADMIN);
        final String project = attribute(call(token, "POST", "/sites/" + s_site + "/projects",
                "<tsRequest><project name=\"perm" + SFX + "\"/></tsRequest>").body(), "project id");
        // One grantee, the Viewer by REST id, with Read allowed; the same body serves the Viewer's
        // refused attempt at the end.
        final String grant = "<tsRequest><permissions><granteeCapabilities><user id=\"" + s_viewerLuid + "\"/><capabilities>"
                + "<capability name=\"Read\" mode=\"Allow\"/></capabilities></granteeCapabilities></permissions></tsRequest>";
        // The answer writes a capability's mode before its name, the reverse of the request, so
        // the checked fragment uses the answer's order.
        assertAnswer(200, "<capability mode=\"Allow\" name=\"Read\"/>", call(token, "PUT", "/sites/" + s_site + "/projects/" + project + "/permissions", grant));
        // The project's grants list the Viewer's user element.
        assertAnswer(200, "<user id=\"" + s_viewerLuid + "\"/>", call(token, "GET", "/sites/" + s_site + "/projects/" + project + "/permissions", null));
        // A single grant is deleted by grantee type, grantee id, capability name and mode in the
        // path.
        assertEquals(204, call(token, "DELETE", "/sites/" + s_site + "/projects/" + project + "/permissions/users/" + s_viewerLuid
                + "/Read/Allow", null).statusCode());
        // After the delete, the project's grants no longer mention the Viewer.
        assertFalse(call(token, "GET", "/sites/" + s_site + "/projects/" + project + "/permissions", null).body().contains(s_viewerLuid));
        // The project's default permissions for workbooks answer a permissions element.
        assertAnswer(200, "<permissions>", call(token, "GET", "/sites/" + s_site + "/projects/" + project + "/default-permissions/workbooks", null));
        // The Viewer may not grant on the project, even the same Read.
        assertEquals(403, call(token(VIEWER), "PUT", "/sites/" + s_site + "/projects/" + project + "/permissions", grant).statusCode());
    }

    /**
     * Favorites of a user: two projects added, listed (the list is read through the search index, which the additions
     * reach shortly after), one deleted; a project that does not exist, and one the Viewer has no grant on, are refused.
     */
    @Test
    void addsListsAndDeletesFavorites() throws Exception {
        // signIn is called directly because the user id is needed as well as the token; the status
        // isn't asserted, and attribute fails if there is no token.
        final HttpResponse<String> signedIn = signIn(SITE_ADMIN, "");
        final String token = attribute(signedIn.body(), "credentials token");
        final String user = attribute(signedIn.body(), "user id");
        // Favorites are addressed by the owner's REST user id.
        final String favorites = "/sites/" + s_site + "/favorites/" + user;
        final String[] projects = new String[2];
        // Two projects fav0 and fav1 (plus SFX), each favorited with label f0 or f1; each PUT
        // answers its label.
        for (int i = 0; i < 2; i++) {
            projects[i] = attribute(call(token, "POST", "/sites/" + s_site + "/projects",
                    "<tsRequest><project name=\"fav" + i + SFX + "\"/></tsRequest>").body(), "project id");
            assertAnswer(200, "label=\"f" + i + "\"", call(token, "PUT", favorites,
                    "<tsRequest><favorite label=\"f" + i + "\"><project id=\"" + projects[i] + "\"/></favorite></tsRequest>"));
        }
        String listed = "";
        // Up to 30 polls one second apart, since the list is read through the search index, which
        // receives the additions a little later; the loop ends as soon as both labels are listed.
        for (int i = 0; i < 30 && !(listed.contains("label=\"f0\"") && listed.contains("label=\"f1\"")); i++) {
            Thread.sleep(1000);
            listed = call(token, "GET", favorites, null).body();
        }
        // Checked once more after the loop, so a timeout fails with the last list as message.
        assertTrue(listed.contains("label=\"f0\"") && listed.contains("label=\"f1\""), listed);
        // A favorite is deleted by content type and the project's id.
        assertEquals(204, call(token, "DELETE", favorites + "/projects/" + projects[0], null).statusCode());
        // A favorite of a project id that exists nowhere answers 404005.
        assertAnswer(404, "<error code=\"404005\">", call(token, "PUT", favorites, "<tsRequest><favorite label=\"x\"><project id=\""
                + java.util.UUID.randomUUID() + "\"/></favorite></tsRequest>"));
        // The Viewer has no grant on fav1, which the site administrator made, so their own
        // favorite of it is refused with 403004.
        assertAnswer(403, "<error code=\"403004\">", call(token(VIEWER), "PUT", "/sites/" + s_site + "/favorites/" + s_viewerLuid,
                "<tsRequest><favorite label=\"v\"><project id=\"" + projects[1] + "\"/></favorite></tsRequest>"));
    }

    /** A favorite of a data source without a data connection: answered without a page URL; deleted. */
    @Test
    void favoritesADatasourceWithoutAConnection() throws Exception {
        // The data source's luid is chosen here, so the rows and the REST calls can address it.
        final String luid = java.util.UUID.randomUUID().toString();
        try (Connection db = connect()) {
            // INSERT ... SELECT takes site, owner and modifier from the server administrator's
            // user row on the Default site, and the project as that site's lowest project id. No
            // data_connections row is written, which is the case under test.
            insert(db, "INSERT INTO datasources (id, created_at, updated_at, first_published_at, last_published_at, name, repository_url,"
                    + " site_id, project_id, owner_id, modified_by_user_id, luid, state, revision, content_version, connectable,"
                    + " data_engine_extracts, db_class, extract_creation_pending, extract_encryption_state, incrementable_extracts, is_certified,"
                    + " is_hierarchical, lock_version, refreshable_extracts, size, using_remote_query_agent) SELECT nextval('datasources_id_seq'),"
                    + " now(), now(), now(), now(), ?, ?, u.site_id, (SELECT min(id) FROM projects WHERE site_id = u.site_id), u.id, u.id, ?::uuid,"
                    + " 'active', '1.0', 1, true, false, 'postgres', 0, 0, false, false, false, 0, false, 0, false FROM users u"
                    + " JOIN system_users s ON s.id = u.system_user_id WHERE s.name = ? AND u.site_id = ? RETURNING id",
                    "nc" + SFX, "nc" + SFX, luid, SERVER_ADMIN, s_siteId);
        }
        // Signed in directly to get both the token and the user id for the favorites path.
        final HttpResponse<String> signedIn = signIn(SERVER_ADMIN, "");
        final String token = attribute(signedIn.body(), "credentials token");
        final String favorites = "/sites/" + s_site + "/favorites/" + attribute(signedIn.body(), "user id");
        final HttpResponse<String> added = call(token, "PUT", favorites,
                "<tsRequest><favorite label=\"nc\"><datasource id=\"" + luid + "\"/></favorite></tsRequest>");
        // The favorite of a data source without a connection is still answered 200 with a
        // datasource element.
        assertAnswer(200, "<datasource", added);
        // With no connection, the answer leaves out the webpageUrl attribute.
        assertFalse(added.body().contains("webpageUrl"), added.body());
        // A favorite is removed by content type and the data source's luid.
        assertEquals(204, call(token, "DELETE", favorites + "/datasources/" + luid, null).statusCode());
        try (Connection db = connect()) {
            // The seeded row is deleted here; its name also ends in SFX, so stop would find it as
            // well.
            update(db, "DELETE FROM datasources WHERE luid = ?::uuid", luid);
        }
    }

    /** The server administrator's OpenID subject resets (no site in their path); a Viewer's. */
    @Test
    void resetsOpenIdSubjects() throws Exception {
        // A server administrator resets OpenID subjects; these paths hold no site.
        final String token = token(SERVER_ADMIN);
        // Resets one user's subject, named by user name in the targetUsername query parameter.
        assertEquals(200, call(token, "POST", "/auth/reset_openid_sub?targetUsername=" + VIEWER, null).statusCode());
        assertEquals(200, call(token, "POST", "/auth/reset_all_openid_subs", null).statusCode());
        // The Viewer's reset of all subjects answers 403004.
        assertAnswer(403, "<error code=\"403004\">", call(token(VIEWER), "POST", "/auth/reset_all_openid_subs", null));
    }

    /**
     * The projects list, read through the content exploration service (its stand-in, on the repository): filtered by
     * name and by parent, ordered, paged; the Viewer sees only the project granted to them; an unknown site is refused.
     */
    @Test
    void listsFiltersSortsAndPagesProjects() throws Exception {
        // A site administrator lists the Default site's projects in several ways.
        final String token = token(SITE_ADMIN);
        final String projects = "/sites/" + s_site + "/projects";
        // the list maps each project's owner: the base rows' Default project has none, so the site administrator owns it here
        try (Connection db = connect()) {
            // Every owner-less project of the Default site gets the site administrator's user row,
            // found through the system user's name, as owner.
            update(db, "UPDATE projects SET owner_id = (SELECT id FROM users WHERE site_id = ? AND system_user_id = (SELECT id"
                    + " FROM system_users WHERE name = ?)) WHERE site_id = ? AND owner_id IS NULL", s_siteId, SITE_ADMIN, s_siteId);
        }
        // The finally block clears the owner again on the site's special project, whether the
        // checks pass or not.
        try {
            final String[] ids = new String[3];
            // l0 and l1 are top-level; l2 is nested under l0, whose id has been read by the time i
            // reaches 2.
            for (int i = 0; i < 3; i++) {
                ids[i] = attribute(call(token, "POST", projects, "<tsRequest><project name=\"l" + i + SFX + "\"" + (i == 2
                        ? " parentProjectId=\"" + ids[0] + "\"" : "") + "/></tsRequest>").body(), "project id");
            }
            // The name filter matches exactly one project.
            assertAnswer(200, "totalAvailable=\"1\"", call(token, "GET", projects + "?filter=name:eq:l1" + SFX, null));
            // Filtering on parentProjectId with l0's id gives only l2.
            final HttpResponse<String> children = call(token, "GET", projects + "?filter=parentProjectId:eq:" + ids[0], null);
            assertAnswer(200, "totalAvailable=\"1\"", children);
            assertTrue(children.body().contains("name=\"l2" + SFX + "\""), children.body());
            final String all = call(token, "GET", projects + "?sort=name:desc", null).body();
            // Descending by name: the body must hold l2 before l1 before l0, compared by the
            // position of each name.
            assertTrue(all.indexOf("l2" + SFX) < all.indexOf("l1" + SFX) && all.indexOf("l1" + SFX) < all.indexOf("l0" + SFX), all);
            // Page 2 with page size 1 holds exactly one project, counted the same way as the users
            // page.
            final HttpResponse<String> page = call(token, "GET", projects + "?pageSize=1&pageNumber=2", null);
            assertAnswer(200, "<pagination pageNumber=\"2\" pageSize=\"1\"", page);
            assertEquals(1, page.body().split("<project ").length - 1, page.body());

            final String viewer = token(VIEWER);
            // Before any grant, the Viewer's list doesn't contain l1.
            assertFalse(call(viewer, "GET", projects, null).body().contains("l1" + SFX));
            // Read is granted to the Viewer on l1 only.
            assertEquals(200, call(token, "PUT", projects + "/" + ids[1] + "/permissions", "<tsRequest><permissions><granteeCapabilities>"
                    + "<user id=\"" + s_viewerLuid + "\"/><capabilities><capability name=\"Read\" mode=\"Allow\"/></capabilities>"
                    + "</granteeCapabilities></permissions></tsRequest>").statusCode());
            final String granted = call(viewer, "GET", projects, null).body();
            // Now the Viewer sees l1 but still not l0.
            assertTrue(granted.contains("l1" + SFX) && !granted.contains("l0" + SFX), granted);
            // A random site id answers 404000, the unknown-site code.
            assertAnswer(404, "<error code=\"404000\">", call(token, "GET", "/sites/" + java.util.UUID.randomUUID() + "/projects", null));
        } finally {
            try (Connection db = connect()) {
                // Clears the owner on the special project, the one the update above had no owner
                // for.
                update(db, "UPDATE projects SET owner_id = NULL WHERE site_id = ? AND special = ?", s_siteId, 1);
            }
        }
    }

    /** Schedules, extract refresh tasks and jobs of the server and site, listed; a Viewer may not list schedules. */
    @Test
    void listsSchedulesTasksAndJobs() throws Exception {
        // The server administrator reads server-wide schedules and the site's tasks and jobs.
        final String token = token(SERVER_ADMIN);
        assertAnswer(200, "<schedules", call(token, "GET", "/schedules", null));
        assertAnswer(200, "<tasks", call(token, "GET", "/sites/" + s_site + "/tasks/extractRefreshes", null));
        assertAnswer(200, "<backgroundJobs", call(token, "GET", "/sites/" + s_site + "/jobs", null));
        // A Viewer may not list the site's jobs.
        assertEquals(403, call(token(VIEWER), "GET", "/sites/" + s_site + "/jobs", null).statusCode());
    }

    /** Schedules: two created (each with its luid), updated, listed and deleted; an empty name and a Viewer refused. */
    @Test
    void createsUpdatesListsAndDeletesSchedules() throws Exception {
        // The server administrator creates, updates, lists and deletes schedules.
        final String token = token(SERVER_ADMIN);
        final String[] luids = new String[2];
        for (int i = 0; i < 2; i++) {
            // Daily extract schedules starting at "0" + (2 + i), i.e. 02:00:00 and 03:00:00; names
            // S0 and S1 plus SFX.
            final HttpResponse<String> created = call(token, "POST", "/schedules", "<tsRequest><schedule name=\"S" + i + SFX
                    + "\" priority=\"50\" type=\"Extract\" frequency=\"Daily\" executionOrder=\"Parallel\">"
                    + "<frequencyDetails start=\"0" + (2 + i) + ":00:00\"/></schedule></tsRequest>");
            assertAnswer(201, "name=\"S" + i + SFX + "\"", created);
            // The schedule's id from the 201 answer, used in every later path.
            luids[i] = attribute(created.body(), "schedule id");
        }
        // A rename with a new priority, answered with the new name.
        assertAnswer(200, "name=\"S1r" + SFX + "\"", call(token, "PUT", "/schedules/" + luids[1],
                "<tsRequest><schedule name=\"S1r" + SFX + "\" priority=\"40\"/></tsRequest>"));
        final HttpResponse<String> listed = call(token, "GET", "/schedules", null);
        // The list holds S0 under its first name and S1 under its new one.
        assertTrue(listed.body().contains("S0" + SFX) && listed.body().contains("S1r" + SFX), listed.body());
        assertEquals(204, call(token, "DELETE", "/schedules/" + luids[0], null).statusCode());
        // The deleted schedule's id is gone from the list.
        assertFalse(call(token, "GET", "/schedules", null).body().contains(luids[0]));
        // the deleted schedule: read, updated, its extracts listed, deleted again
        for (String[] gone : new String[][] {{"GET", "/schedules/" + luids[0], null}, {"PUT", "/schedules/" + luids[0],
                "<tsRequest><schedule name=\"S0r" + SFX + "\"/></tsRequest>"}, {"GET", "/sites/" + s_site + "/schedules/" + luids[0]
                + "/extracts", null}, {"DELETE", "/schedules/" + luids[0], null}}) {
            // Each entry is a method, a path and a body, so one loop covers read, update, extracts
            // list and a second delete; all four answer 404023.
            assertAnswer(404, "<error code=\"404023\">", call(token, gone[0], gone[1], gone[2]));
        }

        // A full schedule request whose only problem is the empty name.
        final String empty = "<tsRequest><schedule name=\"\" priority=\"50\" type=\"Extract\" frequency=\"Daily\" "
                + "executionOrder=\"Parallel\"><frequencyDetails start=\"02:00:00\"/></schedule></tsRequest>";
        // The empty name answers 400.
        assertEquals(400, call(token, "POST", "/schedules", empty).statusCode());
        // The Viewer sends the same request with a name filled in, so the 403 is about the role
        // and not the name.
        assertEquals(403, call(token(VIEWER), "POST", "/schedules", empty.replace("name=\"\"", "name=\"V" + SFX + "\"")).statusCode());
    }

    /**
     * Users from a CSV file: a job imports them to the site (a line with an unknown licence level is noted on the job,
     * the others go on), another job deletes them; a Viewer may not import.
     */
    @Test
    void importsAndDeletesUsersFromCsv() throws Exception {
        // A site administrator imports and then deletes users from CSV files.
        final String token = token(SITE_ADMIN);
        final String csv = "ci1" + SFX + ",pw1,Ina One,Viewer,None,no,ina@example.com\nci2" + SFX + ",pw2,,Explorer,None,yes,\n"
                + "ci3" + SFX + ",pw3,,Wizard,None,no,\n";
        // The import answers 201 with a job element, before the job has run.
        final HttpResponse<String> imported = upload(token, "/users/import", "importUsersFromCsv", csv);
        assertAnswer(201, "<job ", imported);
        final String users = "SELECT count(*) FROM users u JOIN system_users su ON su.id = u.system_user_id WHERE su.name LIKE ? AND u.site_id = ?";
        try (Connection db = connect()) {
            // Waits up to 60 seconds for the job row, found by the answer's job id, to get a
            // completed_at.
            for (int i = 0; i < 60 && insert(db, "SELECT count(*) FROM async_jobs WHERE luid = ?::uuid AND completed_at IS NOT NULL",
                    attribute(imported.body(), "job id")) == 0; i++) {
                Thread.sleep(1000);
            }
            // "_" in LIKE matches any one character, so ci_+SFX counts ci1, ci2 and ci3 on the
            // Default site; two means the Wizard line was skipped.
            assertEquals(2, insert(db, users, "ci_" + SFX, s_siteId));
            // The job's notes record the refused third line with its reason.
            assertEquals(1, insert(db, "SELECT count(*) FROM async_jobs WHERE luid = ?::uuid AND notes LIKE ?",
                    attribute(imported.body(), "job id"), "%Line 3: Unknown licence level Wizard%"));
        }
        // The delete CSV holds only the two imported names, one per line.
        final HttpResponse<String> deleted = upload(token, "/users/delete", "deleteUsersFromCsv", "ci1" + SFX + "\nci2" + SFX + "\n");
        assertAnswer(201, "<job ", deleted);
        try (Connection db = connect()) {
            // Waits up to 60 seconds for the count to reach 0, since the delete also runs as a
            // job.
            for (int i = 0; i < 60 && insert(db, users, "ci_" + SFX, s_siteId) > 0; i++) {
                Thread.sleep(1000);
            }
            assertEquals(0, insert(db, users, "ci_" + SFX, s_siteId));
        }
        // The Viewer's import, with the same file, answers 403.
        assertEquals(403, upload(token(VIEWER), "/users/import", "importUsersFromCsv", csv).statusCode());
    }

    /** The CSV file in the part the controller's method names (its optional @RequestPart), with the import's request payload. */
    private static HttpResponse<String> upload(String token, String path, String method, String csv) throws Exception {
        // Finds the part name by reflection: among RestApiUserController's public methods with
        // this name, the first parameter with a non-required @RequestPart gives its value;
        // orElseThrow fails when none exists. The name thus comes from the controller instead of
        // being written here.
        final String part = java.util.Arrays.stream(com.elverel.api.rest.users.RestApiUserController.class.getMethods())
                .filter(m -> m.getName().equals(method)).flatMap(m -> java.util.Arrays.stream(m.getParameters()))
                .map(p -> p.getAnnotation(org.springframework.web.bind.annotation.RequestPart.class))
                .filter(a -> a != null && !a.required()).findFirst().orElseThrow().value();
        // The import also sends a request payload with authSetting ServerDefault; the delete sends
        // the file alone.
        return multipart(token, "POST", path, part, "users.csv", csv.getBytes(),
                method.startsWith("import") ? "<tsRequest><user authSetting=\"ServerDefault\"/></tsRequest>" : null);
    }

    /**
     * Extract refresh tasks: two workbooks with extracts added to a schedule, listed, one got and run now (a job queued
     * for the backgrounder, a second run refused while it waits), the other deleted.
     */
    @Test
    void addsListsRunsAndDeletesExtractRefreshTasks() throws Exception {
        // The server administrator makes the extract schedule and adds the workbooks to it.
        final String token = token(SERVER_ADMIN);
        // Daily extract schedule at 04:00:00 named T+SFX; its name comes back in the task read
        // below.
        final String schedule = attribute(call(token, "POST", "/schedules", "<tsRequest><schedule name=\"T" + SFX + "\" priority=\"50\""
                + " type=\"Extract\" frequency=\"Daily\" executionOrder=\"Parallel\"><frequencyDetails start=\"04:00:00\"/></schedule>"
                + "</tsRequest>").body(), "schedule id");
        final String tasks = "/sites/" + s_site + "/tasks/extractRefreshes/";
        final String[] taskLuids = new String[2];
        for (int i = 0; i < 2; i++) {
            // The workbook's luid is chosen here and written into its row.
            final String workbook = java.util.UUID.randomUUID().toString();
            try (Connection db = connect()) {
                // The workbook goes into the site's lowest-id project, owned by the site
                // administrator. Its extract columns are set true, and the task creation below
                // accepts it.
                insert(db, "INSERT INTO workbooks (id, created_at, updated_at, name, repository_url, site_id, project_id, luid, state,"
                        + " revision, content_version, data_engine_extracts, refreshable_extracts, incrementable_extracts, is_deleted,"
                        + " owner_id) VALUES (nextval('workbooks_id_seq'), now(), now(), ?, ?, ?, (SELECT min(id) FROM projects WHERE"
                        + " site_id = ?), ?::uuid, 'active', '1.0', 1, true, true, false, false, (SELECT u.id FROM users u JOIN"
                        + " system_users su ON su.id = u.system_user_id WHERE su.name = ? AND u.site_id = ?)) RETURNING id",
                        "W" + i + SFX, "W" + i + SFX, s_siteId, s_siteId, workbook, SITE_ADMIN, s_siteId);
            }
            // Adding the workbook to the schedule answers the new task with the workbook element
            // in it.
            final HttpResponse<String> added = call(token, "PUT", "/sites/" + s_site + "/schedules/" + schedule + "/workbooks",
                    "<tsRequest><task><extractRefresh><workbook id=\"" + workbook + "\"/></extractRefresh></task></tsRequest>");
            assertAnswer(200, "<workbook id=\"" + workbook + "\"/>", added);
            // The extractRefresh element's id is the task id, used in the tasks paths.
            taskLuids[i] = attribute(added.body(), "extractRefresh id");
        }
        final HttpResponse<String> listed = call(token, "GET", tasks, null);
        // Both tasks appear in the site's extract refresh tasks.
        assertTrue(listed.body().contains(taskLuids[0]) && listed.body().contains(taskLuids[1]), listed.body());
        // Reading a task shows the schedule it belongs to by name.
        assertAnswer(200, "name=\"T" + SFX + "\"", call(token, "GET", tasks + taskLuids[0], null));
        // Run now queues a job answered with type RefreshExtract.
        assertAnswer(200, "type=\"RefreshExtract\"", call(token, "POST", tasks + taskLuids[0] + "/runNow", "<tsRequest/>"));
        // A second run now while the first job is still queued answers 409.
        assertEquals(409, call(token, "POST", tasks + taskLuids[0] + "/runNow", "<tsRequest/>").statusCode());
        // the Viewer may not run it: the permission check reads the workbook's project's owner, which the Default project
        // lacks behind the licence (no first administrator is made to own it), so the site administrator owns it here
        try (Connection db = connect()) {
            // Same ownership change as in the project list test; the finally below clears it
            // again.
            update(db, "UPDATE projects SET owner_id = (SELECT id FROM users WHERE site_id = ? AND system_user_id = (SELECT id"
                    + " FROM system_users WHERE name = ?)) WHERE site_id = ? AND owner_id IS NULL", s_siteId, SITE_ADMIN, s_siteId);
        }
        try {
            // The Viewer's run now is refused with 403004.
            assertAnswer(403, "<error code=\"403004\">", call(token(VIEWER), "POST", tasks + taskLuids[0] + "/runNow", "<tsRequest/>"));
        } finally {
            try (Connection db = connect()) {
                update(db, "UPDATE projects SET owner_id = NULL WHERE site_id = ? AND special = ?", s_siteId, 1);
            }
        }
        // The second task is deleted, and reading it afterwards answers 404.
        assertEquals(204, call(token, "DELETE", tasks + taskLuids[1], null).statusCode());
        assertEquals(404, call(token, "GET", tasks + taskLuids[1], null).statusCode());
    }

    /**
     * Workbooks and views of a project of the test's own (rows as publishing leaves them, indexed by the search index
     * rebuild): listed with a filter, read by id, tagged, renamed and deleted; an unknown id, a taken name, a Viewer's rename and delete.
     */
    @Test
    void listsReadsTagsUpdatesAndDeletesWorkbooksAndViews() throws Exception {
        // luids[0] and luids[1] are the two workbooks, luids[2] and luids[3] their views.
        final String[] luids = new String[4];
        try (Connection db = connect()) {
            // The site administrator's user row, owner of the project, workbooks and views written
            // below.
            final int owner = insert(db, "SELECT u.id FROM users u JOIN system_users s ON s.id = u.system_user_id WHERE s.name = ?", SITE_ADMIN);
            // A new project wp+SFX for these rows, with a luid from gen_random_uuid.
            final int project = insert(db, "INSERT INTO projects (id, created_at, updated_at, admin_insights_enabled, controlled_permissions_enabled,"
                    + " nested_projects_permissions_included, luid, name, lower_name, site_id, state, owner_id) VALUES (nextval('projects_id_seq'),"
                    + " now(), now(), false, false, false, gen_random_uuid(), ?, lower(?), ?, 'active', ?) RETURNING id", "wp" + SFX, "wp" + SFX, s_siteId, owner);
            // Two workbooks w0 and w1 (plus SFX), each with one view named Overview.
            for (int i = 0; i < 2; i++) {
                luids[i] = java.util.UUID.randomUUID().toString();
                // Workbook row with display_tabs true, the value the rename further down turns to
                // false.
                final int workbook = insert(db, "INSERT INTO workbooks (id, created_at, updated_at, first_published_at, last_published_at, name,"
                        + " repository_url, site_id, project_id, luid, state, revision, content_version, data_engine_extracts, display_tabs,"
                        + " default_view_index, extract_creation_pending, extract_encryption_state, incrementable_extracts, is_private, lock_version,"
                        + " published_all_sheets, refreshable_extracts, show_toolbar, size, view_count, is_deleted, owner_id, modified_by_user_id)"
                        + " VALUES (nextval('workbooks_id_seq'), now(), now(), now(), now(), ?, ?, ?, ?, ?::uuid, 'active', '1.0', 1, false, true, 0,"
                        + " 0, 0, false, false, 0, true, false, true, 0, 1, false, ?, ?) RETURNING id", "w" + i + SFX, "w" + i + SFX, s_siteId,
                        project, luids[i], owner, owner);
                // Each view's luid is stored two places after its workbook's.
                luids[i + 2] = java.util.UUID.randomUUID().toString();
                // The view's repository URL is the workbook's name followed by /sheets/Overview.
                insert(db, "INSERT INTO views (id, created_at, updated_at, first_published_at, index, is_deleted, luid, name, repository_url,"
                        + " revision, sheet_id, sheettype, site_id, state, title, workbook_id, owner_id) VALUES (nextval('views_id_seq'), now(),"
                        + " now(), now(), 0, false, ?::uuid, 'Overview', ?, '1.0', 'Overview', 'worksheet', ?, 'active', 'Overview', ?, ?)"
                        + " RETURNING id", luids[i + 2], "w" + i + SFX + "/sheets/Overview", s_siteId, workbook, owner);
            }
            // the Viewer may read the first workbook (mode 3: allowed to the user)
            update(db, "INSERT INTO next_gen_permissions (id, authorizable_type, authorizable_id, grantee_id, grantee_type, capability_id,"
                    + " permission, site_id) SELECT nextval('next_gen_permissions_id_seq'), 'Workbook', w.id, u.id, 'User', (SELECT id FROM"
                    + " capabilities WHERE name = 'read'), 3, w.site_id FROM workbooks w, users u JOIN system_users s ON s.id = u.system_user_id"
                    + " WHERE w.luid = ?::uuid AND s.name = ? AND u.site_id = w.site_id", luids[0], VIEWER);
        }
        // The rows were written straight to the repository, so the search index is rebuilt before
        // the list and filter calls, which read it.
        rebuildSearchIndex();
        final String token = token(SERVER_ADMIN);
        final String workbooks = "/sites/" + s_site + "/workbooks";
        // Filtered on the project's name and sorted by name descending.
        final HttpResponse<String> listed = call(token, "GET", workbooks + "?filter=projectName:eq:wp" + SFX + "&sort=name:desc", null);
        // Both workbooks of the project, and no others.
        assertAnswer(200, "totalAvailable=\"2\"", listed);
        // w1 comes before w0 in the descending order.
        assertTrue(listed.body().indexOf("w1" + SFX) < listed.body().indexOf("w0" + SFX), listed.body());
        // The answer's webpageUrl has this host, port and #/workbooks/ route.
        assertAnswer(200, "webpageUrl=\"http://localhost:19220/#/workbooks/", call(token, "GET", workbooks + "/" + luids[0], null));
        // The workbook's views list the Overview view.
        assertAnswer(200, "name=\"Overview\"", call(token, "GET", workbooks + "/" + luids[0] + "/views", null));
        // Two tags on workbook 0; the answer lists q4.
        assertAnswer(200, "<tag label=\"q4\"/>", call(token, "PUT", workbooks + "/" + luids[0] + "/tags",
                "<tsRequest><tags><tag label=\"q4\"/><tag label=\"sales\"/></tags></tsRequest>"));
        // The view of workbook 0 shows the sales tag as well, so a workbook's tags reach its
        // views.
        assertAnswer(200, "<tag label=\"sales\"/>", call(token, "GET", "/sites/" + s_site + "/views/" + luids[2], null));
        // Counts the repository's workbook events of one workbook, found by luid.
        final String events = "SELECT count(*) FROM workbook_events e JOIN workbooks w ON w.id = e.workbook_id WHERE w.luid = ?::uuid";
        final int before;
        try (Connection db = connect()) {
            // The count before the tag removal, the baseline for the wait below.
            before = insert(db, events, luids[0]);
        }
        // Removing tag q4 from the workbook answers 204.
        assertEquals(204, call(token, "DELETE", workbooks + "/" + luids[0] + "/tags/q4", null).statusCode());
        // the removal from the workbook's view queues a workbook event, as the removal's notification is received
        try (Connection db = connect()) {
            int after = before;
            // Polls up to 40 times, sleeping 250 ms after each check (at most about 10 s), until
            // the count changes.
            for (int i = 0; i < 40 && after == before; i++, Thread.sleep(250)) {
                after = insert(db, events, luids[0]);
            }
            // Exactly one new event, not just any change.
            assertEquals(before + 1, after);
        }
        // Removing a tag the workbook doesn't have answers a 404 code; only the code's first
        // digits are checked.
        assertAnswer(404, "<error code=\"404", call(token, "DELETE", workbooks + "/" + luids[0] + "/tags/none", null));
        // Rename and tab display in one PUT; both come back in the answer.
        assertAnswer(200, "name=\"r" + SFX + "\" showTabs=\"false\"", call(token, "PUT", workbooks + "/" + luids[0],
                "<tsRequest><workbook name=\"r" + SFX + "\" showTabs=\"false\"/></tsRequest>"));
        // the Viewer's rename is a move within the workbook's project, which the Viewer may not write
        assertAnswer(403, "<error code=\"403025\">", call(token(VIEWER), "PUT", workbooks + "/" + luids[0],
                "<tsRequest><workbook name=\"v" + SFX + "\"/></tsRequest>"));
        // a rename to a name another workbook of its project holds (409, reported with the workbook's own project)
        assertAnswer(409, "<error code=\"409013\">", call(token, "PUT", workbooks + "/" + luids[0], "<tsRequest><workbook name=\"w1" + SFX + "\"/></tsRequest>"));
        // The Viewer may read workbook 0 only, and deleting workbook 1 is refused.
        assertEquals(403, call(token(VIEWER), "DELETE", workbooks + "/" + luids[1], null).statusCode());
        // The site administrator's delete answers 204, and a read then answers 404006.
        assertEquals(204, call(token, "DELETE", workbooks + "/" + luids[1], null).statusCode());
        assertAnswer(404, "<error code=\"404006\">", call(token, "GET", workbooks + "/" + luids[1], null));
        // A random view id answers a 404 code.
        assertAnswer(404, "<error code=\"404", call(token, "GET", "/sites/" + s_site + "/views/" + java.util.UUID.randomUUID(), null));
        try (Connection db = connect()) {
            // Child rows first: the view's taggings, then the views, then the grant, then the
            // workbooks.
            update(db, "DELETE FROM taggings WHERE taggable_type = 'View' AND taggable_id IN (SELECT id FROM views WHERE luid = ?::uuid)", luids[2]);
            update(db, "DELETE FROM views WHERE luid IN (?::uuid, ?::uuid)", luids[2], luids[3]);
            update(db, "DELETE FROM next_gen_permissions WHERE authorizable_type = 'Workbook' AND authorizable_id IN (SELECT id FROM workbooks"
                    + " WHERE luid = ?::uuid)", luids[0]);
            // Removes whichever of the two workbook rows are still there after the API delete.
            update(db, "DELETE FROM workbooks WHERE luid IN (?::uuid, ?::uuid)", luids[0], luids[1]);
        }
    }

    /**
     * Data sources of a project of the test's own, each with a connection (rows as publishing leaves them, indexed by the
     * search index rebuild): listed with a filter, read with their connections, tagged, renamed and deleted; a tag the
     * data source lacks, a taken name, a Viewer's delete.
     */
    @Test
    void listsReadsTagsUpdatesAndDeletesDatasources() throws Exception {
        // The two data sources' luids, chosen here.
        final String[] luids = {java.util.UUID.randomUUID().toString(), java.util.UUID.randomUUID().toString()};
        try (Connection db = connect()) {
            // The site administrator's user row owns the project and both data sources.
            final int owner = insert(db, "SELECT u.id FROM users u JOIN system_users s ON s.id = u.system_user_id WHERE s.name = ?", SITE_ADMIN);
            // Project dp+SFX, whose name the filter below uses.
            final int project = insert(db, "INSERT INTO projects (id, created_at, updated_at, admin_insights_enabled, controlled_permissions_enabled,"
                    + " nested_projects_permissions_included, luid, name, lower_name, site_id, state, owner_id) VALUES (nextval('projects_id_seq'),"
                    + " now(), now(), false, false, false, gen_random_uuid(), ?, lower(?), ?, 'active', ?) RETURNING id", "dp" + SFX, "dp" + SFX, s_siteId, owner);
            for (int i = 0; i < 2; i++) {
                // Data sources d0 and d1 (plus SFX) with db_class postgres.
                final int datasource = insert(db, "INSERT INTO datasources (id, created_at, updated_at, first_published_at, last_published_at,"
                        + " name, repository_url, site_id, project_id, owner_id, modified_by_user_id, luid, state, revision, content_version,"
                        + " connectable, data_engine_extracts, db_class, extract_creation_pending, extract_encryption_state, incrementable_extracts,"
                        + " is_certified, is_hierarchical, lock_version, refreshable_extracts, size, using_remote_query_agent) VALUES"
                        + " (nextval('datasources_id_seq'), now(), now(), now(), now(), ?, ?, ?, ?, ?, ?, ?::uuid, 'active', '1.0', 1, true, false,"
                        + " 'postgres', 0, 0, false, false, false, 0, false, 0, false) RETURNING id", "d" + i + SFX, "d" + i + SFX, s_siteId,
                        project, owner, owner, luids[i]);
                // Each data source gets one connection with server db.example; owner_id is the
                // data source's id and owner_type is Datasource.
                insert(db, "INSERT INTO data_connections (id, created_at, updated_at, dbclass, dbname, server, port, username, caption, name,"
                        + " datasource_id, owner_id, owner_type, site_id, luid, has_extract, password, query_tagging_enabled, using_remote_query_agent)"
                        + " VALUES (nextval('data_connections_id_seq'), now(), now(), 'postgres', 'sales', 'db.example', 5432, 'dana', 'sales',"
                        + " 'sales', ?, ?, 'Datasource', ?, gen_random_uuid(), false, false, false, false) RETURNING id", datasource, datasource, s_siteId);
            }
        }
        // The rows came from SQL, so the search index is rebuilt before the filtered list.
        rebuildSearchIndex();
        final String token = token(SERVER_ADMIN);
        final String datasources = "/sites/" + s_site + "/datasources";
        // The project filter gives both data sources.
        assertAnswer(200, "totalAvailable=\"2\"", call(token, "GET", datasources + "?filter=projectName:eq:dp" + SFX, null));
        // The data source's type shows as postgres, the db_class written above.
        assertAnswer(200, "type=\"postgres\"", call(token, "GET", datasources + "/" + luids[0], null));
        // The connection's server column shows as serverAddress.
        assertAnswer(200, "serverAddress=\"db.example\"", call(token, "GET", datasources + "/" + luids[0] + "/connections", null));
        // Tag finance is added and answered; deleting an absent tag gives 404007, the present one
        // 204.
        assertAnswer(200, "<tag label=\"finance\"/>", call(token, "PUT", datasources + "/" + luids[0] + "/tags",
                "<tsRequest><tags><tag label=\"finance\"/></tags></tsRequest>"));
        assertAnswer(404, "<error code=\"404007\">", call(token, "DELETE", datasources + "/" + luids[0] + "/tags/none", null));
        assertEquals(204, call(token, "DELETE", datasources + "/" + luids[0] + "/tags/finance", null).statusCode());
        // A rename answers the new name.
        assertAnswer(200, "name=\"r" + SFX + "\"", call(token, "PUT", datasources + "/" + luids[0],
                "<tsRequest><datasource name=\"r" + SFX + "\"/></tsRequest>"));
        // Renaming d0 to d1's name in the same project answers 409015.
        assertAnswer(409, "<error code=\"409015\">", call(token, "PUT", datasources + "/" + luids[0], "<tsRequest><datasource name=\"d1" + SFX + "\"/></tsRequest>"));
        // The Viewer may not delete a data source here.
        assertEquals(403, call(token(VIEWER), "DELETE", datasources + "/" + luids[1], null).statusCode());
        final String deleted;
        try (Connection db = connect()) {
            // Read before the delete: the audit row's details name the repository id, which can't
            // be looked up once the row is gone.
            deleted = "datasource id: " + insert(db, "SELECT id FROM datasources WHERE luid = ?::uuid", luids[1]);
        }
        // The site administrator's delete answers 204, and a read then answers 404004.
        assertEquals(204, call(token, "DELETE", datasources + "/" + luids[1], null).statusCode());
        assertAnswer(404, "<error code=\"404004\">", call(token, "GET", datasources + "/" + luids[1], null));
        // the search index drops the deleted one through the pending index queue
        String left = "";
        // Up to 40 polls with 500 ms sleeps, about 20 s, until the filtered list is down to one.
        for (int i = 0; i < 40 && !left.contains("totalAvailable=\"1\""); i++, Thread.sleep(500)) {
            left = call(token, "GET", datasources + "?filter=projectName:eq:dp" + SFX, null).body();
        }
        assertTrue(left.contains("totalAvailable=\"1\""), left);
        try (Connection db = connect()) {
            // its data quality triggers' removal is audited (Delete Data Source Trigger), as the deletion's notification is received
            assertEquals(1, insert(db, "SELECT count(*) FROM historical_events WHERE historical_event_type_id = 362 AND details = ?", deleted));
            // Connection row first, then the remaining data source.
            update(db, "DELETE FROM data_connections WHERE datasource_id IN (SELECT id FROM datasources WHERE luid = ?::uuid)", luids[0]);
            update(db, "DELETE FROM datasources WHERE luid = ?::uuid", luids[0]);
        }
    }

    /** The Default site listed with the content admin mode its row holds, read by id and by name; an unknown site 404. */
    @Test
    void listsAndReadsTheDefaultSite() throws Exception {
        // The server administrator reads the Default site.
        final String token = token(SERVER_ADMIN);
        final HttpResponse<String> sites = call(token, "GET", "/sites", null);
        // The Default site's row is listed with admin mode ContentAndUsers.
        assertAnswer(200, "adminMode=\"ContentAndUsers\"", sites);
        // The list holds the Default site and the second site, both of which the server
        // administrator belongs to.
        assertTrue(sites.body().contains("id=\"" + s_site + "\"") && sites.body().contains("contentUrl=\"other" + SFX), sites.body());
        // Read by id, the Default site's content URL is the empty string.
        assertAnswer(200, "contentUrl=\"\"", call(token, "GET", "/sites/" + s_site, null));
        // ?key=name looks the site up by its name Default.
        assertAnswer(200, "id=\"" + s_site + "\"", call(token, "GET", "/sites/Default?key=name", null));
        // An unknown content URL answers 404000.
        assertAnswer(404, "<error code=\"404000\">", call(token, "GET", "/sites/none" + SFX + "?key=contentUrl", null));
        // The Viewer's site list leaves out the second site, of which they are no user.
        final String viewers = call(token(VIEWER), "GET", "/sites", null).body();
        assertFalse(viewers.contains("other" + SFX), viewers);
    }

    /**
     * File uploads for publishing: initiated, two parts appended (the stored size is their sum), a file type that is no
     * data source refused when published from it; an unknown upload, a Viewer's upload. (Publishing a .tds goes on to the
     * viz engine, which reads the file: its stand-in has no such call, README.)
     */
    @Test
    void uploadsPartsAndRefusesAFileOfTheWrongType() throws Exception {
        // A site administrator uploads, publishes and is refused.
        final String token = token(SITE_ADMIN);
        // A small data source document with one connection, used as the uploaded file.
        final String tds = "<?xml version='1.0' encoding='utf-8' ?><datasource formatted-name='sales' inline='true' version='18.1'>"
                + "<connection class='postgres' dbname='sales' port='5432' server='db.example' username='dana'/></datasource>";
        // Starting an upload has no body and answers 201 with an upload session id.
        final HttpResponse<String> initiated = call(token, "POST", "/sites/" + s_site + "/fileUploads", null);
        assertEquals(201, initiated.statusCode(), initiated.body());
        final String upload = attribute(initiated.body(), "fileUpload uploadSessionId");
        // The document is split at character 40 into two parts, each appended by its own PUT;
        // every PUT answers the same session id.
        for (String part : new String[] {tds.substring(0, 40), tds.substring(40)}) {
            assertAnswer(200, "uploadSessionId=\"" + upload + "\"", multipart(token, "PUT", "/fileUploads/" + upload, "tableau_file",
                    "sales.tds", part.getBytes(), null));
        }
        try (Connection db = connect()) {
            // file_size is the whole length, 40 plus the rest; the text is ASCII, so its character
            // and byte counts agree.
            assertEquals(tds.length(), insert(db, "SELECT file_size FROM file_uploads WHERE upload_id = ?", upload));
        }
        // Publishing payload: data source name p+SFX in the Default site's first project.
        final String payload = "<tsRequest><datasource name=\"p" + SFX + "\"><project id=\"" + projectLuid() + "\"/></datasource></tsRequest>";
        // Publishing from the upload session with datasourceType=txt answers 400010; multipart is
        // called with no file part, only the payload.
        assertAnswer(400, "<error code=\"400010\">", multipart(token, "POST", "/datasources?uploadSessionId=" + upload
                + "&datasourceType=txt", null, null, null, payload));
        // An upload id made from SFX that no session has answers 404015.
        assertAnswer(404, "<error code=\"404015\">", multipart(token, "PUT", "/fileUploads/1:" + SFX + "-0:0", "tableau_file",
                "sales.tds", tds.getBytes(), null));
        // A Viewer may not start an upload; 403015.
        assertAnswer(403, "<error code=\"403015\">", call(token(VIEWER), "POST", "/sites/" + s_site + "/fileUploads", null));
        try (Connection db = connect()) {
            // The test's upload row is removed by upload id.
            update(db, "DELETE FROM file_uploads WHERE upload_id = ?", upload);
        }
    }

    /**
     * Text form of the luid of the Default site's lowest-id project; fails the test if the site
     * has none. The ResultSet closes with its statement at the end of the try.
     */
    private static String projectLuid() throws Exception {
        try (Connection db = connect(); java.sql.PreparedStatement query = db.prepareStatement(
                "SELECT luid::text FROM projects WHERE site_id = ? ORDER BY id LIMIT 1")) {
            query.setInt(1, s_siteId);
            final java.sql.ResultSet row = query.executeQuery();
            assertTrue(row.next());
            return row.getString(1);
        }
    }

    /** A file the engine reads no data source or workbook (kind) from, published packaged and uploaded as text: both refused. */
    private static void assertUnreadableRefused(String token, String kind, String type, String payload, int status, String part) throws Exception {
        // The file is just the words "no" and the kind, a document the engine can't read.
        final byte[] junk = ("no " + kind).getBytes();
        // First attempt: published in one request as a packaged file, part tableau_<kind> and name
        // sales.<type>x, e.g. sales.tdsx.
        assertAnswer(status, part, multipart(token, "POST", "/" + kind + "s", "tableau_" + kind, "sales." + type + "x", junk, payload));
        // Second attempt: a new upload session holding the same bytes as sales.txt.
        final String text = attribute(call(token, "POST", "/sites/" + s_site + "/fileUploads", null).body(), "fileUpload uploadSessionId");
        assertEquals(200, multipart(token, "PUT", "/fileUploads/" + text, "tableau_file", "sales.txt", junk, null).statusCode());
        // Published from that session with <kind>Type=<type>; both ways must give the same status
        // and answer part.
        assertAnswer(status, part, multipart(token, "POST", "/" + kind + "s?uploadSessionId=" + text + "&" + kind + "Type=" + type, null, null, null,
                payload));
    }

    /** The site's revision history on (a limit of 10) or off, as its server administrator sets it. */
    private static void revisionHistory(boolean enabled) throws Exception {
        // A new server administrator session per call sets the Default site's revision history
        // with limit 10. Callers turn it on before publishing and off afterwards, since the site
        // is shared by all tests.
        assertEquals(200, call(token(SERVER_ADMIN), "PUT", "/sites/" + s_site, "<tsRequest><site revisionHistoryEnabled=\"" + enabled
                + "\" revisionLimit=\"10\"/></tsRequest>").statusCode());
    }

    /** A multipart/mixed call on the site: the request payload (when given), then the file in the part named. */
    private static HttpResponse<String> multipart(String token, String method, String path, String part, String fileName, byte[] file,
            String payload) throws Exception {
        // The body is built by hand with the fixed boundary B: each part opens with --B and
        // headers, a blank line and the content; --B-- ends the body.
        final java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        // The payload part is named request_payload and typed text/xml.
        if (payload != null) {
            body.write(("--B\r\nContent-Disposition: form-data; name=\"request_payload\"\r\nContent-Type: text/xml\r\n\r\n" + payload + "\r\n").getBytes());
        }
        // A null part sends no file, as when publishing from an upload session.
        if (part != null) {
            body.write(("--B\r\nContent-Disposition: form-data; name=\"" + part + "\"; filename=\"" + fileName + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes());
            // The file's raw bytes, followed by the CRLF that precedes the next boundary.
            body.write(file);
            body.write("\r\n".getBytes());
        }
        body.write("--B--\r\n".getBytes());
        // Unlike call, the path is appended after /sites/<s_site>, and the token header is always
        // set: a null token would make header throw NullPointerException.
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + s_port + "/vizportal" + SITE
                + "/sites/" + s_site + path)).header("Content-Type", "multipart/mixed; boundary=B")
                .header(RestApiPublishingController.REST_API_AUTH_TOKEN, token)
                .method(method, HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * The catalog's databases, tables and columns (rows as the catalog writes them, a database of the Default site with a
     * table and a column):
     * listed, read by id; an update of a database's description (cataloging is licensed) and an unknown database's id refused.
     */
    @Test
    void listsReadsAndUpdatesCatalogDatabasesAndTables() throws Exception {
        // Luids of the database, the table and the column, chosen here.
        final String[] luids = {java.util.UUID.randomUUID().toString(), java.util.UUID.randomUUID().toString(), java.util.UUID.randomUUID().toString()};
        try (Connection db = connect()) {
            // The id is max(id) + 1 over the table, 1 when it is empty through coalesce, e.g. ids
            // up to 41 give 42; INSERT ... SELECT computes it without a sequence.
            final int database = insert(db, "INSERT INTO database_assets (id, created_at, updated_at, luid, name, site_id, connection_type,"
                    + " host_name, port, type, is_embedded, is_tombstoned, is_grouped_parent, controlled_permissions_enabled) SELECT"
                    + " coalesce(max(id), 0) + 1, now(), now(), ?::uuid, ?, ?, 'postgres', 'db.example', 5432, 'DatabaseServer', false, false,"
                    + " false, false FROM database_assets RETURNING id", luids[0], "cdb" + SFX, s_siteId);
            // A table of that database, in schema public, site Default.
            final int table = insert(db, "INSERT INTO table_assets (id, created_at, updated_at, luid, name, full_name, table_schema, database_id, site_id,"
                    + " is_tombstoned) SELECT coalesce(max(id), 0) + 1, now(), now(), ?::uuid, ?, ?, 'public', ?, ?, false FROM table_assets"
                    + " RETURNING id", luids[1], "orders" + SFX, "public.orders" + SFX, database, s_siteId);
            // An INTEGER column of that table.
            insert(db, "INSERT INTO column_assets (id, created_at, updated_at, luid, name, remote_type, is_nullable, is_tombstoned, table_id, site_id)"
                    + " SELECT coalesce(max(id), 0) + 1, now(), now(), ?::uuid, ?, 'INTEGER', false, false, ?, ? FROM column_assets RETURNING id",
                    luids[2], "amount" + SFX, table, s_siteId);
        }
        final String token = token(SITE_ADMIN);
        final String site = "/sites/" + s_site;
        // The site administrator's database list shows the new database.
        assertAnswer(200, "name=\"cdb" + SFX + "\"", call(token, "GET", site + "/databases", null));
        // Reading by luid shows its host name.
        assertAnswer(200, "hostName=\"db.example\"", call(token, "GET", site + "/databases/" + luids[0], null));
        // cataloging is a feature of the licence, which stays refused: an update is the program's refusal
        assertAnswer(403, "errors.forbidden.detail.database.update", call(token, "PUT", site + "/databases/" + luids[0],
                "<tsRequest><database description=\"orders db\"/></tsRequest>"));
        // A random database id answers a 404 code.
        assertAnswer(404, "<error code=\"404", call(token, "GET", site + "/databases/" + java.util.UUID.randomUUID(), null));
        // Tables list and read, then the column list and read, each showing a value from the rows
        // written above.
        assertAnswer(200, "name=\"orders" + SFX + "\"", call(token, "GET", site + "/tables", null));
        assertAnswer(200, "schema=\"public\"", call(token, "GET", site + "/tables/" + luids[1], null));
        assertAnswer(200, "name=\"amount" + SFX + "\"", call(token, "GET", site + "/tables/" + luids[1] + "/columns", null));
        assertAnswer(200, "remoteType=\"INTEGER\"", call(token, "GET", site + "/tables/" + luids[1] + "/columns/" + luids[2], null));
        try (Connection db = connect()) {
            // Child rows first: column, then table, then database.
            update(db, "DELETE FROM column_assets WHERE luid = ?::uuid", luids[2]);
            update(db, "DELETE FROM table_assets WHERE luid = ?::uuid", luids[1]);
            update(db, "DELETE FROM database_assets WHERE luid = ?::uuid", luids[0]);
        }
    }

    /**
     * Flows of a project of the test's own (rows as publishing leaves them, indexed by the search index rebuild): listed
     * with a filter, read by id, its description updated (the call changes owner, project and description), its connections
     * listed, deleted; a Viewer's delete, an unknown flow's id.
     */
    @Test
    void listsReadsUpdatesAndDeletesFlows() throws Exception {
        // Luids of the two flows, chosen here.
        final String[] luids = {java.util.UUID.randomUUID().toString(), java.util.UUID.randomUUID().toString()};
        try (Connection db = connect()) {
            final int owner = insert(db, "SELECT u.id FROM users u JOIN system_users s ON s.id = u.system_user_id WHERE s.name = ?", SITE_ADMIN);
            // Project fp+SFX owned by the site administrator, whose name the filter below uses.
            final int project = insert(db, "INSERT INTO projects (id, created_at, updated_at, admin_insights_enabled, controlled_permissions_enabled,"
                    + " nested_projects_permissions_included, luid, name, lower_name, site_id, state, owner_id) VALUES (nextval('projects_id_seq'),"
                    + " now(), now(), false, false, false, gen_random_uuid(), ?, lower(?), ?, 'active', ?) RETURNING id", "fp" + SFX, "fp" + SFX, s_siteId, owner);
            for (int i = 0; i < 2; i++) {
                // Two .tfl flows f0 and f1 (plus SFX) with description orders.
                insert(db, "INSERT INTO flows (id, created_at, updated_at, last_published_at, name, description, site_id, project_id, owner_id,"
                        + " luid, content_version, data_engine_extracts, extract_encryption_state, file_type, hidden, is_deleted, size) VALUES"
                        + " (nextval('flows_id_seq'), now(), now(), now(), ?, 'orders', ?, ?, ?, ?::uuid, 1, false, 0, 'tfl', false, false, 0)"
                        + " RETURNING id", "f" + i + SFX, s_siteId, project, owner, luids[i]);
            }
        }
        // The search index is rebuilt so the filtered list finds rows written by SQL.
        rebuildSearchIndex();
        final String token = token(SITE_ADMIN);
        final String flows = "/sites/" + s_site + "/flows";
        // The project filter gives both flows.
        assertAnswer(200, "totalAvailable=\"2\"", call(token, "GET", flows + "?filter=projectName:eq:fp" + SFX, null));
        assertAnswer(200, "name=\"f0" + SFX + "\"", call(token, "GET", flows + "/" + luids[0], null));
        // A PUT with only a new description; the answer shows it.
        assertAnswer(200, "description=\"nightly\"", call(token, "PUT", flows + "/" + luids[0], "<tsRequest><flow description=\"nightly\"/></tsRequest>"));
        // The flow's connections answer a connections element.
        assertAnswer(200, "<connections", call(token, "GET", flows + "/" + luids[0] + "/connections", null));
        // The Viewer's delete is refused; the site administrator's answers 204 and a read then
        // 404027.
        assertEquals(403, call(token(VIEWER), "DELETE", flows + "/" + luids[1], null).statusCode());
        assertEquals(204, call(token, "DELETE", flows + "/" + luids[1], null).statusCode());
        assertAnswer(404, "<error code=\"404027\">", call(token, "GET", flows + "/" + luids[1], null));
        try (Connection db = connect()) {
            // Removes whatever flow rows remain after the API delete.
            update(db, "DELETE FROM flows WHERE luid IN (?::uuid, ?::uuid)", luids[0], luids[1]);
        }
    }

    /**
     * A flow (a .tfl whose database input feeds an extract output) published in one request, overwritten by a .tflx from
     * an upload session, listed, downloaded (also its first revision), its database connection updated; a second publish
     * without overwrite, a file of another type and a Viewer's publish refused; run now stops at the licence (Data
     * Management); deleted, with its revisions' rows.
     */
    @Test
    void publishesDownloadsAndUpdatesTheConnectionsOfAFlow() throws Exception {
        // A site administrator publishes a flow into a project made through the API.
        final String token = token(SITE_ADMIN);
        final String project = attribute(call(token, "POST", "/sites/" + s_site + "/projects",
                "<tsRequest><project name=\"pf" + SFX + "\"/></tsRequest>").body(), "project id");
        // The publishing payload names the flow pf+SFX and the new project by id.
        final String payload = "<tsRequest><flow name=\"pf" + SFX + "\"><project id=\"" + project + "\"/></flow></tsRequest>";
        final String flows = "/sites/" + s_site + "/flows";
        // Stays null until the first publish succeeds; finally deletes the flow only when it has
        // an id.
        String id = null;
        try {
            // Revision history on, so the overwrite keeps the first publish as revision 1.
            revisionHistory(true);
            final byte[] tfl = flowDocument(false);
            // Published in one request: the payload part, then the .tfl in part tableau_flow.
            final HttpResponse<String> published = multipart(token, "POST", "/flows", "tableau_flow", "orders.tfl", tfl, payload);
            assertAnswer(201, "fileType=\"tfl\"", published);
            id = attribute(published.body(), "flow id");
            // A new upload session for the packaged .tflx.
            final String upload = attribute(call(token, "POST", "/sites/" + s_site + "/fileUploads", null).body(), "fileUpload uploadSessionId");
            assertEquals(200, multipart(token, "PUT", "/fileUploads/" + upload, "tableau_file", "orders.tflx", flowDocument(true), null).statusCode());
            // Overwriting from the upload session answers 201 with the new file type.
            assertAnswer(201, "fileType=\"tflx\"", multipart(token, "POST", "/flows?uploadSessionId=" + upload + "&flowType=tflx&overwrite=true",
                    null, null, null, payload));
            // The same flow published again without overwrite=true answers 403007.
            assertAnswer(403, "<error code=\"403007\">", multipart(token, "POST", "/flows", "tableau_flow", "orders.tfl", tfl, payload));
            // A .twb file name in the flow part answers 400086.
            assertAnswer(400, "<error code=\"400086\">", multipart(token, "POST", "/flows", "tableau_flow", "orders.twb", tfl, payload));
            // A Viewer's publish is refused even with overwrite=true.
            assertAnswer(403, "<error code=\"403007\">", multipart(token(VIEWER), "POST", "/flows?overwrite=true", "tableau_flow", "orders.tfl",
                    tfl, payload));
            String listed = "";
            // Up to 40 polls with 500 ms sleeps until the flow appears in the project's list.
            for (int i = 0; i < 40 && !listed.contains("id=\"" + id + "\""); i++, Thread.sleep(500)) {
                listed = call(token, "GET", flows + "?filter=projectName:eq:pf" + SFX, null).body();
            }
            assertTrue(listed.contains("id=\"" + id + "\""), listed);
            final HttpResponse<String> content = call(token, "GET", flows + "/" + id + "/content", null);
            // The download's file name is the flow's name with .tflx, the current revision's type.
            assertTrue(content.headers().firstValue("content-disposition").orElse("").contains("filename=\"pf" + SFX + ".tflx\""), content.body());
            // x-sendfile names a file on this machine, readable since vizportal runs here; it must
            // not be empty.
            assertTrue(Files.size(java.nio.file.Path.of(content.headers().firstValue("x-sendfile").orElseThrow())) > 0);
            // Revision 1 downloads; a revision number that doesn't exist, 9, answers 404027.
            assertEquals(200, call(token, "GET", flows + "/" + id + "/revisions/1/content", null).statusCode());
            assertAnswer(404, "<error code=\"404027\">", call(token, "GET", flows + "/" + id + "/revisions/9/content", null));
            // Scans the connection elements for the first one that mentions db.example; if none
            // does, database stays empty and attribute below fails.
            final Matcher connection = Pattern.compile("<connection [^>]*>").matcher(call(token, "GET", flows + "/" + id + "/connections", null).body());
            String database = "";
            while (!database.contains("db.example") && connection.find()) {
                database = connection.group();
            }
            // The connection is updated by its id; the answer shows the new server address.
            assertAnswer(200, "serverAddress=\"db2.example\"", call(token, "PUT", flows + "/" + id + "/connections/" + attribute(database, "connection id"),
                    "<tsRequest><connection serverAddress=\"db2.example\" userName=\"erin\"/></tsRequest>"));
            // Run now answers 403004.
            assertAnswer(403, "<error code=\"403004\">", call(token, "POST", flows + "/" + id + "/run", "<tsRequest/>"));
        } finally {
            revisionHistory(false);
            if (id != null) {
                try (Connection db = connect()) { // the deleted flow's revisions go with it (a site export reads them)
                    // The flow's repository id is read before the delete, for the revision count
                    // afterwards.
                    final int flow = insert(db, "SELECT id FROM flows WHERE luid = ?::uuid", id);
                    assertEquals(204, call(token, "DELETE", flows + "/" + id, null).statusCode());
                    assertEquals(0, insert(db, "SELECT count(*) FROM flow_versions WHERE flow_id = ?", flow));
                }
            }
            // The project is deleted after its flow, in finally, whatever the checks did.
            assertEquals(204, call(token, "DELETE", "/sites/" + s_site + "/projects/" + project, null).statusCode());
        }
    }

    /** A flow document: its flow (a database table read, written to an extract) and metadata, packaged with a file or not. */
    private static byte[] flowDocument(boolean packaged) throws Exception {
        // A zip with an entry flow, a JSON graph from input node n1, which reads through
        // connection c1, to output node n2, which writes out.hyper. It also holds maestroMetadata,
        // and for the packaged form a small Data/orders.csv.
        final java.io.ByteArrayOutputStream document = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(document)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("flow"));
            zip.write(("{\"nodes\":{\"n1\":{\"id\":\"n1\",\"nodeType\":\".v1.LoadSql\",\"baseType\":\"input\",\"name\":\"orders\",\"connectionId\":\"c1\","
                    + "\"nextNodes\":[{\"nextNodeId\":\"n2\"}]},\"n2\":{\"id\":\"n2\",\"nodeType\":\".v1.WriteToHyper\",\"baseType\":\"output\",\"name\":\"out\","
                    + "\"hyperOutputFile\":\"out.hyper\",\"nextNodes\":[]}},\"connections\":{\"c1\":{\"id\":\"c1\",\"connectionType\":\".v1.SqlConnection\","
                    + "\"name\":\"pg\",\"connectionAttributes\":{\"class\":\"postgres\",\"server\":\"db.example\",\"port\":\"5432\",\"username\":\"dana\","
                    + "\"dbname\":\"sales\"}}},\"connectionIds\":[\"c1\"]}").getBytes());
            zip.putNextEntry(new java.util.zip.ZipEntry("maestroMetadata"));
            // isPackaged matches the argument, so the metadata and the presence of the data file
            // agree.
            zip.write(("{\"isPackaged\":" + packaged + ",\"documentFeatures\":[]}").getBytes());
            if (packaged) {
                zip.putNextEntry(new java.util.zip.ZipEntry("Data/orders.csv"));
                zip.write("a,b\n1,2\n".getBytes());
            }
        }
        // Read only after the try: closing the zip stream writes its central directory, without
        // which the bytes would be no complete zip.
        return document.toByteArray();
    }

    /**
     * A workbook's grants (added for the Viewer, who then reads the workbook, listed, deleted; deleted again; the Viewer may
     * not grant) and favorites of
     * a workbook and its view (added, listed, deleted), on rows as publishing leaves them.
     */
    @Test
    void grantsAndFavoritesAWorkbookAndItsView() throws Exception {
        // Luids of the workbook and its view, chosen here.
        final String workbook = java.util.UUID.randomUUID().toString();
        final String view = java.util.UUID.randomUUID().toString();
        try (Connection db = connect()) {
            final int owner = insert(db, "SELECT u.id FROM users u JOIN system_users s ON s.id = u.system_user_id WHERE s.name = ?", SITE_ADMIN);
            // Project gp+SFX owned by the site administrator; the view's location below is this
            // project.
            final int project = insert(db, "INSERT INTO projects (id, created_at, updated_at, admin_insights_enabled, controlled_permissions_enabled,"
                    + " nested_projects_permissions_included, luid, name, lower_name, site_id, state, owner_id) VALUES (nextval('projects_id_seq'),"
                    + " now(), now(), false, false, false, gen_random_uuid(), ?, lower(?), ?, 'active', ?) RETURNING id", "gp" + SFX, "gp" + SFX, s_siteId, owner);
            // Workbook g+SFX in that project.
            final int id = insert(db, "INSERT INTO workbooks (id, created_at, updated_at, first_published_at, last_published_at, name,"
                    + " repository_url, site_id, project_id, luid, state, revision, content_version, data_engine_extracts, display_tabs,"
                    + " default_view_index, extract_creation_pending, extract_encryption_state, incrementable_extracts, is_private, lock_version,"
                    + " published_all_sheets, refreshable_extracts, show_toolbar, size, view_count, is_deleted, owner_id, modified_by_user_id)"
                    + " VALUES (nextval('workbooks_id_seq'), now(), now(), now(), now(), ?, ?, ?, ?, ?::uuid, 'active', '1.0', 1, false, false, 0,"
                    + " 0, 0, false, false, 0, true, false, true, 0, 1, false, ?, ?) RETURNING id", "g" + SFX, "g" + SFX, s_siteId, project, workbook, owner, owner);
            // One view of the workbook, named Overview.
            insert(db, "INSERT INTO views (id, created_at, updated_at, first_published_at, index, is_deleted, luid, name, repository_url, revision,"
                    + " sheet_id, sheettype, site_id, state, title, workbook_id, owner_id) VALUES (nextval('views_id_seq'), now(), now(), now(), 0,"
                    + " false, ?::uuid, 'Overview', ?, '1.0', 'Overview', 'worksheet', ?, 'active', 'Overview', ?, ?) RETURNING id", view,
                    "g" + SFX + "/sheets/Overview", s_siteId, id, owner);
        }
        // Signed in directly, for the token and the user id of the favorites path.
        final HttpResponse<String> signedIn = signIn(SITE_ADMIN, "");
        final String token = attribute(signedIn.body(), "credentials token");
        final String grants = "/sites/" + s_site + "/workbooks/" + workbook + "/permissions";
        final String grant = "<tsRequest><permissions><granteeCapabilities><user id=\"" + s_viewerLuid + "\"/><capabilities>"
                + "<capability name=\"Read\" mode=\"Allow\"/></capabilities></granteeCapabilities></permissions></tsRequest>";
        // Read allowed to the Viewer on the workbook; the answer lists the capability mode first.
        assertAnswer(200, "<capability mode=\"Allow\" name=\"Read\"/>", call(token, "PUT", grants, grant));
        assertAnswer(200, "<user id=\"" + s_viewerLuid + "\"/>", call(token, "GET", grants, null));
        // the view's location is its workbook's project
        assertAnswer(200, "type=\"PROJECT\" name=\"gp" + SFX + "\"", call(token, "GET", "/sites/" + s_site + "/locations/view/" + view, null));
        // A Viewer session used before and after the grant is removed.
        final String viewer = token(VIEWER);
        // With the grant, the Viewer reads the workbook and sees its name.
        assertAnswer(200, "name=\"g" + SFX + "\"", call(viewer, "GET", "/sites/" + s_site + "/workbooks/" + workbook, null));
        // The grant is deleted by grantee, capability and mode in the path.
        assertEquals(204, call(token, "DELETE", grants + "/users/" + s_viewerLuid + "/Read/Allow", null).statusCode());
        assertFalse(call(token, "GET", grants, null).body().contains(s_viewerLuid));
        // After removal the Viewer's read no longer returns the workbook's name; only the name's
        // absence is checked, not the status.
        assertFalse(call(viewer, "GET", "/sites/" + s_site + "/workbooks/" + workbook, null).body().contains("name=\"g" + SFX + "\""));
        // Deleting the same grant again answers 404014.
        assertAnswer(404, "<error code=\"404014\">", call(token, "DELETE", grants + "/users/" + s_viewerLuid + "/Read/Allow", null));
        // The Viewer may not grant on the workbook.
        assertAnswer(403, "<error code=\"403004\">", call(viewer, "PUT", grants, grant));
        final String favorites = "/sites/" + s_site + "/favorites/" + attribute(signedIn.body(), "user id");
        // A workbook favorite labelled wb and a view favorite labelled vw, each answered with its
        // content.
        assertAnswer(200, "label=\"wb\"", call(token, "PUT", favorites, "<tsRequest><favorite label=\"wb\"><workbook id=\"" + workbook
                + "\"/></favorite></tsRequest>"));
        assertAnswer(200, "<view id=\"" + view + "\"", call(token, "PUT", favorites, "<tsRequest><favorite label=\"vw\"><view id=\"" + view
                + "\"/></favorite></tsRequest>"));
        // Both favorites are removed by content type and luid.
        assertEquals(204, call(token, "DELETE", favorites + "/workbooks/" + workbook, null).statusCode());
        assertEquals(204, call(token, "DELETE", favorites + "/views/" + view, null).statusCode());
        // Starts with text holding wb so the loop runs at least once; up to 30 polls with 1 s
        // sleeps until neither label is listed.
        String listed = "label=\"wb\"";
        for (int i = 0; i < 30 && (listed.contains("label=\"wb\"") || listed.contains("label=\"vw\"")); i++, Thread.sleep(1000)) {
            listed = call(token, "GET", favorites, null).body();
        }
        assertFalse(listed.contains("label=\"wb\"") || listed.contains("label=\"vw\""), listed);
        try (Connection db = connect()) {
            // View row first, then its workbook.
            update(db, "DELETE FROM views WHERE luid = ?::uuid", view);
            update(db, "DELETE FROM workbooks WHERE luid = ?::uuid", workbook);
        }
    }

    /**
     * Subscriptions (on for the server, and for the site through its update): the site administrator subscribed to a view
     * and to a workbook on a schedule of type Subscription, listed, read, renamed and deleted; an empty subject, a Viewer's
     * subscription of another user and delete, a deleted subscription refused.
     */
    @Test
    void createsListsUpdatesAndDeletesSubscriptions() throws Exception {
        // viewAndWorkbook gives the view's luid first and the workbook's second; the first is
        // subscribed as a View, the second as a Workbook.
        final String[] content = viewAndWorkbook("s" + SFX);
        // The server administrator turns on subscriptions for the site and makes the schedule.
        final String admin = token(SERVER_ADMIN);
        // Sets disableSubscriptions false on the Default site; the answer echoes it.
        assertAnswer(200, "disableSubscriptions=\"false\"", call(admin, "PUT", "/sites/" + s_site,
                "<tsRequest><site disableSubscriptions=\"false\"/></tsRequest>"));
        // A daily schedule of type Subscription at 06:00:00.
        final String schedule = attribute(call(admin, "POST", "/schedules", "<tsRequest><schedule name=\"U" + SFX + "\" priority=\"50\""
                + " type=\"Subscription\" frequency=\"Daily\" executionOrder=\"Parallel\"><frequencyDetails start=\"06:00:00\"/>"
                + "</schedule></tsRequest>").body(), "schedule id");
        // Signed in directly, for the token and the site administrator's user id that the
        // subscriptions name.
        final HttpResponse<String> signedIn = signIn(SITE_ADMIN, "");
        final String token = attribute(signedIn.body(), "credentials token");
        final String user = attribute(signedIn.body(), "user id");
        final String subscriptions = "/sites/" + s_site + "/subscriptions";
        final String[] bodies = new String[2];
        final String[] luids = new String[2];
        for (int i = 0; i < 2; i++) {
            // Subject s0 or s1 plus SFX; content, schedule and user are named by id.
            bodies[i] = "<tsRequest><subscription subject=\"s" + i + SFX + "\"><content id=\"" + content[i] + "\" type=\""
                    + (i == 0 ? "View" : "Workbook") + "\"/><schedule id=\"" + schedule + "\"/><user id=\"" + user + "\"/></subscription></tsRequest>";
            final HttpResponse<String> created = call(token, "POST", subscriptions, bodies[i]);
            // Each creation answers 201 with the subscribed user.
            assertAnswer(201, "<user id=\"" + user + "\"", created);
            luids[i] = attribute(created.body(), "subscription id");
        }
        final String listed = call(token, "GET", subscriptions, null).body();
        // The list holds both subscriptions by id.
        assertTrue(listed.contains(luids[0]) && listed.contains(luids[1]), listed);
        // Reading the first one shows its content type View.
        assertAnswer(200, "type=\"View\"", call(token, "GET", subscriptions + "/" + luids[0], null));
        // Only the subject is changed, and the answer shows the new one.
        assertAnswer(200, "subject=\"r" + SFX + "\"", call(token, "PUT", subscriptions + "/" + luids[0],
                "<tsRequest><subscription subject=\"r" + SFX + "\"/></tsRequest>"));
        // Removing s0+SFX from the first body leaves an empty subject, answered 400067.
        assertAnswer(400, "<error code=\"400067\">", call(token, "POST", subscriptions, bodies[0].replace("s0" + SFX, "")));
        final String viewer = token(VIEWER);
        // The Viewer subscribing the site administrator is refused with 403060.
        assertAnswer(403, "<error code=\"403060\">", call(viewer, "POST", subscriptions, bodies[0]));
        // The Viewer may not delete the site administrator's subscription.
        assertEquals(403, call(viewer, "DELETE", subscriptions + "/" + luids[1], null).statusCode());
        // Both subscriptions are deleted with 204 each.
        for (String luid : luids) {
            assertEquals(204, call(token, "DELETE", subscriptions + "/" + luid, null).statusCode());
        }
        // A deleted subscription answers 404025.
        assertAnswer(404, "<error code=\"404025\">", call(token, "GET", subscriptions + "/" + luids[1], null));
        try (Connection db = connect()) {
            // The view and workbook rows from viewAndWorkbook are removed.
            update(db, "DELETE FROM views WHERE luid = ?::uuid", content[0]);
            update(db, "DELETE FROM workbooks WHERE luid = ?::uuid", content[1]);
        }
    }

    /**
     * A data alert on a view (its row as the alert's creation leaves it): listed, read, a recipient who may see the view
     * added and removed, the alert deleted; a Viewer's delete, a deleted alert refused.
     */
    @Test
    void listsReadsAddsRecipientsToAndDeletesDataAlerts() throws Exception {
        // A view and workbook owned by the site administrator, under a name ending in SFX.
        final String[] content = viewAndWorkbook("a" + SFX);
        // The alert's luid, chosen here.
        final String alert = java.util.UUID.randomUUID().toString();
        try (Connection db = connect()) {
            // INSERT ... SELECT copies creator, site, view and workbook from the view row; the
            // data specification is an empty JSON object and the title is a+SFX.
            insert(db, "INSERT INTO data_alerts (id, created_at, updated_at, creator_id, data_specification, device_type, failure_count,"
                    + " last_edited, luid, public, site_id, suspend_state, title, view_id, workbook_id) SELECT nextval('data_alerts_id_seq'),"
                    + " now(), now(), v.owner_id, '{}', 0, 0, now(), ?::uuid, true, v.site_id, 0, ?, v.id, v.workbook_id FROM views v"
                    + " WHERE v.luid = ?::uuid RETURNING id", alert, "a" + SFX, content[0]);
        }
        final String token = token(SITE_ADMIN);
        final String alerts = "/sites/" + s_site + "/dataAlerts";
        // The alert list shows the alert, whose title comes back as subject.
        assertAnswer(200, "subject=\"a" + SFX + "\"", call(token, "GET", alerts, null));
        // The server administrator's user id, taken from a sign-in answer.
        final String recipient = attribute(signIn(SERVER_ADMIN, "").body(), "user id");
        // Adding the server administrator as a recipient answers their name.
        assertAnswer(200, "name=\"" + SERVER_ADMIN + "\"", call(token, "POST", alerts + "/" + alert + "/users",
                "<tsRequest><user id=\"" + recipient + "\"/></tsRequest>"));
        // Reading the alert lists that recipient; after the removal it shows an empty recipients
        // element.
        assertAnswer(200, "<recipient id=\"" + recipient + "\"", call(token, "GET", alerts + "/" + alert, null));
        assertEquals(204, call(token, "DELETE", alerts + "/" + alert + "/users/" + recipient, null).statusCode());
        assertAnswer(200, "<recipients/>", call(token, "GET", alerts + "/" + alert, null));
        assertAnswer(403, "<error code=\"409027\">", call(token(VIEWER), "DELETE", alerts + "/" + alert, null));
        // The site administrator's delete answers 204.
        assertEquals(204, call(token, "DELETE", alerts + "/" + alert, null).statusCode());
        assertAnswer(404, "<error code=\"409023\">", call(token, "GET", alerts + "/" + alert, null));
        try (Connection db = connect()) {
            // Cleanup of the rows from viewAndWorkbook.
            update(db, "DELETE FROM views WHERE luid = ?::uuid", content[0]);
            update(db, "DELETE FROM workbooks WHERE luid = ?::uuid", content[1]);
        }
    }

    /**
     * The site's notification preferences (a site administrator's): read, a channel turned off and read back through a
     * filter, an unknown channel refused in a multi-status answer while the other entry is set; a Viewer refused.
     */
    @Test
    void readsAndSetsNotificationPreferences() throws Exception {
        // A site administrator reads and sets their notification preferences.
        final String token = token(SITE_ADMIN);
        final String settings = "/sites/" + s_site + "/settings/notifications";
        // The default preferences include in-app notifications for comments.
        assertAnswer(200, "channel=\"in_app\" notificationType=\"comments\"", call(token, "GET", settings, null));
        // One entry that turns e-mail for comments off; reused for the requests below.
        final String off = "<userNotificationsPreference channel=\"email\" notificationType=\"comments\" enabled=\"false\"/>";
        // A PATCH of that entry answers Success.
        assertAnswer(200, "<status>Success</status>", call(token, "PATCH", settings,
                "<tsRequest><userNotificationsPreferences>" + off + "</userNotificationsPreferences></tsRequest>"));
        // Filtering on channel email returns only e-mail entries, the one turned off included.
        final HttpResponse<String> email = call(token, "GET", settings + "?filter=channel:eq:email", null);
        assertAnswer(200, "channel=\"email\" notificationType=\"comments\" enabled=\"false\"", email);
        assertFalse(email.body().contains("in_app"), email.body());
        // Two entries: the first with channel pigeon and the second turning e-mail back on. The
        // answer is 207, with 409110 for the first entry while the second is still applied, which
        // the next read confirms.
        assertAnswer(207, "<error code=\"409110\">", call(token, "PATCH", settings, "<tsRequest><userNotificationsPreferences>"
                + off.replace("email", "pigeon") + off.replace("false", "true") + "</userNotificationsPreferences></tsRequest>"));
        // E-mail for comments is enabled again.
        assertAnswer(200, "enabled=\"true\"", call(token, "GET", settings + "?filter=channel:eq:email", null));
        // A Viewer may not read the site's notification preferences.
        assertEquals(403, call(token(VIEWER), "GET", settings, null).statusCode());
    }

    /**
     * Webhooks, through the webhooks service's stand-in: one created for an endpoint of the test's own, listed, read,
     * tested (the endpoint's answer comes back), deleted; an address that is no http(s) URL, a Viewer's list and a deleted
     * webhook refused.
     */
    @Test
    void createsListsTestsAndDeletesWebhooks() throws Exception {
        // An HTTP server on loopback with port 0, so the system picks a free one; it receives the
        // webhook's test call.
        final com.sun.net.httpserver.HttpServer endpoint = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        endpoint.createContext("/hook", exchange -> {
            // Echoes the request body prefixed with "received", status 202, so the webhook test
            // can show that the endpoint's answer reached the caller.
            final byte[] received = ("received " + new String(exchange.getRequestBody().readAllBytes())).getBytes();
            exchange.sendResponseHeaders(202, received.length);
            exchange.getResponseBody().write(received);
            exchange.close();
        });
        // Started before the webhook is made, and stopped in finally whatever the checks did.
        endpoint.start();
        try {
            final String token = token(SITE_ADMIN);
            final String webhooks = "/sites/" + s_site + "/webhooks";
            // A webhook for WorkbookCreated that POSTs to the endpoint's /hook path.
            final String body = "<tsRequest><webhook name=\"h" + SFX + "\" event=\"WorkbookCreated\"><webhookDestination><webhookDestinationHttp"
                    + " method=\"POST\" url=\"http://127.0.0.1:" + endpoint.getAddress().getPort() + "/hook\"/></webhookDestination></webhook></tsRequest>";
            final HttpResponse<String> created = call(token, "POST", webhooks, body);
            // The creation answers 201 with the webhook's name and id.
            assertAnswer(201, "name=\"h" + SFX + "\"", created);
            final String webhook = attribute(created.body(), "webhook id");
            assertAnswer(200, "id=\"" + webhook + "\"", call(token, "GET", webhooks, null));
            // Reading the webhook returns its destination URL ending in /hook.
            assertAnswer(200, "/hook\"", call(token, "GET", webhooks + "/" + webhook, null));
            // The test call answers 200 with the endpoint's text, which begins with received.
            assertAnswer(200, "received", call(token, "GET", webhooks + "/" + webhook + "/test", null));
            assertEquals(400, call(token, "POST", webhooks, body.replace("http://", "ftp://")).statusCode());
            // A Viewer may not list webhooks.
            assertEquals(403, call(token(VIEWER), "GET", webhooks, null).statusCode());
            // After the delete, reading the webhook answers 404.
            assertEquals(204, call(token, "DELETE", webhooks + "/" + webhook, null).statusCode());
            assertEquals(404, call(token, "GET", webhooks + "/" + webhook, null).statusCode());
        } finally {
            // stop(0) closes the endpoint without waiting for exchanges in progress.
            endpoint.stop(0);
        }
    }

    /** The server's domains (a server administrator's): listed, the local one's short name changed, its name kept, and back; a Viewer refused; an unknown id not found. */
    @Test
    void listsAndRenamesDomains() throws Exception {
        // The server administrator manages the server's domains.
        final String token = token(SERVER_ADMIN);
        final int local;
        try (Connection db = connect()) {
            // The lowest id of the local family, the domain the seeded users were written in.
            local = insert(db, "SELECT min(id) FROM domains WHERE family = ?", "local");
        }
        // The list holds the local domain with name and short name both local.
        assertAnswer(200, "<domain id=\"" + local + "\" name=\"local\" shortName=\"local\"/>", call(token, "GET", "/domains", null));
        try {
            // Only the short name changes; the name stays local.
            assertAnswer(200, "name=\"local\" shortName=\"l" + SFX + "\"", call(token, "PUT", "/domains/" + local,
                    "<tsRequest><domain shortName=\"l" + SFX + "\"/></tsRequest>"));
        } finally {
            // Puts the short name back in finally, whatever the rename did; the status of this
            // call is not checked.
            call(token, "PUT", "/domains/" + local, "<tsRequest><domain shortName=\"local\"/></tsRequest>");
        }
        assertEquals(403, call(token(VIEWER), "GET", "/domains", null).statusCode());
        // A GET on a single domain path answers 405.
        assertEquals(405, call(token, "GET", "/domains/999999", null).statusCode());
        // A PUT on a domain id that doesn't exist answers 404016.
        assertAnswer(404, "<error code=\"404016\">", call(token, "PUT", "/domains/999999", "<tsRequest><domain shortName=\"x\"/></tsRequest>"));
    }

    /**
     * The power tools' licensing (its feature flags on) as the licence leaves it, Unlicensed, for anyone signed in; a request
     * without its product refused; broadcasts, off on this node, refused for the site's administrator, a Viewer not admitted.
     */
    @Test
    void answersPowerToolLicensingAndRefusesBroadcasts() throws Exception {
        final String token = token(SERVER_ADMIN);
        // Power tool activation answers 201 with licence state Unlicensed.
        assertAnswer(201, "<licenseInfo licenseState=\"Unlicensed\"", call(token, "POST", "/licensing",
                "<tsRequest><powerToolActivation id=\"p" + SFX + "\" product=\"PT\" productVersion=\"1.0\"/></tsRequest>"));
        // A Viewer's licensing request is also answered, with the same Unlicensed state.
        assertAnswer(200, "<licenseInfo licenseState=\"Unlicensed\"", call(token(VIEWER), "POST", "/powertool-licensing",
                "<tsRequest><powerToolLicensing product=\"PT\"/></tsRequest>"));
        // A licensing request without a product answers 400.
        assertEquals(400, call(token, "POST", "/powertool-licensing", "<tsRequest><powerToolLicensing/></tsRequest>").statusCode());
        // Registration answers 204 with no body.
        assertEquals(204, call(token, "POST", "/powertool-registration",
                "<tsRequest><powerToolRegistration id=\"p" + SFX + "\" product=\"PT\" productVersion=\"1.0\"/></tsRequest>").statusCode());
        // The site administrator's broadcasts read is refused with 403151; the Viewer's with
        // 403000.
        assertAnswer(403, "<error code=\"403151\">", call(token(SITE_ADMIN), "GET", "/sites/" + s_site + "/broadcasts/views", null));
        assertAnswer(403, "<error code=\"403000\">", call(token(VIEWER), "GET", "/sites/" + s_site + "/broadcasts/views", null));
    }

    /**
     * A directory group, on a second vizportal whose users are the directory's (an in-memory one on loopback): imported
     * with its two users, synced once one has left it; an unknown group refused; a directory user added to the site, an
     * unknown one refused.
     */
    @Test
    @Order(1)
    void importsAndSyncsADirectoryGroup() throws Exception {
        // Local copies of the directory and the main port, so finally can shut one down and
        // restore the other.
        final com.unboundid.ldap.listener.InMemoryDirectoryServer directory = s_directory;
        final int port = s_port;
        // Every helper addresses the directory vizportal for the rest of this test.
        s_port = s_adPort;
        // Waits for the background start from start; a failed start surfaces here as
        // ExecutionException. try-with-resources closes the instance at the end.
        try (TomcatWebApp ad = s_ad.get()) {
            // Same wait as in start: roles are rewritten every 500 ms, up to 240 times, until the
            // server administrator signs in on this instance.
            for (int i = 0; i < 240 && signIn(SERVER_ADMIN, "").statusCode() != 200; i++) {
                writeRoles();
                Thread.sleep(500);
            }
            importAndSync(directory);
        } finally {
            // The main port is restored before anything else in finally, so later tests call the
            // main vizportal.
            s_port = port;
            // shutDown(true) also closes the directory's open client connections.
            directory.shutDown(true);
            // Roles are rewritten because this instance's start reset them in the shared
            // repository.
            writeRoles();
        }
    }

    /**
     * The personal space: without features.PersonalSpace refused; on a second vizportal with it, whose container
     * service asks vizportal's own authorization and monolith_grpc gRPC servers (at worker0.authorization.port and
     * worker0.monolith_grpc.port, their ports in the registration file), the site administrator's space (made on first read),
     * a workbook of a project of the test's own moved into it and back out (the web client's moveContentToContainer), a
     * Viewer's refused, an unknown space refused.
     */
    @Test
    void servesAPersonalSpaceAndMovesAWorkbookInAndOut() throws Exception {
        // On the main vizportal, without features.PersonalSpace, the read answers status 400 with
        // code 409104.
        assertAnswer(400, "<error code=\"409104\">", call(token(SITE_ADMIN), "GET", "/sites/" + s_site + "/personalSpace", null));
        // The registration file in the main vizportal's config directory, which holds the gRPC
        // ports of the two services.
        final java.nio.file.Path registration = java.nio.file.Path.of("target/it-tomcat/vizportal/config/vizportal_0.20241.0/registration.json");
        // Its prior content is kept, null if there was none, so finally can restore it or delete
        // it.
        final String registered = Files.exists(registration) ? Files.readString(registration) : null;
        final int authorization = TomcatWebApp.freePort();
        final int monolith = TomcatWebApp.freePort();
        Files.createDirectories(registration.getParent());
        // JSON giving the authorization and monolith_grpc ports picked above.
        Files.writeString(registration, "{\"service\":\"vizportal\",\"host\":\"localhost\",\"ports\":{\"authorization\":" + authorization
                + ",\"monolith_grpc\":" + monolith + "}}");
        // A copy of the shared settings, so the additions stay out of s_settings.
        final Map<String, String> settings = new java.util.HashMap<>(s_settings);
        // Turns on the personal space and both gRPC servers at the registered ports, with a
        // maintenance port of its own.
        settings.putAll(Map.of("features.PersonalSpace", "true", "vizportal.authorization.server.enabled", "true",
                "worker0.authorization.port", Integer.toString(authorization), "vizportal.monolith_grpc.server.enabled", "true",
                "features.MonolithGrpcAccess", "true", "worker0.monolith_grpc.port", Integer.toString(monolith),
                "worker0.vizportal.maintenance.port", Integer.toString(TomcatWebApp.freePort())));
        final String workbook = java.util.UUID.randomUUID().toString();
        final String project = java.util.UUID.randomUUID().toString();
        // id, projectId and owner start empty so the cleanup in finally runs even when the setup
        // fails; a null owner makes the containers delete use the workbook's luid, which matches
        // no owner.
        int id = 0;
        int projectId = 0;
        String owner = null;
        try (Connection db = connect()) {
            final int user = insert(db, "SELECT u.id FROM users u JOIN system_users s ON s.id = u.system_user_id WHERE s.name = ?", SITE_ADMIN);
            // Project sp+SFX with the luid chosen here, owned by the site administrator.
            projectId = insert(db, "INSERT INTO projects (id, created_at, updated_at, admin_insights_enabled, controlled_permissions_enabled,"
                    + " nested_projects_permissions_included, luid, name, lower_name, site_id, state, owner_id) VALUES (nextval('projects_id_seq'),"
                    + " now(), now(), false, false, false, ?::uuid, ?, lower(?), ?, 'active', ?) RETURNING id", project, "sp" + SFX, "sp" + SFX, s_siteId, user);
            // Workbook s+SFX in that project; its repository id is what the move calls name.
            id = insert(db, "INSERT INTO workbooks (id, created_at, updated_at, first_published_at, last_published_at, name,"
                    + " repository_url, site_id, project_id, luid, state, revision, content_version, data_engine_extracts, display_tabs,"
                    + " default_view_index, extract_creation_pending, extract_encryption_state, incrementable_extracts, is_private, lock_version,"
                    + " published_all_sheets, refreshable_extracts, show_toolbar, size, view_count, is_deleted, owner_id, modified_by_user_id)"
                    + " VALUES (nextval('workbooks_id_seq'), now(), now(), now(), now(), ?, ?, ?, ?, ?::uuid, 'active', '1.0', 1, false, false, 0,"
                    + " 0, 0, false, false, 0, true, false, true, 0, 1, false, ?, ?) RETURNING id", "s" + SFX, "s" + SFX, s_siteId, projectId, workbook, user, user);
        }
        final int port = s_port;
        // Helpers address the new instance until finally restores the port.
        s_port = TomcatWebApp.freePort();
        // A five-minute start limit; try-with-resources closes the instance after the checks.
        try (TomcatWebApp personal = TomcatWebApp.start("vizportal", s_port, settings, Map.of("pgsql.port", PORT), Duration.ofMinutes(5))) {
            // Roles are rewritten until a sign-in on the new instance works.
            for (int i = 0; i < 240 && signIn(SERVER_ADMIN, "").statusCode() != 200; i++) {
                writeRoles();
                Thread.sleep(500);
            }
            final String token = token(SITE_ADMIN);
            // The first read of the personal space makes it.
            final String space = call(token, "GET", "/sites/" + s_site + "/personalSpace", null).body();
            owner = attribute(space, "personalSpace ownerLuid");
            // The space is writable and owned by the site administrator, compared with the user id
            // of a fresh sign-in.
            assertTrue(space.contains("readOnly=\"false\"") && owner.equals(attribute(signIn(SITE_ADMIN, "").body(), "user id")), space);
            final String luid = attribute(space, "personalSpace luid");
            // The items list names the workbook by its repository id, not its luid, and type
            // workbook.
            final String item = ",\"contentItems\":[{\"contentId\":\"" + id + "\",\"contentType\":\"workbook\"}]}";
            // A move into the personal space answers an empty result object.
            assertEquals("{\"result\":{}}", webClient(token, "moveContentToContainer", "{\"containerId\":\"" + luid
                    + "\",\"containerType\":\"PERSONAL_SPACE\"" + item).body());
            // The REST read of the workbook now gives the personal space as its location.
            assertAnswer(200, "<location id=\"" + luid + "\" type=\"PersonalSpace\"", call(token, "GET", "/sites/" + s_site + "/workbooks/" + workbook, null));
            // The Viewer's move into the same space is refused, with PermissionDeniedException in
            // the body.
            assertTrue(webClient(token(VIEWER), "moveContentToContainer", "{\"containerId\":\"" + luid + "\",\"containerType\":\"PERSONAL_SPACE\""
                    + item).body().contains("PermissionDeniedException"));
            // A move into a random container id answers No container found.
            assertTrue(webClient(token, "moveContentToContainer", "{\"containerId\":\"" + java.util.UUID.randomUUID()
                    + "\",\"containerType\":\"PERSONAL_SPACE\"" + item).body().contains("No container found"));
            // Moving back names the project by repository id with type PROJECT.
            assertEquals("{\"result\":{}}", webClient(token, "moveContentToContainer", "{\"containerId\":\"" + projectId
                    + "\",\"containerType\":\"PROJECT\"" + item).body());
            // The workbook's location is the project again, by its luid.
            assertAnswer(200, "<location id=\"" + project + "\" type=\"Project\"", call(token, "GET", "/sites/" + s_site + "/workbooks/" + workbook, null));
            // a Viewer has no personal space (the capability comes with publishing)
            assertAnswer(400, "<error code=\"404039\">", call(token(VIEWER), "GET", "/sites/" + s_site + "/personalSpace", null));
        } finally {
            // The main port is restored first in finally, then the registration file and the rows.
            s_port = port;
            if (registered == null) {
                Files.deleteIfExists(registration);
            } else {
                Files.writeString(registration, registered);
            }
            try (Connection db = connect()) {
                // Removes the container service's content and container rows and any workbook
                // grant; the project and workbook rows end in SFX and are left to stop.
                update(db, "DELETE FROM container_service.container_contents WHERE content_luid = ?::uuid", workbook);
                update(db, "DELETE FROM container_service.containers WHERE owner_luid = ?::uuid", owner == null ? workbook : owner);
                update(db, "DELETE FROM next_gen_permissions WHERE authorizable_type = 'Workbook' AND authorizable_id = ?", id);
            }
            // The new instance's start reset the roles, so they are written again.
            writeRoles();
        }
    }

    private static void importAndSync(com.unboundid.ldap.listener.InMemoryDirectoryServer directory) throws Exception {
        // Runs against the directory vizportal, since the caller has pointed s_port at it.
        final String token = token(SERVER_ADMIN);
        final String groups = "/sites/" + s_site + "/groups";
        // %s is the group name; the group is imported from the directory with site role Viewer and
        // grantLicenseMode onSync.
        final String sales = "<tsRequest><group name=\"%s\"><import source=\"ActiveDirectory\" domainName=\"example.test\""
                + " siteRole=\"Viewer\" grantLicenseMode=\"onSync\"/></group></tsRequest>";
        // A group the directory doesn't hold answers 404017.
        assertAnswer(404, "<error code=\"404017\">", call(token, "POST", groups, String.format(sales, "Nobody" + SFX)));
        // Importing Sales+SFX brings its members with it.
        final String group = attribute(call(token, "POST", groups, String.format(sales, "Sales" + SFX)).body(), "group id");
        final String members = call(token, "GET", groups + "/" + group + "/users", null).body();
        // Both ann and bob are members right after the import.
        assertTrue(members.contains("name=\"ann" + SFX + "\"") && members.contains("name=\"bob" + SFX + "\""), members);
        // Removes bob's memberOf attribute in the directory, so the next sync sees him outside the
        // group.
        directory.modify("uid=bob" + SFX + ",dc=example,dc=test", new com.unboundid.ldap.sdk.Modification(
                com.unboundid.ldap.sdk.ModificationType.DELETE, "memberOf"));
        // A PUT with the same import body syncs the group and answers its name.
        assertAnswer(200, "name=\"Sales" + SFX + "\"", call(token, "PUT", groups + "/" + group, String.format(sales, "Sales" + SFX)));
        final String left = call(token, "GET", groups + "/" + group + "/users", null).body();
        // After the sync ann remains and bob is gone.
        assertTrue(left.contains("name=\"ann" + SFX + "\"") && !left.contains("name=\"bob" + SFX + "\""), left);
        final String users = "/sites/" + s_site + "/users";
        // A single directory user, carl, is added to the site as a Viewer.
        assertAnswer(201, "name=\"carl" + SFX + "\"", call(token, "POST", users, "<tsRequest><user name=\"carl" + SFX + "\" siteRole=\"Viewer\"/></tsRequest>"));
        // A name the directory doesn't have answers 404002.
        assertAnswer(404, "<error code=\"404002\">", call(token, "POST", users, "<tsRequest><user name=\"nobody" + SFX + "\" siteRole=\"Viewer\"/></tsRequest>"));
    }

    /**
     * Extension settings, through the extensions service's stand-in: the server's block list written and read back by
     * the server administrator, the site's settings by the site administrator, whether an extension may load; a Viewer
     * refused, a wrong value refused.
     */
    @Test
    void updatesAndReadsExtensionSettings() throws Exception {
        // The server administrator writes server-wide settings; the site administrator writes site
        // settings.
        final String admin = token(SERVER_ADMIN);
        // Extensions enabled globally with one blocked address.
        final String server = "<tsRequest><extensionsServerSettings><extensionsGloballyEnabled>true</extensionsGloballyEnabled>"
                + "<blockList>https://blocked.example.com</blockList></extensionsServerSettings></tsRequest>";
        // The block list comes back in the PUT answer and in a later read.
        assertAnswer(200, "https://blocked.example.com", call(admin, "PUT", "/settings/extensions", server));
        assertAnswer(200, "https://blocked.example.com", call(admin, "GET", "/settings/extensions", null));
        final String site = "/sites/" + s_site + "/settings/extensions";
        final String siteAdmin = token(SITE_ADMIN);
        // Site settings with one safe-list entry that allows full data and needs no prompt.
        final String settings = "<tsRequest><extensionsSiteSettings extensionsEnabled=\"true\" useDefaultSetting=\"false\"><safeList>"
                + "<url>https://ext.example.com</url><fullDataAllowed>true</fullDataAllowed><promptNeeded>false</promptNeeded>"
                + "</safeList></extensionsSiteSettings></tsRequest>";
        // The site administrator's PUT and read show the safe-list URL and extensionsEnabled true.
        assertAnswer(200, "https://ext.example.com", call(siteAdmin, "PUT", site, settings));
        assertAnswer(200, "extensionsEnabled=\"true\"", call(siteAdmin, "GET", site, null));
        // A Viewer may not change the site's extension settings.
        assertEquals(403, call(token(VIEWER), "PUT", site, settings).statusCode());
        // whether an extension may load (the node's dashboardextensions.enabled on): as the site's safe list says; blocked by the server
        assertAnswer(200, "status=\"load\"", call(token(VIEWER), "GET", site + ":test?url=https://ext.example.com", null));
        assertAnswer(200, "status=\"blockedByServer\"", call(token(VIEWER), "GET", site + ":test?url=https://blocked.example.com", null));
        // The site administrator may not change the server's settings.
        assertEquals(403, call(siteAdmin, "PUT", "/settings/extensions", server).statusCode());
        // no check in the program: the absent flag (JAXB's null for "maybe") fails unboxed, its internal error
        assertAnswer(500, "<error code=\"500000\">", call(siteAdmin, "PUT", site, settings.replace("\"true\"", "\"maybe\"")));
        // the server's switch back off: it is a global setting of the repository, which the ITs share
        assertEquals(200, call(admin, "PUT", "/settings/extensions", server.replace(">true<", ">false<")).statusCode());
    }

    /**
     * Permissions of a project's defaults for flows, of a metric, a table and a database's defaults for tables (rows of the
     * test's own) granted to the Viewer and read back; a data source with its extract added to an extract schedule; the
     * Viewer's grant of defaults, an unknown metric and a collection (collections off) refused.
     */
    @Test
    void grantsDefaultAndCatalogPermissionsAndSchedulesADatasource() throws Exception {
        // luids[0] is the project, [1] the metric, [2] the database, [3] the table, [4] the data
        // source.
        final String[] luids = new String[5];
        for (int i = 0; i < luids.length; i++) {
            luids[i] = java.util.UUID.randomUUID().toString();
        }
        // A view of the site administrator's, which the metric below is built on.
        final String view = viewAndWorkbook("gw" + SFX)[0];
        try (Connection db = connect()) {
            final int owner = insert(db, "SELECT u.id FROM users u JOIN system_users s ON s.id = u.system_user_id WHERE s.name = ?", SITE_ADMIN);
            // Project gp+SFX under luids[0].
            final int project = insert(db, "INSERT INTO projects (id, created_at, updated_at, admin_insights_enabled, controlled_permissions_enabled,"
                    + " nested_projects_permissions_included, luid, name, lower_name, site_id, state, owner_id) VALUES (nextval('projects_id_seq'),"
                    + " now(), now(), false, false, false, ?::uuid, ?, lower(?), ?, 'active', ?) RETURNING id", luids[0], "gp" + SFX, "gp" + SFX, s_siteId, owner);
            // A metric with id max(id) + 1, tied to that view and its workbook.
            insert(db, "INSERT INTO metrics (id, created_at, updated_at, luid, name, description, owner_id, project_id, site_id, suspend_state,"
                    + " view_id, workbook_id, connected_view_name, incomplete_refresh_attempts) SELECT (SELECT coalesce(max(id), 0) + 1 FROM metrics),"
                    + " now(), now(), ?::uuid, ?, 'revenue', ?, ?, ?, 0, v.id, v.workbook_id, 'Overview', 0 FROM views v WHERE v.luid = ?::uuid"
                    + " RETURNING id", luids[1], "gm" + SFX, owner, project, s_siteId, view);
            // Database, then a table in it, with ids computed as max(id) + 1.
            final int database = insert(db, "INSERT INTO database_assets (id, created_at, updated_at, luid, name, site_id, connection_type,"
                    + " host_name, port, type, is_embedded, is_tombstoned, is_grouped_parent, controlled_permissions_enabled) SELECT"
                    + " coalesce(max(id), 0) + 1, now(), now(), ?::uuid, ?, ?, 'postgres', 'db.example', 5432, 'DatabaseServer', false, false,"
                    + " false, false FROM database_assets RETURNING id", luids[2], "gdb" + SFX, s_siteId);
            insert(db, "INSERT INTO table_assets (id, created_at, updated_at, luid, name, full_name, table_schema, database_id, site_id,"
                    + " is_tombstoned) SELECT coalesce(max(id), 0) + 1, now(), now(), ?::uuid, ?, ?, 'public', ?, ?, false FROM table_assets"
                    + " RETURNING id", luids[3], "gt" + SFX, "public.gt" + SFX, database, s_siteId);
            // A data source with data_engine_extracts and refreshable_extracts true, the one added
            // to an extract schedule below.
            final int datasource = insert(db, "INSERT INTO datasources (id, created_at, updated_at, first_published_at, last_published_at, name,"
                    + " repository_url, site_id, project_id, owner_id, modified_by_user_id, luid, state, revision, content_version, connectable,"
                    + " data_engine_extracts, db_class, extract_creation_pending, extract_encryption_state, incrementable_extracts, is_certified,"
                    + " is_hierarchical, lock_version, refreshable_extracts, size, using_remote_query_agent) VALUES (nextval('datasources_id_seq'),"
                    + " now(), now(), now(), now(), ?, ?, ?, ?, ?, ?, ?::uuid, 'active', '1.0', 1, true, true, 'postgres', 0, 0, false, false,"
                    + " false, 0, true, 0, false) RETURNING id", "gd" + SFX, "gd" + SFX, s_siteId, project, owner, owner, luids[4]);
            // Its connection has has_extract true.
            insert(db, "INSERT INTO data_connections (id, created_at, updated_at, dbclass, dbname, server, port, username, caption, name,"
                    + " datasource_id, owner_id, owner_type, site_id, luid, has_extract, password, query_tagging_enabled, using_remote_query_agent)"
                    + " VALUES (nextval('data_connections_id_seq'), now(), now(), 'postgres', 'sales', 'db.example', 5432, 'dana', 'sales',"
                    + " 'sales', ?, ?, 'Datasource', ?, gen_random_uuid(), true, false, false, false) RETURNING id", datasource, datasource, s_siteId);
        }
        final String token = token(SITE_ADMIN);
        final String site = "/sites/" + s_site;
        final String grant = "<tsRequest><permissions><granteeCapabilities><user id=\"" + s_viewerLuid
                + "\"/><capabilities><capability name=\"Read\" mode=\"Allow\"/></capabilities></granteeCapabilities></permissions></tsRequest>";
        // Expected fragment: the capabilities list ends right before the Viewer's user element, so
        // Read Allow is the Viewer's capability.
        final String granted = "<capability mode=\"Allow\" name=\"Read\"/></capabilities><user id=\"" + s_viewerLuid + "\"/>";
        final String defaults = site + "/projects/" + luids[0] + "/default-permissions/flows";
        // Four paths: the project's default permissions for flows, the metric's, the table's, and
        // the database's default permissions for tables; each gets the grant and is read back.
        for (String path : new String[] {defaults, site + "/metrics/" + luids[1] + "/permissions", site + "/tables/" + luids[3] + "/permissions",
                site + "/databases/" + luids[2] + "/default-permissions/tables"}) {
            assertAnswer(200, granted, call(token, "PUT", path, grant));
            assertAnswer(200, granted, call(token, "GET", path, null));
        }
        // The extract schedule is made by the server administrator, who may create schedules.
        final String schedule = attribute(call(token(SERVER_ADMIN), "POST", "/schedules", "<tsRequest><schedule name=\"G" + SFX + "\" priority=\"50\""
                + " type=\"Extract\" frequency=\"Daily\" executionOrder=\"Parallel\"><frequencyDetails start=\"05:00:00\"/></schedule></tsRequest>").body(),
                "schedule id");
        // Adding the data source to the schedule answers its datasource element.
        assertAnswer(200, "<datasource id=\"" + luids[4] + "\"", call(token, "PUT", site + "/schedules/" + schedule + "/datasources",
                "<tsRequest><task><extractRefresh><datasource id=\"" + luids[4] + "\"/></extractRefresh></task></tsRequest>"));
        // The Viewer's grant of project defaults is refused with 403093.
        assertAnswer(403, "<error code=\"403093\">", call(token(VIEWER), "PUT", defaults, grant));
        // The project's luid used as a metric id answers 404028, unknown metric.
        assertAnswer(404, "<error code=\"404028\">", call(token, "GET", site + "/metrics/" + luids[0] + "/permissions", null));
        // A collection's permissions answer 404038.
        assertAnswer(404, "<error code=\"404038\">", call(token, "GET", site + "/collections/" + luids[0] + "/permissions", null));
        try (Connection db = connect()) {
            // Removes every grant and template that names the Viewer, then the rows without
            // SFX-suffixed names of their own; the others are left to stop.
            update(db, "DELETE FROM next_gen_permissions WHERE grantee_type = 'User' AND grantee_id = (SELECT id FROM users WHERE luid::text = ?)", s_viewerLuid);
            update(db, "DELETE FROM permissions_templates WHERE grantee_type = 'User' AND grantee_id = (SELECT id FROM users WHERE luid::text = ?)", s_viewerLuid);
            update(db, "DELETE FROM metrics WHERE luid = ?::uuid", luids[1]);
            update(db, "DELETE FROM views WHERE luid = ?::uuid", view);
            update(db, "DELETE FROM table_assets WHERE luid = ?::uuid", luids[3]);
            update(db, "DELETE FROM database_assets WHERE luid = ?::uuid", luids[2]);
        }
    }

    /**
     * Server administrators' personal access tokens revoked by one of them (a site administrator refused); the data
     * acceleration report from the viz server's page loads (rows as it writes them, one session accelerated); a site's
     * encrypted extract (a workbook's) rekeyed, then the site's extracts decrypted, which cancels the rekey (a Viewer refused).
     */
    @Test
    void revokesAdminTokensReportsAccelerationAndRekeysThenDecryptsExtracts() throws Exception {
        // A personal access token made through the web client; its secret is read from the
        // refreshToken field of the JSON answer.
        final Matcher secret = Pattern.compile("\"refreshToken\":\"([^\"]+)\"").matcher(
                webClient(token(SERVER_ADMIN), "createPersonalAccessToken", "{\"clientId\":\"sat" + SFX + "\"}").body());
        assertTrue(secret.find());
        // Sign-in by token name and secret to the Default site.
        final String pat = "<tsRequest><credentials personalAccessTokenName=\"sat" + SFX + "\" personalAccessTokenSecret=\""
                + secret.group(1) + "\"><site contentUrl=\"\"/></credentials></tsRequest>";
        // The token works before the revocation.
        assertEquals(200, call(null, "POST", "/auth/signin", pat).statusCode());
        final String token = token(SITE_ADMIN);
        // The site administrator's revocation is refused with status 401 and code 403000.
        assertAnswer(401, "<error code=\"403000\">", call(token, "DELETE", "/auth/serverAdminAccessTokens", null));
        // A server administrator's revocation answers 200; the same sign-in then answers 401001.
        assertEquals(200, call(token(SERVER_ADMIN), "DELETE", "/auth/serverAdminAccessTokens", null).statusCode());
        assertAnswer(401, "<error code=\"401001\">", call(null, "POST", "/auth/signin", pat));
        final String name = "ew" + SFX;
        final String site = "/sites/" + s_site;
        // A view and workbook named ew+SFX; the report rows below name the view's sheet.
        viewAndWorkbook(name);
        // An hour ago; every row starts then.
        final long start = System.currentTimeMillis() - 3_600_000;
        try (Connection db = connect()) {
            // Rows 0 and 1 have flags_used 1 and finish 2000 ms after start; rows 2 and 3 have 0
            // and finish after 6000 ms. Even rows are bootstrapSession and odd ones show, with ids
            // max(id) + 1 per insert. The report's expected averages 2.0 and 6.0 are these
            // durations in seconds.
            for (int i = 0; i < 4; i++) {
                update(db, "INSERT INTO http_requests (id, action, created_at, completed_at, currentsheet, flags_used, site_id, vizql_session)"
                        + " SELECT coalesce(max(id), 0) + 1, ?, ?, ?, ?, ?, ?, ? FROM http_requests", i % 2 == 0 ? "bootstrapSession" : "show",
                        new java.sql.Timestamp(start), new java.sql.Timestamp(start + (i < 2 ? 2000 : 6000)), name + "/Overview", i < 2 ? 1 : 0,
                        s_siteId, name + (i < 2 ? "a-1:" : "u-1:") + i);
            }
            // The workbook is marked as holding extracts with encryption state 1, which the rekey
            // and decrypt calls below act on.
            update(db, "UPDATE workbooks SET data_engine_extracts = true, extract_encryption_state = 1 WHERE name = ?", name);
        }
        try {
            // One comparison record for the sheet, with the averages and a session count of 1 for
            // each kind.
            assertAnswer(200, "<comparisonRecord site=\"Default\" sheetURI=\"" + name + "/Overview\" averageAcceleratedPLT=\"2.0\""
                    + " averageNonAcceleratedPLT=\"6.0\" acceleratedSessionCount=\"1\" unacceleratedSessionCount=\"1\"/>",
                    call(token, "GET", site + "/dataAccelerations/report", null));
            // Extract encryption enabled for the site by the server administrator.
            assertEquals(200, call(token(SERVER_ADMIN), "PUT", site, "<tsRequest><site extractEncryptionMode=\"enabled\"/></tsRequest>").statusCode());
            // Rekey, then decrypt, each answered 200 to the site administrator.
            assertEquals(200, call(token, "POST", site + "/reencrypt-extracts", "<tsRequest/>").statusCode());
            assertEquals(200, call(token, "POST", site + "/decrypt-extracts", "<tsRequest/>").statusCode());
            // The Viewer's decrypt is refused with status 403.
            assertAnswer(403, "<error code=\"409042\">", call(token(VIEWER), "POST", site + "/decrypt-extracts", "<tsRequest/>"));
            try (Connection db = connect()) {
                // Rekey jobs titled with the workbook's name and finish code 2, polled up to 40
                // times 250 ms apart (about 10 s) until one appears.
                final String cancelled = "SELECT count(*) FROM background_jobs WHERE title = ? AND job_type LIKE ? AND finish_code = 2";
                for (int i = 0; i < 40 && insert(db, cancelled, name, "%rekey_extracts%") == 0; i++) {
                    Thread.sleep(250);
                }
                assertEquals(1, insert(db, cancelled, name, "%rekey_extracts%"));
            }
        } finally {
            try (Connection db = connect()) {
                // Writes 0 back to the site's extract encryption mode and removes the report rows,
                // whether the checks passed or not.
                update(db, "UPDATE sites SET extract_encryption_mode = 0 WHERE id = ?", s_siteId);
                update(db, "DELETE FROM http_requests WHERE currentsheet = ?", name + "/Overview");
            }
        }
    }

    /** A view and its workbook of the site administrator (rows as publishing leaves them): their luids; e-mail for the administrators. */
    private static String[] viewAndWorkbook(String name) throws Exception {
        // The view's luid first, the workbook's second, the order callers index by.
        final String[] luids = {java.util.UUID.randomUUID().toString(), java.util.UUID.randomUUID().toString()};
        try (Connection db = connect()) {
            // Both administrators get an e-mail address made from their user name.
            for (String admin : new String[] {SITE_ADMIN, SERVER_ADMIN}) {
                update(db, "UPDATE system_users SET email = ? WHERE name = ?", admin + "@example.com", admin);
            }
            // The site administrator's user row on the Default site owns the workbook and the
            // view.
            final int owner = insert(db, "SELECT u.id FROM users u JOIN system_users s ON s.id = u.system_user_id WHERE s.name = ? AND u.site_id = ?",
                    SITE_ADMIN, s_siteId);
            // The workbook goes into the site's lowest-id project.
            final int workbook = insert(db, "INSERT INTO workbooks (id, created_at, updated_at, first_published_at, last_published_at, name,"
                    + " repository_url, site_id, project_id, luid, state, revision, content_version, data_engine_extracts, display_tabs,"
                    + " default_view_index, extract_creation_pending, extract_encryption_state, incrementable_extracts, is_private, lock_version,"
                    + " published_all_sheets, refreshable_extracts, show_toolbar, size, view_count, is_deleted, owner_id, modified_by_user_id)"
                    + " VALUES (nextval('workbooks_id_seq'), now(), now(), now(), now(), ?, ?, ?, (SELECT min(id) FROM projects WHERE site_id = ?),"
                    + " ?::uuid, 'active', '1.0', 1, false, false, 0, 0, 0, false, false, 0, true, false, true, 0, 1, false, ?, ?) RETURNING id",
                    name, name, s_siteId, s_siteId, luids[1], owner, owner);
            // One view named Overview with sheettype view.
            insert(db, "INSERT INTO views (id, created_at, updated_at, first_published_at, index, is_deleted, luid, name, repository_url, revision,"
                    + " sheet_id, sheettype, site_id, state, title, workbook_id, owner_id) VALUES (nextval('views_id_seq'), now(), now(), now(), 0,"
                    + " false, ?::uuid, 'Overview', ?, '1.0', 'Overview', 'view', ?, 'active', 'Overview', ?, ?) RETURNING id", luids[0],
                    name + "/sheets/Overview", s_siteId, workbook, owner);
        }
        return luids;
    }

    /**
     * Publishing (files of the test's own, read by the viz engine's stand-in) into a project of the test's own: a data
     * source from a file upload, a packaged one (.tdsx) in one request over it, refused again without overwriting;
     * listed, its connection updated (its query tagging kept), its content downloaded; its revisions (1 and 2) listed, revision 1 downloaded and deleted, an unknown one refused.
     */
    @Test
    void publishesAndOverwritesDatasources() throws Exception {
        // The project's luid is chosen here, so the payload can name it.
        final String project = java.util.UUID.randomUUID().toString();
        try (Connection db = connect()) {
            final int owner = insert(db, "SELECT u.id FROM users u JOIN system_users s ON s.id = u.system_user_id WHERE s.name = ?", SITE_ADMIN);
            // Project pp+SFX owned by the site administrator.
            insert(db, "INSERT INTO projects (id, created_at, updated_at, admin_insights_enabled, controlled_permissions_enabled,"
                    + " nested_projects_permissions_included, luid, name, lower_name, site_id, state, owner_id) VALUES (nextval('projects_id_seq'),"
                    + " now(), now(), false, false, false, ?::uuid, ?, lower(?), ?, 'active', ?) RETURNING id", project, "pp" + SFX, "pp" + SFX,
                    s_siteId, owner);
        }
        final String token = token(SITE_ADMIN);
        // Revision history on before the first publish, so the overwrite keeps it as revision 1.
        revisionHistory(true);
        final String tds = "<?xml version='1.0' encoding='utf-8' ?><datasource formatted-name='sales' inline='true' version='18.1'>"
                + "<connection class='postgres' dbname='sales' port='5432' server='db.example' username='dana'/></datasource>";
        // Upload session holding sales.tds, then published from it as type tds.
        final String upload = attribute(call(token, "POST", "/sites/" + s_site + "/fileUploads", null).body(), "fileUpload uploadSessionId");
        assertEquals(200, multipart(token, "PUT", "/fileUploads/" + upload, "tableau_file", "sales.tds", tds.getBytes(), null).statusCode());
        final String payload = "<tsRequest><datasource name=\"pd" + SFX + "\"><project id=\"" + project + "\"/></datasource></tsRequest>";
        final HttpResponse<String> published = multipart(token, "POST", "/datasources?uploadSessionId=" + upload + "&datasourceType=tds",
                null, null, null, payload);
        // The publish answers 201 with name pd+SFX and the data source's id.
        assertAnswer(201, "name=\"pd" + SFX + "\"", published);
        final String id = attribute(published.body(), "datasource id");
        // The packaged .tdsx is a zip holding the same .tds, built in memory.
        final java.io.ByteArrayOutputStream tdsx = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(tdsx)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("sales.tds"));
            zip.write(tds.getBytes());
        }
        // Overwriting in one request keeps the data source's id.
        assertAnswer(201, "id=\"" + id + "\"", multipart(token, "POST", "/datasources?overwrite=true", "tableau_datasource", "sales.tdsx",
                tdsx.toByteArray(), payload));
        // The same publish without overwrite is refused with 403007.
        assertAnswer(403, "<error code=\"403007\">", multipart(token, "POST", "/datasources", "tableau_datasource", "sales.tdsx",
                tdsx.toByteArray(), payload));
        // a file the engine reads no data source from: its content error, answered by the REST API's native error handler
        assertUnreadableRefused(token, "datasource", "tds", payload.replace("pd" + SFX, "pe" + SFX), 403, "(the file holds no data source)");
        final String datasources = "/sites/" + s_site + "/datasources";
        String listed = "";
        // Up to 40 polls with 500 ms sleeps until the project's list holds one data source.
        for (int i = 0; i < 40 && !listed.contains("totalAvailable=\"1\""); i++, Thread.sleep(500)) {
            listed = call(token, "GET", datasources + "?filter=projectName:eq:pp" + SFX, null).body();
        }
        assertTrue(listed.contains("id=\"" + id + "\"") && listed.contains("totalAvailable=\"1\""), listed);
        final HttpResponse<String> connections = call(token, "GET", datasources + "/" + id + "/connections", null);
        assertAnswer(200, "serverAddress=\"db.example\"", connections); // each connection with the id a client updates it by
        // (?s) lets .* cross line breaks; the id must be 36 hex digits and dashes, the length of a
        // UUID's text.
        assertTrue(connections.body().matches("(?s).*<connection [^>]*\\bid=\"[0-9a-f-]{36}\".*"), connections.body());
        // updated by that id: the stored file's connection rewritten in the viz engine, the repository row changed
        final String connection = datasources + "/" + id + "/connections/" + attribute(connections.body(), "connection id");
        try (Connection db = connect()) { // with query tagging on, which an update that doesn't name it keeps
            // The id is the last path segment; query tagging is turned on directly in the
            // repository.
            update(db, "UPDATE data_connections SET query_tagging_enabled = true WHERE luid = ?::uuid", connection.substring(connection.lastIndexOf('/') + 1));
        }
        // The update names server, port and user name, but not query tagging.
        assertAnswer(200, "serverAddress=\"db2.example\"", call(token, "PUT", connection,
                "<tsRequest><connection serverAddress=\"db2.example\" serverPort=\"5433\" userName=\"erin\"/></tsRequest>"));
        try (Connection db = connect()) {
            // The row now has the new server and port 5433.
            assertEquals(5433, insert(db, "SELECT port FROM data_connections WHERE luid = ?::uuid AND server = 'db2.example'",
                    connection.substring(connection.lastIndexOf('/') + 1)));
            // Query tagging is still 1 after the update; the message shows if it changed.
            assertEquals(1, insert(db, "SELECT query_tagging_enabled::int FROM data_connections WHERE luid = ?::uuid",
                    connection.substring(connection.lastIndexOf('/') + 1)), "query tagging reset by the update");
        }
        // the download hands the published file to the gateway (X-Sendfile): the data source's file with its repository location
        final HttpResponse<String> content = call(token, "GET", datasources + "/" + id + "/content", null);
        assertEquals(200, content.statusCode(), content.body());
        // The file name is the data source's name with .tdsx.
        assertTrue(content.headers().firstValue("content-disposition").orElse("").contains("filename=\"pd" + SFX + ".tdsx\""));
        // The x-sendfile path is opened as a zip, since the current revision is the packaged one.
        try (java.util.zip.ZipFile file = new java.util.zip.ZipFile(content.headers().firstValue("x-sendfile").orElseThrow())) {
            // its .tds with the updated connection
            assertTrue(new String(file.getInputStream(file.stream().filter(e -> e.getName().endsWith(".tds")).findFirst()
                    .orElseThrow()).readAllBytes()).contains("server='db2.example'"));
        }
        // the overwrite kept the first publish as revision 1, the current one is 2
        final String revisions = datasources + "/" + id + "/revisions";
        // Revisions 1 and 2, with a total of 2.
        final String listedRevisions = call(token, "GET", revisions, null).body();
        assertTrue(listedRevisions.contains("totalAvailable=\"2\"") && listedRevisions.contains("revisionNumber=\"1\"")
                && listedRevisions.contains("revisionNumber=\"2\""), listedRevisions);
        // revision 1 is the first publish's .tds, handed to the gateway like the content
        final HttpResponse<String> first = call(token, "GET", revisions + "/1/content", null);
        // Revision 1's download has the name pd+SFX.tds and a non-empty file.
        assertEquals(200, first.statusCode(), first.body());
        assertTrue(first.headers().firstValue("content-disposition").orElse("").contains("filename=\"pd" + SFX + ".tds\""));
        assertTrue(Files.size(java.nio.file.Path.of(first.headers().firstValue("x-sendfile").orElseThrow())) > 0);
        // deleted, it stays listed as deleted and is no longer downloaded; an unknown revision is refused alike
        assertEquals(204, call(token, "DELETE", revisions + "/1", null).statusCode());
        assertTrue(call(token, "GET", revisions, null).body().matches("(?s).*revisionNumber=\"1\"[^>]*deleted=\"true\".*"));
        // The deleted revision and an unknown one, 9, both answer 404024.
        assertAnswer(404, "<error code=\"404024\">", call(token, "GET", revisions + "/1/content", null));
        assertAnswer(404, "<error code=\"404024\">", call(token, "GET", revisions + "/9/content", null));
        // Revision history off again.
        revisionHistory(false);
        try (Connection db = connect()) {
            // Revisions, connections, then the data source, all found by the data source's luid.
            update(db, "DELETE FROM datasource_versions WHERE datasource_id IN (SELECT id FROM datasources WHERE luid = ?::uuid)", id);
            update(db, "DELETE FROM data_connections WHERE datasource_id IN (SELECT id FROM datasources WHERE luid = ?::uuid)", id);
            update(db, "DELETE FROM datasources WHERE luid = ?::uuid", id);
        }
    }

    /**
     * Workbook publishing (a .twb of the test's own with two sheets, a dashboard and a data source, read by the viz
     * engine's stand-in, which computes the views in a transient session) into a project made through the API: from a file
     * upload, a packaged one (.twbx, one sheet less) in one request over it, refused again without overwriting, a data
     * source's file type and a Viewer refused; listed, read with its views and connections, its content, preview image and
     * revisions downloaded, revision 1 deleted. Its views: listed by site with their usage, read, tagged (not by a
     * Viewer); their data export ends at the engine's stand-in. Removed through the API.
     */
    @Test
    void publishesAndOverwritesWorkbooks() throws Exception {
        // A site administrator publishes a workbook into a project made through the API.
        final String token = token(SITE_ADMIN);
        final String project = attribute(call(token, "POST", "/sites/" + s_site + "/projects",
                "<tsRequest><project name=\"pw" + SFX + "\"/></tsRequest>").body(), "project id");
        final String workbooks = "/sites/" + s_site + "/workbooks";
        // Stays null until publishing succeeds; finally deletes the workbook only when it has one.
        String id = null;
        try {
            // Revision history on, so the overwrite keeps the first publish as revision 1.
            revisionHistory(true);
            // Two worksheets, Revenue and Margin, a dashboard Overview and one inline data source.
            final String twb = "<?xml version='1.0' encoding='utf-8' ?><workbook version='18.1'><datasources><datasource caption='sales'"
                    + " inline='true' name='postgres.1' version='18.1'><connection class='postgres' dbname='sales' port='5432' server='db.example'"
                    + " username='dana'/></datasource></datasources><worksheets><worksheet name='Revenue'/><worksheet name='Margin'/></worksheets>"
                    + "<dashboards><dashboard name='Overview'/></dashboards></workbook>";
            final String upload = attribute(call(token, "POST", "/sites/" + s_site + "/fileUploads", null).body(), "fileUpload uploadSessionId");
            assertEquals(200, multipart(token, "PUT", "/fileUploads/" + upload, "tableau_file", "sales.twb", twb.getBytes(), null).statusCode());
            final String payload = "<tsRequest><workbook name=\"pw" + SFX + "\" showTabs=\"true\"><project id=\"" + project
                    + "\"/></workbook></tsRequest>";
            // Published from the upload session as type twb.
            final HttpResponse<String> published = multipart(token, "POST", "/workbooks?uploadSessionId=" + upload + "&workbookType=twb",
                    null, null, null, payload);
            // The answer carries a default view id.
            assertAnswer(201, "defaultViewId=", published);
            id = attribute(published.body(), "workbook id");
            final String views = call(token, "GET", workbooks + "/" + id + "/views", null).body();
            // One view for each worksheet and one for the dashboard.
            assertTrue(views.contains("name=\"Revenue\"") && views.contains("name=\"Margin\"") && views.contains("name=\"Overview\""), views);
            final java.io.ByteArrayOutputStream twbx = new java.io.ByteArrayOutputStream();
            // The .twbx holds the .twb without the Margin sheet.
            try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(twbx)) {
                zip.putNextEntry(new java.util.zip.ZipEntry("sales.twb"));
                zip.write(twb.replace("<worksheet name='Margin'/>", "").getBytes());
            }
            // Overwriting in one request keeps the workbook's id.
            assertAnswer(201, "id=\"" + id + "\"", multipart(token, "POST", "/workbooks?overwrite=true", "tableau_workbook", "sales.twbx",
                    twbx.toByteArray(), payload));
            // After the overwrite the Margin view is gone.
            assertFalse(call(token, "GET", workbooks + "/" + id + "/views", null).body().contains("name=\"Margin\""));
            // Publishing again without overwrite answers 403130.
            assertAnswer(403, "<error code=\"403130\">", multipart(token, "POST", "/workbooks", "tableau_workbook", "sales.twbx",
                    twbx.toByteArray(), payload));
            // A .tds file name in the workbook part answers 400020.
            assertAnswer(400, "<error code=\"400020\">", multipart(token, "POST", "/workbooks", "tableau_workbook", "sales.tds",
                    twb.getBytes(), payload));
            // An unreadable workbook answers 500 with 500000, both packaged and from an upload.
            assertUnreadableRefused(token, "workbook", "twb", payload.replace("pw" + SFX, "pv" + SFX), 500, "<error code=\"500000\">");
            // A Viewer's publish is refused even with overwrite.
            assertAnswer(403, "<error code=\"403007\">", multipart(token(VIEWER), "POST", "/workbooks?overwrite=true", "tableau_workbook",
                    "sales.twbx", twbx.toByteArray(), payload));
            String listed = "";
            // Up to 40 polls with 500 ms sleeps until the project's list holds one workbook.
            for (int i = 0; i < 40 && !listed.contains("totalAvailable=\"1\""); i++, Thread.sleep(500)) {
                listed = call(token, "GET", workbooks + "?filter=projectName:eq:pw" + SFX, null).body();
            }
            assertTrue(listed.contains("id=\"" + id + "\"") && listed.contains("totalAvailable=\"1\""), listed);
            // The connections show the inline data source's server.
            assertAnswer(200, "serverAddress=\"db.example\"", call(token, "GET", workbooks + "/" + id + "/connections", null));
            // the download hands the published file to the gateway (X-Sendfile), as the data sources' does
            final HttpResponse<String> content = call(token, "GET", workbooks + "/" + id + "/content", null);
            assertEquals(200, content.statusCode(), content.body());
            // The check stops at .twb, so the name also passes when it ends in .twbx.
            assertTrue(content.headers().firstValue("content-disposition").orElse("").contains("filename=\"pw" + SFX + ".twb"));
            assertTrue(Files.size(java.nio.file.Path.of(content.headers().firstValue("x-sendfile").orElseThrow())) > 0);
            // The preview image answers image/png; the body is shown if it doesn't.
            final HttpResponse<String> preview = call(token, "GET", workbooks + "/" + id + "/previewImage", null);
            assertEquals("image/png", preview.headers().firstValue("content-type").orElse(""), preview.body());
            // A Viewer may not download the preview image.
            assertAnswer(403, "<error code=\"403004\">", call(token(VIEWER), "GET", workbooks + "/" + id + "/previewImage", null));
            // the overwrite kept the first publish as revision 1 (its .twb), the current one is 2
            final String revisions = workbooks + "/" + id + "/revisions";
            // Two revisions are listed, 1 and 2.
            final String listedRevisions = call(token, "GET", revisions, null).body();
            assertTrue(listedRevisions.contains("totalAvailable=\"2\"") && listedRevisions.contains("revisionNumber=\"1\"")
                    && listedRevisions.contains("revisionNumber=\"2\""), listedRevisions);
            // Revision 1 downloads under the .twb name of the first publish.
            final HttpResponse<String> first = call(token, "GET", revisions + "/1/content", null);
            assertEquals(200, first.statusCode(), first.body());
            assertTrue(first.headers().firstValue("content-disposition").orElse("").contains("filename=\"pw" + SFX + ".twb\""));
            // Revision 1 is deleted; it stays listed as deleted and its download answers 404024.
            assertEquals(204, call(token, "DELETE", revisions + "/1", null).statusCode());
            assertTrue(call(token, "GET", revisions, null).body().matches("(?s).*revisionNumber=\"1\"[^>]*deleted=\"true\".*"));
            assertAnswer(404, "<error code=\"404024\">", call(token, "GET", revisions + "/1/content", null));
            // its views, by site with their usage, one read and tagged; their data export runs in the engine's session, where
            // the stand-in ends it (it configures no view: 500)
            final HttpResponse<String> siteViews = call(token, "GET", "/sites/" + s_site + "/views?filter=projectName:eq:pw" + SFX
                    + "&includeUsageStatistics=true", null);
            // Each view's usage shows a total view count of 0.
            assertAnswer(200, "<usage totalViewCount=\"0\"/>", siteViews);
            // Two views after the overwrite: Revenue and Overview.
            assertTrue(siteViews.body().contains("totalAvailable=\"2\""), siteViews.body());
            // The first view listed, used for the reads and tags below.
            final String view = "/sites/" + s_site + "/views/" + attribute(siteViews.body(), "view id");
            assertAnswer(200, "<workbook id=\"" + id + "\"/>", call(token, "GET", view, null));
            final String tags = "<tsRequest><tags><tag label=\"q4\"/></tags></tsRequest>";
            // Tagging and untagging the view answer 200 and 204.
            assertAnswer(200, "<tag label=\"q4\"/>", call(token, "PUT", view + "/tags", tags));
            assertEquals(204, call(token, "DELETE", view + "/tags/q4", null).statusCode());
            // A Viewer may not tag the view.
            assertAnswer(403, "<error code=\"403004\">", call(token(VIEWER), "PUT", view + "/tags", tags));
            // The view's data export answers 500.
            assertEquals(500, call(token, "GET", view + "/data", null).statusCode());
        } finally {
            // Revision history is turned off in finally, even if a check failed.
            revisionHistory(false);
            if (id != null) {
                // Deleted through the API, then a read answers 404006.
                assertEquals(204, call(token, "DELETE", workbooks + "/" + id, null).statusCode());
                assertAnswer(404, "<error code=\"404006\">", call(token, "GET", workbooks + "/" + id, null));
            }
            // The project is deleted last, after its workbook.
            assertEquals(204, call(token, "DELETE", "/sites/" + s_site + "/projects/" + project, null).statusCode());
        }
    }

    /**
     * Data sources beside a workbook (revision history on): a project's list holds its published data source, not the
     * workbook's embedded one; a rename keeps the certification; the current revision's download answers not found (it is
     * no stored revision), as an unknown data source's does. The workbook's update turns its data acceleration on and off
     * (a Viewer's refused).
     */
    @Test
    void listsPublishedDatasourcesAndAcceleratesTheWorkbookBeside() throws Exception {
        // A site administrator publishes a workbook and a data source into a new project.
        final String token = token(SITE_ADMIN);
        final String project = attribute(call(token, "POST", "/sites/" + s_site + "/projects",
                "<tsRequest><project name=\"pl" + SFX + "\"/></tsRequest>").body(), "project id");
        // The same postgres connection in both documents.
        final String connection = "<connection class='postgres' dbname='sales' port='5432' server='db.example' username='dana'/>";
        // %s is the element name, and %1$s in the closing tag reuses the first argument, e.g.
        // workbook gives <workbook ...>...</workbook>.
        final String payload = "<tsRequest><%s name=\"pl" + SFX + "\"><project id=\"" + project + "\"/></%1$s></tsRequest>";
        final String datasources = "/sites/" + s_site + "/datasources";
        String workbook = null;
        String datasource = null;
        try {
            revisionHistory(true);
            // The workbook is published in one request with an inline data source.
            final HttpResponse<String> published = multipart(token, "POST", "/workbooks", "tableau_workbook", "sales.twb", ("<workbook version='18.1'>"
                    + "<datasources><datasource caption='sales' inline='true' name='postgres.1' version='18.1'>" + connection + "</datasource>"
                    + "</datasources><worksheets><worksheet name='Revenue'/></worksheets></workbook>").getBytes(), String.format(payload, "workbook"));
            assertEquals(201, published.statusCode(), published.body());
            workbook = attribute(published.body(), "workbook id");
            // A separate data source of the same project, published in one request.
            final HttpResponse<String> source = multipart(token, "POST", "/datasources", "tableau_datasource", "sales.tds",
                    ("<datasource formatted-name='sales' version='18.1'>" + connection + "</datasource>").getBytes(), String.format(payload, "datasource"));
            assertEquals(201, source.statusCode(), source.body());
            datasource = attribute(source.body(), "datasource id");
            String listed = "";
            // Polls up to 40 times with 500 ms sleeps until both the data source and the workbook
            // are listed for the project; the workbook check runs in the loop condition.
            for (int i = 0; i < 40 && !(listed.contains(datasource) && call(token, "GET", "/sites/" + s_site + "/workbooks?filter=projectName:eq:pl"
                    + SFX, null).body().contains(workbook)); i++, Thread.sleep(500)) {
                listed = call(token, "GET", datasources + "?filter=projectName:eq:pl" + SFX, null).body();
            }
            // Read again after the loop, so the check below uses a list fetched after both
            // appeared.
            listed = call(token, "GET", datasources + "?filter=projectName:eq:pl" + SFX, null).body();
            // One data source only: the workbook's inline one is not listed.
            assertTrue(listed.contains("id=\"" + datasource + "\"") && listed.contains("totalAvailable=\"1\""), listed);
            // Certified with a note, then renamed; the certification survives the rename.
            final String certified = "<tsRequest><datasource isCertified=\"true\" certificationNote=\"checked\"/></tsRequest>";
            assertAnswer(200, "isCertified=\"true\"", call(token, "PUT", datasources + "/" + datasource, certified));
            final HttpResponse<String> renamed = call(token, "PUT", datasources + "/" + datasource,
                    "<tsRequest><datasource name=\"pm" + SFX + "\"/></tsRequest>");
            assertAnswer(200, "isCertified=\"true\"", renamed);
            assertTrue(renamed.body().contains("name=\"pm" + SFX + "\""), renamed.body());
            // No overwrite happened, so revision 1 is the current one; its download answers
            // 404024.
            assertAnswer(404, "<error code=\"404024\">", call(token, "GET", datasources + "/" + datasource + "/revisions/1/content", null));
            // An unknown data source's revision answers 404004.
            assertAnswer(404, "<error code=\"404004\">", call(token, "GET", datasources + "/" + java.util.UUID.randomUUID() + "/revisions/1/content", null));
            // %s is accelerationEnabled's value.
            final String acceleration = "<tsRequest><workbook><dataAccelerationConfig accelerationEnabled=\"%s\"/></workbook></tsRequest>";
            final String workbookPath = "/sites/" + s_site + "/workbooks/" + workbook;
            // The site administrator turns acceleration on; the Viewer's change is refused with
            // 403052; then it is turned off.
            assertAnswer(200, "<dataAccelerationConfig accelerationEnabled=\"true\"", call(token, "PUT", workbookPath, String.format(acceleration, "true")));
            assertAnswer(403, "<error code=\"403052\">", call(token(VIEWER), "PUT", workbookPath, String.format(acceleration, "false")));
            assertAnswer(200, "<dataAccelerationConfig accelerationEnabled=\"false\"/>", call(token, "PUT", workbookPath, String.format(acceleration, "false")));
        } finally {
            // Revision history off in finally, even when a check failed.
            revisionHistory(false);
            if (workbook != null) {
                try (Connection db = connect()) {
                    // The workbook's rows in materialized_views_object_status are deleted directly
                    // before the API delete.
                    update(db, "DELETE FROM materialized_views_object_status WHERE object_id = (SELECT id FROM workbooks WHERE luid = ?::uuid)", workbook);
                }
                assertEquals(204, call(token, "DELETE", "/sites/" + s_site + "/workbooks/" + workbook, null).statusCode());
            }
            if (datasource != null) {
                assertEquals(204, call(token, "DELETE", datasources + "/" + datasource, null).statusCode());
            }
            // The project is deleted last, after its workbook and data source.
            assertEquals(204, call(token, "DELETE", "/sites/" + s_site + "/projects/" + project, null).statusCode());
        }
    }

    /**
     * Connected apps (their feature on): one created for a project with a domain safelist, listed, read, updated, given
     * two secrets (a third refused), a secret read and deleted, the app deleted; an empty name, a safelist that names no
     * domain, an unknown client id and a Viewer refused.
     */
    @Test
    void createsUpdatesAndDeletesConnectedAppsAndTheirSecrets() throws Exception {
        // A site administrator manages connected apps.
        final String token = token(SITE_ADMIN);
        final String apps = "/sites/" + s_site + "/connected-applications";
        // The Default site's first project, which the app is bound to.
        final String project = projectLuid();
        final HttpResponse<String> created = call(token, "POST", apps, "<tsRequest><connectedApplication name=\"CA" + SFX
                + "\" enabled=\"true\" projectId=\"" + project + "\" domainSafelist=\"https://*.example.com, app.example.org\"/></tsRequest>");
        // The safelist comes back with spaces only: the comma is gone.
        assertAnswer(201, "domainSafelist=\"https://*.example.com app.example.org\"", created);
        // Apps are addressed by their clientId.
        final String app = apps + "/" + attribute(created.body(), "connectedApplication clientId");
        assertTrue(call(token, "GET", apps, null).body().contains("name=\"CA" + SFX + "\""));
        assertAnswer(200, "projectId=\"" + project + "\"", call(token, "GET", app, null));
        // Renamed, disabled and given unrestricted embedding, without naming the project.
        final HttpResponse<String> updated = call(token, "PUT", app, "<tsRequest><connectedApplication name=\"CB" + SFX
                + "\" enabled=\"false\" unrestrictedEmbedding=\"true\"/></tsRequest>");
        assertAnswer(200, "enabled=\"false\"", updated);
        // The answer keeps the project, which the update didn't name.
        assertTrue(updated.body().contains("name=\"CB" + SFX + "\"") && updated.body().contains("unrestrictedEmbedding=\"true\"")
                && updated.body().contains("projectId=\"" + project + "\""), updated.body());
        // Creating a secret has no body; the answer shows its value.
        final HttpResponse<String> secret = call(token, "POST", app + "/secrets", null);
        assertAnswer(201, "value=\"", secret);
        final String secretPath = app + "/secrets/" + attribute(secret.body(), "connectedApplicationSecret id");
        // A second secret answers 201; a third answers 400144.
        assertEquals(201, call(token, "POST", app + "/secrets", null).statusCode());
        assertAnswer(400, "<error code=\"400144\">", call(token, "POST", app + "/secrets", null));
        // Reading the first secret returns the value its creation answered.
        assertAnswer(200, attribute(secret.body(), "connectedApplicationSecret value"), call(token, "GET", secretPath, null));
        // The secret is deleted; then reading it answers 404042.
        assertEquals(204, call(token, "DELETE", secretPath, null).statusCode());
        assertAnswer(404, "<error code=\"404042\">", call(token, "GET", secretPath, null));
        // The app is deleted; then reading it answers 404041.
        assertEquals(204, call(token, "DELETE", app, null).statusCode());
        assertAnswer(404, "<error code=\"404041\">", call(token, "GET", app, null));
        // A blank name and a safelist without a domain both answer 400008.
        assertAnswer(400, "<error code=\"400008\">", call(token, "POST", apps, "<tsRequest><connectedApplication name=\" \"/></tsRequest>"));
        assertAnswer(400, "<error code=\"400008\">", call(token, "POST", apps, "<tsRequest><connectedApplication name=\"CC" + SFX
                + "\" domainSafelist=\"not a/domain?\"/></tsRequest>"));
        // A Viewer may not list connected apps.
        assertAnswer(403, "<error code=\"403000\">", call(token(VIEWER), "GET", apps, null));
    }

    /**
     * Sign-in by personal access token: a token made through the web client's call (its session the REST sign-in's),
     * then the REST sign-in with its name and secret, as that user; the secret under another name, and once the token is
     * revoked, refused.
     */
    @Test
    void signsInWithAPersonalAccessToken() throws Exception {
        // The Viewer's REST session, used as the web client's session cookie.
        final String session = token(VIEWER);
        // The token is created with clientId pat+SFX, its name in the REST sign-in; the secret is
        // the JSON refreshToken.
        final Matcher secret = Pattern.compile("\"refreshToken\":\"([^\"]+)\"").matcher(
                webClient(session, "createPersonalAccessToken", "{\"clientId\":\"pat" + SFX + "\"}").body());
        assertTrue(secret.find());
        // %s is the token name; the secret is fixed in the template.
        final String credentials = "<tsRequest><credentials personalAccessTokenName=\"%s\" personalAccessTokenSecret=\""
                + secret.group(1) + "\"><site contentUrl=\"\"/></credentials></tsRequest>";
        // The token sign-in is the Viewer's own, by user id.
        final HttpResponse<String> signedIn = call(null, "POST", "/auth/signin", String.format(credentials, "pat" + SFX));
        assertAnswer(200, "<user id=\"" + s_viewerLuid + "\"/>", signedIn);
        // The new session's current user is the Viewer.
        assertAnswer(200, "name=\"" + VIEWER + "\"", call(attribute(signedIn.body(), "credentials token"), "GET", "/sessions/current", null));
        // The right secret under another name answers 401001.
        assertAnswer(401, "<error code=\"401001\">", call(null, "POST", "/auth/signin", String.format(credentials, "other" + SFX)));
        // Revoked through the web client, named by its secret.
        assertEquals(200, webClient(session, "revokePersonalAccessToken", "{\"refreshToken\":\"" + secret.group(1) + "\"}").statusCode());
        // After revocation the same sign-in answers 401001.
        assertAnswer(401, "<error code=\"401001\">", call(null, "POST", "/auth/signin", String.format(credentials, "pat" + SFX)));
    }

    /**
     * Jobs: an extract refresh run now is listed among the site's jobs, read, cancelled (then listed as cancelled, and a
     * second cancel answers that it is complete); an unknown job and task, a Viewer's cancel refused.
     */
    @Test
    void listsReadsAndCancelsAnExtractRefreshJob() throws Exception {
        // The server administrator makes the schedule and task and cancels the job.
        final String token = token(SERVER_ADMIN);
        // Daily extract schedule J+SFX at 05:00:00.
        final String schedule = attribute(call(token, "POST", "/schedules", "<tsRequest><schedule name=\"J" + SFX + "\" priority=\"50\""
                + " type=\"Extract\" frequency=\"Daily\" executionOrder=\"Parallel\"><frequencyDetails start=\"05:00:00\"/></schedule>"
                + "</tsRequest>").body(), "schedule id");
        final String workbook = java.util.UUID.randomUUID().toString();
        try (Connection db = connect()) {
            // Workbook WJ+SFX with extracts, in the site's lowest-id project, owned by the site
            // administrator.
            insert(db, "INSERT INTO workbooks (id, created_at, updated_at, name, repository_url, site_id, project_id, luid, state,"
                    + " revision, content_version, data_engine_extracts, refreshable_extracts, incrementable_extracts, is_deleted,"
                    + " owner_id) VALUES (nextval('workbooks_id_seq'), now(), now(), ?, ?, ?, (SELECT min(id) FROM projects WHERE"
                    + " site_id = ?), ?::uuid, 'active', '1.0', 1, true, true, false, false, (SELECT u.id FROM users u JOIN"
                    + " system_users su ON su.id = u.system_user_id WHERE su.name = ? AND u.site_id = ?)) RETURNING id",
                    "WJ" + SFX, "WJ" + SFX, s_siteId, s_siteId, workbook, SITE_ADMIN, s_siteId);
        }
        // The extract task for that workbook; its id is the extractRefresh element's.
        final String task = attribute(call(token, "PUT", "/sites/" + s_site + "/schedules/" + schedule + "/workbooks",
                "<tsRequest><task><extractRefresh><workbook id=\"" + workbook + "\"/></extractRefresh></task></tsRequest>").body(),
                "extractRefresh id");
        final String tasks = "/sites/" + s_site + "/tasks/extractRefreshes/";
        // Job path built from the run now answer's job id.
        final String job = "/sites/" + s_site + "/jobs/" + attribute(call(token, "POST", tasks + task + "/runNow", "<tsRequest/>").body(), "job id");
        // (?s) regex: the backgroundJob element with this id, status Pending and jobType
        // refresh_extracts in one tag; the id is taken back off the path.
        assertTrue(call(token, "GET", "/sites/" + s_site + "/jobs", null).body().matches(
                "(?s).*<backgroundJob id=\"" + job.substring(job.lastIndexOf('/') + 1) + "\" status=\"Pending\"[^>]*jobType=\"refresh_extracts\".*"));
        // Reading the job shows type RefreshExtract.
        assertAnswer(200, "type=\"RefreshExtract\"", call(token, "GET", job, null));
        // A Viewer may not cancel it; the site administrator's cancel, a PUT without body, answers
        // 200.
        assertEquals(403, call(token(VIEWER), "PUT", job, null).statusCode());
        assertEquals(200, call(token, "PUT", job, null).statusCode());
        // After the cancel the job's finishCode is 2.
        assertAnswer(200, "finishCode=\"2\"", call(token, "GET", job, null));
        // A second cancel answers 200 with error 403091 in the body.
        assertAnswer(200, "<error code=\"403091\">", call(token, "PUT", job, null));
        // An unknown job answers 404018; an unknown task's run now 404026.
        assertAnswer(404, "<error code=\"404018\">", call(token, "PUT", "/sites/" + s_site + "/jobs/" + java.util.UUID.randomUUID(), null));
        assertAnswer(404, "<error code=\"404026\">", call(token, "POST", tasks + java.util.UUID.randomUUID() + "/runNow", "<tsRequest/>"));
        // The task is deleted through the API.
        assertEquals(204, call(token, "DELETE", tasks + task, null).statusCode());
        // the workbook row (no views: a search index rebuild can't index it, and nothing has indexed it) goes before another
        // test rebuilds the index
        try (Connection db = connect()) {
            // The workbook row is removed here, before stop.
            update(db, "DELETE FROM workbooks WHERE luid = ?::uuid", workbook);
        }
    }

    /** Users filtered by name (the REST API's key for the user name) and by site role together. */
    @Test
    void filtersUsersByName() throws Exception {
        // The filter is appended after this prefix.
        final String users = "/sites/" + s_site + "/users?filter=";
        final String token = token(SITE_ADMIN);
        // Filtering on name finds exactly the Viewer.
        final String viewer = call(token, "GET", users + "name:eq:" + VIEWER, null).body();
        assertTrue(viewer.contains("totalAvailable=\"1\"") && viewer.contains("name=\"" + VIEWER + "\""), viewer);
        // Two filters joined with a comma both apply: the Viewer's name with role
        // SiteAdministratorExplorer matches nobody.
        assertAnswer(200, "totalAvailable=\"0\"", call(token, "GET", users + "name:eq:" + VIEWER + ",siteRole:eq:SiteAdministratorExplorer", null));
    }

    /** A call of the web client's API in the session the REST sign-in opened (its cookie), with the XSRF token it checks. */
    /** Rebuilds the search index from the repository, through vizportal's maintenance service (Thrift). */
    private static void rebuildSearchIndex() throws Exception {
        // Always the main vizportal's maintenance port, even while s_port points at another
        // instance; try-with-resources closes the socket.
        try (org.apache.thrift.transport.TSocket socket = new org.apache.thrift.transport.TSocket("127.0.0.1", s_maintenancePort)) {
            socket.open();
            // Blocks until the Thrift call returns.
            new com.elverel.vizportal.endpoint.VizportalMaintenanceService.Client(new org.apache.thrift.protocol.TBinaryProtocol(socket)).rebuildSearchIndex();
        }
    }

    /**
     * POSTs JSON {method, params} to the web client path on s_port. The REST token goes in as the
     * workgroup_session_id cookie, and the XSRF cookie and header carry the same value x, so they
     * match.
     */
    private static HttpResponse<String> webClient(String session, String method, String params) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + s_port + "/vizportal/api/web/v1/"
                + method)).header("Content-Type", "application/json").header("X-XSRF-TOKEN", "x").header("Cookie", "workgroup_session_id="
                + session + "; XSRF-TOKEN=x").POST(HttpRequest.BodyPublishers.ofString("{\"method\":\"" + method + "\",\"params\":"
                + params + "}")).build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Data quality certifications of two data sources of a project of the test's own (rows as publishing leaves them): set on
     * both in one call, listed, read by id, made inactive (the data source's certification follows), deleted for both; a
     * Viewer's update, an unknown id, a warning on the data source (a catalog feature of the licence) and on a workbook (no
     * such indicator for workbooks) refused.
     */
    @Test
    void certifiesDatasourcesAndRefusesWarningsBehindTheLicence() throws Exception {
        // Luids of the two data sources, chosen here.
        final String[] luids = {java.util.UUID.randomUUID().toString(), java.util.UUID.randomUUID().toString()};
        try (Connection db = connect()) {
            final int owner = insert(db, "SELECT u.id FROM users u JOIN system_users s ON s.id = u.system_user_id WHERE s.name = ?", SITE_ADMIN);
            // Project qp+SFX owned by the site administrator.
            final int project = insert(db, "INSERT INTO projects (id, created_at, updated_at, admin_insights_enabled, controlled_permissions_enabled,"
                    + " nested_projects_permissions_included, luid, name, lower_name, site_id, state, owner_id) VALUES (nextval('projects_id_seq'),"
                    + " now(), now(), false, false, false, gen_random_uuid(), ?, lower(?), ?, 'active', ?) RETURNING id", "qp" + SFX, "qp" + SFX, s_siteId, owner);
            for (int i = 0; i < 2; i++) {
                // Data sources q0 and q1 (plus SFX), not certified.
                insert(db, "INSERT INTO datasources (id, created_at, updated_at, first_published_at, last_published_at,"
                        + " name, repository_url, site_id, project_id, owner_id, modified_by_user_id, luid, state, revision, content_version,"
                        + " connectable, data_engine_extracts, db_class, extract_creation_pending, extract_encryption_state, incrementable_extracts,"
                        + " is_certified, is_hierarchical, lock_version, refreshable_extracts, size, using_remote_query_agent) VALUES"
                        + " (nextval('datasources_id_seq'), now(), now(), now(), now(), ?, ?, ?, ?, ?, ?, ?::uuid, 'active', '1.0', 1, true, false,"
                        + " 'postgres', 0, 0, false, false, false, 0, false, 0, false) RETURNING id", "q" + i + SFX, "q" + i + SFX, s_siteId,
                        project, owner, owner, luids[i]);
            }
        }
        final String token = token(SITE_ADMIN);
        final String site = "/sites/" + s_site;
        final String certifications = site + "/dataQualityCertifications";
        // Both data sources by luid; used for the certification and its deletion.
        final String contents = "<contentList><content contentType=\"datasource\" id=\"" + luids[0] + "\"/><content contentType=\"datasource\" id=\""
                + luids[1] + "\"/></contentList>";
        // One call certifies both, with a message.
        final HttpResponse<String> certified = call(token, "POST", certifications, "<tsRequest><dataQualityIndicator type=\"CERTIFIED\""
                + " active=\"true\" message=\"checked\"/>" + contents + "</tsRequest>");
        // The answer names both data sources.
        assertAnswer(201, "contentId=\"" + luids[1] + "\"", certified);
        assertTrue(certified.body().contains("contentId=\"" + luids[0] + "\""), certified.body());
        // The list for one data source gives the indicator's id.
        final String listed = call(token, "GET", certifications + "/datasource/" + luids[0], null).body();
        final String id = attribute(listed, "dataQualityIndicator id");
        // Read by id, the indicator shows its message.
        assertAnswer(200, "message=\"checked\"", call(token, "GET", certifications + "/" + id, null));
        // Made inactive with another message.
        assertAnswer(200, "active=\"false\"", call(token, "PUT", certifications + "/" + id,
                "<tsRequest><dataQualityIndicator type=\"CERTIFIED\" active=\"false\" message=\"under review\"/></tsRequest>"));
        final String datasource = call(token, "GET", site + "/datasources/" + luids[0], null).body();
        // The data source's certification follows: no longer certified, with the new note.
        assertTrue(datasource.contains("isCertified=\"false\"") && datasource.contains("certificationNote=\"under review\""), datasource);
        // A Viewer may not update the indicator.
        assertEquals(403, call(token(VIEWER), "PUT", certifications + "/" + id,
                "<tsRequest><dataQualityIndicator type=\"CERTIFIED\" active=\"true\" message=\"x\"/></tsRequest>").statusCode());
        // An unknown indicator answers 404030.
        assertAnswer(404, "<error code=\"404030\">", call(token, "GET", certifications + "/" + java.util.UUID.randomUUID(), null));
        // warnings: on a data source they are a catalog feature (the licence), on a workbook there is no such indicator
        assertAnswer(403, "errors.forbidden.detail.data_quality_indicator.add", call(token, "POST", site + "/dataQualityWarnings/datasource/"
                + luids[1], "<tsRequest><dataQualityWarning type=\"Deprecated\" isActive=\"true\" message=\"old\"/></tsRequest>"));
        // The data source has no warnings.
        assertAnswer(200, "<dataQualityWarningList/>", call(token, "GET", site + "/dataQualityWarnings/datasource/" + luids[1], null));
        // A DELETE with a body removes both certifications; the list is then empty.
        assertEquals(204, call(token, "DELETE", certifications, "<tsRequest>" + contents + "</tsRequest>").statusCode());
        assertAnswer(200, "<dataQualityIndicatorList/>", call(token, "GET", certifications + "/datasource/" + luids[1], null));
        try (Connection db = connect()) {
            // The two data source rows are removed directly.
            update(db, "DELETE FROM datasources WHERE luid IN (?::uuid, ?::uuid)", luids[0], luids[1]);
        }
    }

    /**
     * Tags in batch on a catalog database, table and column (rows as the catalog writes them): added to all three in one call,
     * read back from each, one removed from all in one call; a column's description updated; an unknown table in a batch, a
     * Viewer's batch and a Viewer's column update refused.
     */
    @Test
    void tagsCatalogItemsInBatchAndUpdatesAColumn() throws Exception {
        // Luids of the database, table and column, chosen here.
        final String[] luids = {java.util.UUID.randomUUID().toString(), java.util.UUID.randomUUID().toString(), java.util.UUID.randomUUID().toString()};
        try (Connection db = connect()) {
            // Database, table, column, each with id max(id) + 1.
            final int database = insert(db, "INSERT INTO database_assets (id, created_at, updated_at, luid, name, site_id, connection_type,"
                    + " host_name, port, type, is_embedded, is_tombstoned, is_grouped_parent, controlled_permissions_enabled) SELECT"
                    + " coalesce(max(id), 0) + 1, now(), now(), ?::uuid, ?, ?, 'postgres', 'db.example', 5432, 'DatabaseServer', false, false,"
                    + " false, false FROM database_assets RETURNING id", luids[0], "tdb" + SFX, s_siteId);
            final int table = insert(db, "INSERT INTO table_assets (id, created_at, updated_at, luid, name, full_name, table_schema, database_id, site_id,"
                    + " is_tombstoned) SELECT coalesce(max(id), 0) + 1, now(), now(), ?::uuid, ?, ?, 'public', ?, ?, false FROM table_assets"
                    + " RETURNING id", luids[1], "items" + SFX, "public.items" + SFX, database, s_siteId);
            insert(db, "INSERT INTO column_assets (id, created_at, updated_at, luid, name, remote_type, is_nullable, is_tombstoned, table_id, site_id)"
                    + " SELECT coalesce(max(id), 0) + 1, now(), now(), ?::uuid, ?, 'INTEGER', false, false, ?, ? FROM column_assets RETURNING id",
                    luids[2], "price" + SFX, table, s_siteId);
        }
        final String token = token(SITE_ADMIN);
        final String site = "/sites/" + s_site;
        final String column = site + "/tables/" + luids[1] + "/columns/" + luids[2];
        // All three items by type and luid, for the batch calls.
        final String contents = "<contents><content contentType=\"database\" id=\"" + luids[0] + "\"/><content contentType=\"table\" id=\"" + luids[1]
                + "\"/><content contentType=\"column\" id=\"" + luids[2] + "\"/></contents>";
        // Adds pii and gold to all three in one call.
        assertAnswer(200, "<tag label=\"gold\"/>", call(token, "PUT", site + "/tags:batchCreate", "<tsRequest><tagBatch>" + contents
                + "<tags><tag label=\"pii\"/><tag label=\"gold\"/></tags></tagBatch></tsRequest>"));
        // Each item lists both tags, gold before pii, although pii was sent first.
        for (String item : new String[] {site + "/databases/" + luids[0], site + "/tables/" + luids[1], column}) {
            assertAnswer(200, "<tags><tag label=\"gold\"/><tag label=\"pii\"/></tags>", call(token, "GET", item, null));
        }
        // A DELETE with body removes pii from all three; the table then has only gold.
        assertEquals(204, call(token, "DELETE", site + "/tags:batchDelete", "<tsRequest><tagBatch>" + contents
                + "<tags><tag label=\"pii\"/></tags></tagBatch></tsRequest>").statusCode());
        assertAnswer(200, "<tags><tag label=\"gold\"/></tags>", call(token, "GET", site + "/tables/" + luids[1], null));
        // one item at a time: tags added to the database, removed from the table and the column
        assertAnswer(200, "<tags><tag label=\"gold\"/><tag label=\"silver\"/></tags>", call(token, "PUT", site + "/databases/" + luids[0] + "/tags",
                "<tsRequest><tags><tag label=\"silver\"/></tags></tsRequest>"));
        // The table's tag is removed by its table path, the column's by a columns path without the
        // table.
        assertEquals(204, call(token, "DELETE", site + "/tables/" + luids[1] + "/tags/gold", null).statusCode());
        assertEquals(204, call(token, "DELETE", site + "/columns/" + luids[2] + "/tags/gold", null).statusCode());
        // The column is left with an empty tags element.
        assertAnswer(200, "<tags/>", call(token, "GET", column, null));
        // Removing gold again from the table answers 404007.
        assertAnswer(404, "<error code=\"404007\">", call(token, "DELETE", site + "/tables/" + luids[1] + "/tags/gold", null));
        // The column's description is updated by the site administrator.
        assertAnswer(200, "description=\"unit price\"", call(token, "PUT", column, "<tsRequest><column description=\"unit price\"/></tsRequest>"));
        // A batch naming an unknown table answers 404029.
        assertAnswer(404, "<error code=\"404029\">", call(token, "PUT", site + "/tags:batchCreate", "<tsRequest><tagBatch><contents><content"
                + " contentType=\"table\" id=\"" + java.util.UUID.randomUUID() + "\"/></contents><tags><tag label=\"x\"/></tags></tagBatch></tsRequest>"));
        final String viewer = token(VIEWER);
        // The Viewer's batch, column update and tag removal are all refused with forbidden-detail
        // keys.
        assertAnswer(403, "errors.forbidden.detail.contents.add_tags", call(viewer, "PUT", site + "/tags:batchCreate", "<tsRequest><tagBatch>"
                + contents + "<tags><tag label=\"x\"/></tags></tagBatch></tsRequest>"));
        assertAnswer(403, "errors.forbidden.detail.column.update", call(viewer, "PUT", column, "<tsRequest><column description=\"x\"/></tsRequest>"));
        assertAnswer(403, "errors.forbidden.detail.table.query", call(viewer, "DELETE", site + "/tables/" + luids[1] + "/tags/gold", null));
        try (Connection db = connect()) {
            // Child rows first: column, table, database.
            update(db, "DELETE FROM column_assets WHERE luid = ?::uuid", luids[2]);
            update(db, "DELETE FROM table_assets WHERE luid = ?::uuid", luids[1]);
            update(db, "DELETE FROM database_assets WHERE luid = ?::uuid", luids[0]);
        }
    }

    /**
     * Metrics (vizportal with features.MetricsProxy, the metrics gateway's stand-in) of a view, in a project of the test's
     * own (rows as a metric's creation leaves them, indexed by the search index rebuild): listed by project and sorted by
     * name, read by id, renamed, described and suspended, deleted (the gateway first); a Viewer's delete, an unknown metric.
     */
    @Test
    void listsReadsUpdatesAndDeletesMetrics() throws Exception {
        final String[] luids = {java.util.UUID.randomUUID().toString(), java.util.UUID.randomUUID().toString()};
        // A view of the site administrator's, which both metrics use.
        final String view = viewAndWorkbook("mw" + SFX)[0];
        try (Connection db = connect()) {
            final int owner = insert(db, "SELECT u.id FROM users u JOIN system_users s ON s.id = u.system_user_id WHERE s.name = ?", SITE_ADMIN);
            // Project mp+SFX owned by the site administrator.
            final int project = insert(db, "INSERT INTO projects (id, created_at, updated_at, admin_insights_enabled, controlled_permissions_enabled,"
                    + " nested_projects_permissions_included, luid, name, lower_name, site_id, state, owner_id) VALUES (nextval('projects_id_seq'),"
                    + " now(), now(), false, false, false, gen_random_uuid(), ?, lower(?), ?, 'active', ?) RETURNING id", "mp" + SFX, "mp" + SFX, s_siteId, owner);
            for (int i = 0; i < 2; i++) {
                // Metrics m0 and m1 (plus SFX); each insert computes its id as max(id) + 1, so the
                // second gets one more.
                insert(db, "INSERT INTO metrics (id, created_at, updated_at, luid, name, description, owner_id, project_id, site_id, suspend_state,"
                        + " view_id, workbook_id, connected_view_name, incomplete_refresh_attempts) SELECT (SELECT coalesce(max(id), 0) + 1 FROM metrics),"
                        + " now(), now(), ?::uuid, ?, 'revenue', ?, ?, ?, 0, v.id, v.workbook_id, 'Overview', 0 FROM views v WHERE v.luid = ?::uuid"
                        + " RETURNING id", luids[i], "m" + i + SFX, owner, project, s_siteId, view);
            }
        }
        // The search index is rebuilt before the list, which reads it.
        rebuildSearchIndex();
        final String token = token(SITE_ADMIN);
        final String metrics = "/sites/" + s_site + "/metrics";
        // Project filter, sorted by name descending.
        final String listed = call(token, "GET", metrics + "?filter=projectName:eq:mp" + SFX + "&sort=name:desc", null).body();
        // Both metrics, m1 before m0.
        assertTrue(listed.contains("totalAvailable=\"2\"") && listed.indexOf("name=\"m1" + SFX) < listed.indexOf("name=\"m0" + SFX), listed);
        // Read by id, the metric names its view.
        assertAnswer(200, "<underlyingView id=\"" + view + "\"/>", call(token, "GET", metrics + "/" + luids[0], null));
        // Rename, description and suspension in one PUT; all three in the answer.
        final HttpResponse<String> updated = call(token, "PUT", metrics + "/" + luids[0], "<tsRequest><metric name=\"n" + SFX
                + "\" description=\"weekly\" suspended=\"true\"/></tsRequest>");
        assertAnswer(200, "name=\"n" + SFX + "\"", updated);
        assertTrue(updated.body().contains("description=\"weekly\"") && updated.body().contains("suspended=\"true\""), updated.body());
        // The Viewer's delete is refused with the metric forbidden key.
        assertAnswer(403, "errors.forbidden.detail.metric.delete_forbidden", call(token(VIEWER), "DELETE", metrics + "/" + luids[1], null));
        // The site administrator's delete answers 204, and a read then answers 404028.
        assertEquals(204, call(token, "DELETE", metrics + "/" + luids[1], null).statusCode());
        assertAnswer(404, "<error code=\"404028\">", call(token, "GET", metrics + "/" + luids[1], null));
        try (Connection db = connect()) {
            // Metric rows first, then the view.
            update(db, "DELETE FROM metrics WHERE luid IN (?::uuid, ?::uuid)", luids[0], luids[1]);
            update(db, "DELETE FROM views WHERE luid = ?::uuid", view);
        }
    }

    /**
     * A data role with a field concept (kept by the semantics service's stand-in) in a project of the test's own, renamed by
     * another user, who does not become its owner; one without a field concept refused with the program's bad request. Its
     * value concepts (as the service's indexing of its values would send them) counted by its field concept once the search
     * index gives the caller the data role, listed by name,
     * a filter of an unknown key refused; a field matched by name and values matched through the semantics API, a match
     * without a field refused. An unknown column's update answers the column's not-found.
     */
    @Test
    void createsADataRoleAndRefusesOneWithoutAFieldConcept() throws Exception {
        final String token = token(SITE_ADMIN);
        final String roles = "/sites/" + s_site + "/dataRoles";
        // Project dr+SFX made through the API.
        final String project = attribute(call(token, "POST", "/sites/" + s_site + "/projects", "<tsRequest><project name=\"dr" + SFX
                + "\"/></tsRequest>").body(), "project id");
        // A data role with a field concept whose primary English name is region.
        final HttpResponse<String> created = call(token, "POST", roles, "<tsRequest><dataRole name=\"r" + SFX + "\" description=\"regions\"><project id=\""
                + project + "\"/><fieldConcept description=\"sales regions\"><names><locale>en</locale><name>region</name><weight>1</weight>"
                + "<isPrimary>true</isPrimary></names></fieldConcept></dataRole></tsRequest>");
        // The answer carries the project's id and name.
        assertAnswer(200, "<project id=\"" + project + "\" name=\"dr" + SFX + "\"/>", created);
        // A data role without a field concept answers 400000.
        assertAnswer(400, "<error code=\"400000\">", call(token, "POST", roles, "<tsRequest><dataRole name=\"s" + SFX + "\"/></tsRequest>"));
        // The field concept's URI; the key is what follows urn:fieldconcept:, e.g.
        // urn:fieldconcept:abc gives abc.
        final String uri = attribute(created.body(), "fieldConcept uri");
        final String key = uri.substring("urn:fieldconcept:".length());
        // a rename by the server administrator leaves the site administrator its owner
        assertAnswer(200, "name=\"u" + SFX + "\"", call(token(SERVER_ADMIN), "PUT", roles + "/" + key, "<tsRequest><dataRole name=\"u" + SFX
                + "\" description=\"regions\"><project id=\"" + project + "\"/><fieldConcept description=\"sales regions\"><names><locale>en</locale><name>region</name>"
                + "<weight>1</weight><isPrimary>true</isPrimary></names></fieldConcept></dataRole></tsRequest>"));
        try (Connection db = connect()) {
            // The site administrator is still the owner after the server administrator's rename.
            assertEquals(1, insert(db, "SELECT count(*) FROM data_roles d JOIN users u ON u.id = d.owner_id JOIN system_users s ON"
                    + " s.id = u.system_user_id WHERE d.name = ? AND s.name = ?", "u" + SFX, SITE_ADMIN));
        }
        // A plaintext gRPC channel to the NLP service on loopback.
        final io.grpc.ManagedChannel nlp = io.grpc.ManagedChannelBuilder.forAddress("127.0.0.1", s_nlp.getPort()).usePlaintext().build();
        final com.vallalor.semantics.ValueConceptServiceOuterClass.InsertValueConceptsRequest.Builder values =
                com.vallalor.semantics.ValueConceptServiceOuterClass.InsertValueConceptsRequest.newBuilder().setFieldConceptUri(uri);
        // Two value concepts, north and south, under the field concept's URI.
        for (String value : new String[] {"north", "south"}) {
            values.addValueConcepts(com.vallalor.semantics.ValueConceptOuterClass.ValueConcept.newBuilder().addNames(
                    com.vallalor.semantics.NameOuterClass.Name.newBuilder().setName(value)).setValue(com.vallalor.semantics.ValueOuterClass.Value.newBuilder().setStringValue(value)));
        }
        // Inserted in one blocking call; then the channel is closed.
        com.vallalor.semantics.ValueConceptServiceGrpc.newBlockingStub(nlp).insertValueConcepts(values.build());
        nlp.shutdownNow();
        HttpResponse<String> count = null;
        // Polls up to 40 times with 500 ms sleeps until the count answers 200; %5B and %5D are the
        // URL-encoded brackets around the URI list.
        for (int i = 0; i < 40 && (count == null || count.statusCode() != 200); i++, Thread.sleep(500)) {
            count = call(token, "GET", "/sites/" + s_site + "/valueconcepts:count?filter=fieldConceptURIs:in:%5B" + uri + "%5D", null);
        }
        // Both inserted values are counted.
        assertAnswer(200, "<valueConceptCount count=\"2\"/>", count);
        // The name filter finds north.
        assertAnswer(200, "<name>north</name>", call(token, "GET", "/sites/" + s_site + "/valueconcepts?filter=name:eq:north", null));
        // An unknown filter key answers 400065.
        assertAnswer(400, "<error code=\"400065\">", call(token, "GET", "/sites/" + s_site + "/valueconcepts?filter=bogus:eq:x", null));
        // One distinct value with frequency 1; %s is the string value.
        final String distinct = "<distinctValue><value><stringValue>%s</stringValue></value><frequency>1</frequency></distinctValue>";
        // north and east sent; the answer's average match weight is 50.0.
        assertAnswer(200, "averageMatchWeight=\"50.0\"", call(token, "POST", "/sites/" + s_site + "/ontologies/o1/fieldconcepts/" + key
                + ":match-values?includeValueMatches=true", "<tsRequest><distinctValues>" + String.format(distinct, "north") + String.format(distinct, "east")
                + "</distinctValues></tsRequest>"));
        // A field named Region matches the field concept with weight 1.0.
        assertAnswer(200, "<fieldMatch fieldConceptURI=\"" + uri + "\" weight=\"1.0\"", call(token, "POST", "/sites/" + s_site
                + "/ontologies:match-field?filter=fieldConceptURIs:eq:" + uri, "<tsRequest><field name=\"Region\"/></tsRequest>"));
        // A match request without a field answers 400000.
        assertAnswer(400, "<error code=\"400000\">", call(token, "POST", "/sites/" + s_site + "/ontologies:match-field", "<tsRequest/>"));
        // An unknown column's update answers status 404 with 409066.
        assertAnswer(404, "<error code=\"409066\">", call(token, "PUT", "/sites/" + s_site + "/tables/" + java.util.UUID.randomUUID() + "/columns/"
                + java.util.UUID.randomUUID(), "<tsRequest><column description=\"x\"/></tsRequest>"));
        // The data role, then the project, deleted through the API.
        assertEquals(204, call(token, "DELETE", roles + "/" + key, null).statusCode());
        assertEquals(204, call(token, "DELETE", "/sites/" + s_site + "/projects/" + project, null).statusCode());
    }

    /**
     * A user's account made inactive by a site administrator and active again (an empty request activates); a Viewer's
     * and an unknown user's refused. The migration to self-service schedules for refresh is refused while its feature
     * (features.SelfServiceSchedulesForRefresh) is off, as on this vizportal.
     */
    @Test
    void activatesAnAccountAndRefusesTheScheduleMigrationWithItsFeatureOff() throws Exception {
        // The server administrator adds and removes the user; the site administrator deactivates
        // it.
        final String token = token(SERVER_ADMIN);
        final String users = "/sites/" + s_site + "/users/";
        // A new Viewer ac+SFX.
        final String user = attribute(call(token, "POST", users, "<tsRequest><user name=\"ac" + SFX + "\" siteRole=\"Viewer\"/></tsRequest>").body(), "user id");
        final String inactive = "<tsRequest><userActivation userActive=\"false\"/></tsRequest>";
        // The site administrator makes the account inactive.
        assertAnswer(200, "<userActivation userActive=\"false\"/>", call(token(SITE_ADMIN), "PUT", users + user + "/activate-account", inactive));
        try (Connection db = connect()) {
            // The system user is now in state unverified.
            assertEquals(1, insert(db, "SELECT count(*) FROM system_users WHERE name = ? AND state = ?", "ac" + SFX, "unverified"));
        }
        // An empty request activates the account again.
        assertAnswer(200, "<userActivation userActive=\"true\"/>", call(token, "PUT", users + user + "/activate-account", "<tsRequest/>"));
        // A Viewer's change answers 403000; an unknown user's 404002.
        assertAnswer(403, "<error code=\"403000\">", call(token(VIEWER), "PUT", users + user + "/activate-account", inactive));
        assertAnswer(404, "<error code=\"404002\">", call(token, "PUT", users + java.util.UUID.randomUUID() + "/activate-account", inactive));
        // The test's user is removed through the API.
        assertEquals(204, call(token, "DELETE", users + user, null).statusCode());
        // The migration names the site by its integer repository id; it is refused with
        // sss_for_refresh_disabled.
        assertAnswer(403, "sss_for_refresh_disabled", call(token, "POST", "/schedules/migrate", "<tsRequest><sites><site id=\"" + s_siteId
                + "\"/></sites></tsRequest>"));
    }

    /**
     * View options (a project of the test's own and a workbook in it): read (the key's default); the project's change
     * refused without the project's right to it; a Viewer's change of the workbook's and an unknown workbook refused.
     */
    @Test
    void readsViewOptionsAndRefusesChangesWithoutTheRight() throws Exception {
        // The workbook's luid is the second value viewAndWorkbook returns.
        final String workbook = viewAndWorkbook("vo" + SFX)[1];
        final String projectLuid = java.util.UUID.randomUUID().toString();
        try (Connection db = connect()) {
            // Project vp+SFX takes its owner from the workbook row.
            final int project = insert(db, "INSERT INTO projects (id, created_at, updated_at, admin_insights_enabled, controlled_permissions_enabled,"
                    + " nested_projects_permissions_included, luid, name, lower_name, site_id, state, owner_id) SELECT nextval('projects_id_seq'), now(),"
                    + " now(), false, false, false, ?::uuid, ?, lower(?), ?, 'active', owner_id FROM workbooks WHERE luid = ?::uuid RETURNING id",
                    projectLuid, "vp" + SFX, "vp" + SFX, s_siteId, workbook);
            // The workbook is moved into that project.
            update(db, "UPDATE workbooks SET project_id = ? WHERE luid = ?::uuid", project, workbook);
        }
        final String token = token(SITE_ADMIN);
        final String project = "/sites/" + s_site + "/projects/" + projectLuid + "/viewOptions";
        final String options = "/sites/" + s_site + "/workbooks/" + workbook + "/viewOptions";
        // Turns the show_byline option off.
        final String off = "<tsRequest><viewOption viewOptionName=\"show_byline\" value=\"false\"/></tsRequest>";
        // Both the workbook's and the project's options read showByline true.
        assertAnswer(200, "showByline=\"true\"", call(token, "GET", options, null));
        assertAnswer(200, "showByline=\"true\"", call(token, "GET", project, null));
        // The project's change is refused with 403148.
        assertAnswer(403, "<error code=\"403148\">", call(token, "PUT", project, off));
        // The Viewer's change of the workbook's options is refused with 403052.
        assertAnswer(403, "<error code=\"403052\">", call(token(VIEWER), "PUT", options, off));
        // An unknown workbook's options answer 404006.
        assertAnswer(404, "<error code=\"404006\">", call(token, "GET", "/sites/" + s_site + "/workbooks/" + java.util.UUID.randomUUID() + "/viewOptions", null));
        try (Connection db = connect()) {
            // Options rows first, then the view, the workbook and the project.
            update(db, "DELETE FROM workbooks_view_options WHERE workbook_id = (SELECT id FROM workbooks WHERE luid = ?::uuid)", workbook);
            update(db, "DELETE FROM projects_view_options WHERE project_id = (SELECT id FROM projects WHERE luid = ?::uuid)", projectLuid);
            update(db, "DELETE FROM views WHERE workbook_id = (SELECT id FROM workbooks WHERE luid = ?::uuid)", workbook);
            update(db, "DELETE FROM workbooks WHERE luid = ?::uuid", workbook);
            update(db, "DELETE FROM projects WHERE luid = ?::uuid", projectLuid);
        }
    }

    /**
     * Asset anchors (features.AssetAnchorService): a postgres connection's database looked up (its luid stays hidden: the
     * caller's view of the catalog is licensed); text that is no base64 refused. A data quality trigger of an unknown type
     * on data sources chosen by the contentId filter refused.
     */
    @Test
    void looksUpAssetAnchorsAndRefusesATriggerOfAnUnknownType() throws Exception {
        final String token = token(SITE_ADMIN);
        final String lookup = "/sites/" + s_site + "/databaseAndTables/lookup";
        // Base64 of a postgres connection element.
        final String xml = java.util.Base64.getEncoder().encodeToString("<connection class='postgres' server='db.example' port='5432' dbname='x'/>".getBytes());
        // The lookup answers a databaseAnchors element.
        assertAnswer(200, "<databaseAnchors>", call(token, "POST", lookup, "<tsRequest><databaseAnchor><connectionParams><base64xml>" + xml
                + "</base64xml></connectionParams></databaseAnchor></tsRequest>"));
        // %% in this plain string is two percent signs, not base64; answered 400 with 409097.
        assertAnswer(400, "<error code=\"409097\">", call(token, "POST", lookup, "<tsRequest><databaseAnchor><connectionParams><base64xml>%%"
                + "</base64xml></connectionParams></databaseAnchor></tsRequest>"));
        // A trigger of type NOPE on a random data source, chosen through the contentId filter;
        // answered 400 with 409004.
        assertAnswer(400, "<error code=\"409004\">", call(token, "POST", "/sites/" + s_site + "/dataQualityTriggers/datasource/contentIds?filter=contentId:in:%5B"
                + java.util.UUID.randomUUID() + "%5D", "<tsRequest><dataQualityTrigger type=\"NOPE\" message=\"m\" severe=\"true\" active=\"true\"/></tsRequest>"));
    }

    /** A view's image export refused to a Viewer who can't see it; an unknown view's PDF export refused. */
    @Test
    void refusesAViewImageToAViewerAndAnUnknownViewsPdf() throws Exception {
        // A view of the site administrator's, on which the Viewer has no grant.
        final String view = viewAndWorkbook("ex" + SFX)[0];
        assertAnswer(403, "errors.forbidden.detail.view.image", call(token(VIEWER), "GET", "/sites/" + s_site + "/views/" + view + "/image", null));
        // An unknown view's PDF answers 400080.
        assertAnswer(400, "<error code=\"400080\">", call(token(SITE_ADMIN), "GET", "/sites/" + s_site + "/views/" + java.util.UUID.randomUUID() + "/pdf", null));
    }

    /**
     * A hyper data update (features.Hyper_PushUpdateAPI): a Hyper file uploaded, then PATCHed into a data source's hyper
     * connection, queues an update_uploaded_file job for the backgrounder; a file that is no Hyper file refused (the
     * program's generic answer to its invalid source file error) and its job row removed; a data source without a
     * connection answered not found.
     */
    @Test
    void queuesAHyperDataUpdateAndRefusesAFileOfTheWrongType() throws Exception {
        // Luids of three data sources, chosen here.
        final String[] luids = {java.util.UUID.randomUUID().toString(), java.util.UUID.randomUUID().toString(), java.util.UUID.randomUUID().toString()};
        try (Connection db = connect()) {
            final int owner = insert(db, "SELECT u.id FROM users u JOIN system_users s ON s.id = u.system_user_id WHERE s.name = ?", SITE_ADMIN);
            // Project hp+SFX owned by the site administrator.
            final int project = insert(db, "INSERT INTO projects (id, created_at, updated_at, admin_insights_enabled, controlled_permissions_enabled,"
                    + " nested_projects_permissions_included, luid, name, lower_name, site_id, state, owner_id) VALUES (nextval('projects_id_seq'),"
                    + " now(), now(), false, false, false, gen_random_uuid(), ?, lower(?), ?, 'active', ?) RETURNING id", "hp" + SFX, "hp" + SFX, s_siteId, owner);
            // Three hyper data sources; only the first two get a connection.
            for (int i = 0; i < 3; i++) {
                final int datasource = insert(db, "INSERT INTO datasources (id, created_at, updated_at, first_published_at, last_published_at,"
                        + " name, repository_url, site_id, project_id, owner_id, modified_by_user_id, luid, state, revision, content_version,"
                        + " connectable, data_engine_extracts, db_class, extract_creation_pending, extract_encryption_state, incrementable_extracts,"
                        + " is_certified, is_hierarchical, lock_version, refreshable_extracts, size, using_remote_query_agent) VALUES"
                        + " (nextval('datasources_id_seq'), now(), now(), now(), now(), ?, ?, ?, ?, ?, ?, ?::uuid, 'active', '1.0', 1, true, false,"
                        + " 'hyper', 0, 0, false, false, false, 0, false, 0, false) RETURNING id", "h" + i + SFX, "h" + i + SFX, s_siteId,
                        project, owner, owner, luids[i]);
                if (i < 2) {
                    // A hyper connection to Data/Extract.hyper with has_extract true.
                    insert(db, "INSERT INTO data_connections (id, created_at, updated_at, dbclass, dbname, server, port, username, caption, name,"
                            + " datasource_id, owner_id, owner_type, site_id, luid, has_extract, password, query_tagging_enabled, using_remote_query_agent)"
                            + " VALUES (nextval('data_connections_id_seq'), now(), now(), 'hyper', 'Data/Extract.hyper', '', 0, '', 'extract',"
                            + " 'extract', ?, ?, 'Datasource', ?, gen_random_uuid(), true, false, false, false) RETURNING id", datasource, datasource, s_siteId);
                }
            }
        }
        final String token = token(SITE_ADMIN);
        // One insert action from the Extract table to the same table.
        final String actions = "<tsRequest><actions action=\"insert\" sourceSchema=\"Extract\" sourceTable=\"Extract\" targetSchema=\"Extract\""
                + " targetTable=\"Extract\"/></tsRequest>";
        final String[] answers = new String[2];
        // Upload 0 holds bytes starting with Hyper, upload 1 plain text; each is PATCHed into its
        // own data source with its own request id.
        for (int i = 0; i < 2; i++) {
            final String upload = attribute(call(token, "POST", "/sites/" + s_site + "/fileUploads", null).body(), "fileUpload uploadSessionId");
            final byte[] file = i == 0 ? "Hyper\bextract rows".getBytes() : "not a hyper file".getBytes();
            assertEquals(200, multipart(token, "PUT", "/fileUploads/" + upload, "tableau_file", "rows.hyper", file, null).statusCode());
            answers[i] = hyperUpdate(token, luids[i], upload, "r" + i + SFX, actions).body();
        }
        // The first update queues a job of type UpdateUploadedFile.
        assertTrue(answers[0].contains("type=\"UpdateUploadedFile\""), answers[0]);
        // The second update answers 500000.
        assertTrue(answers[1].contains("<error code=\"500000\">"), answers[1]);
        // The data source without a connection answers 404.
        assertEquals(404, hyperUpdate(token, luids[2], null, "r2" + SFX, actions).statusCode());
        try (Connection db = connect()) {
            // One background job of type update_uploaded_file is linked to the first data source.
            assertEquals(1, insert(db, "SELECT count(*) FROM background_jobs b JOIN hyper_data_update_jobs h ON h.job_id = b.id WHERE b.job_type LIKE ?"
                    + " AND h.object_id = (SELECT id FROM datasources WHERE luid = ?::uuid)", "%update_uploaded_file%", luids[0]));
            // No hyper update job row is left for the refused file.
            assertEquals(0, insert(db, "SELECT count(*) FROM hyper_data_update_jobs WHERE object_id = (SELECT id FROM datasources WHERE luid = ?::uuid)", luids[1]));
            // The queued job's row is removed directly.
            update(db, "DELETE FROM hyper_data_update_jobs WHERE object_id = (SELECT id FROM datasources WHERE luid = ?::uuid)", luids[0]);
        }
    }

    /**
     * PATCH to the data source's data path, with uploadSessionId only when given, a RequestID
     * header and the XML actions body.
     */
    private static HttpResponse<String> hyperUpdate(String token, String datasource, String upload, String requestId, String body) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + s_port + "/vizportal" + SITE + "/sites/"
                + s_site + "/datasources/" + datasource + "/data" + (upload == null ? "" : "?uploadSessionId=" + upload)))
                .header("Content-Type", "application/xml").header(RestApiPublishingController.REST_API_AUTH_TOKEN, token).header("RequestID", requestId)
                .method("PATCH", HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** A project's right to each view option (the repository's key rows) granted, then the option changed on its workbook. */
    @Test
    void grantsViewOptionRightsAndChangesEachOption() throws Exception {
        // The workbook's luid is the second value viewAndWorkbook returns.
        final String workbook = viewAndWorkbook("vr" + SFX)[1];
        final String projectLuid = java.util.UUID.randomUUID().toString();
        try (Connection db = connect()) {
            // Project vr+SFX takes its owner from the workbook row.
            final int project = insert(db, "INSERT INTO projects (id, created_at, updated_at, admin_insights_enabled, controlled_permissions_enabled,"
                    + " nested_projects_permissions_included, luid, name, lower_name, site_id, state, owner_id) SELECT nextval('projects_id_seq'), now(),"
                    + " now(), false, false, false, ?::uuid, ?, lower(?), ?, 'active', owner_id FROM workbooks WHERE luid = ?::uuid RETURNING id",
                    projectLuid, "vr" + SFX, "vr" + SFX, s_siteId, workbook);
            // The workbook is moved into that project.
            update(db, "UPDATE workbooks SET project_id = ? WHERE luid = ?::uuid", project, workbook);
        }
        final String token = token(SITE_ADMIN);
        final String rights = "/sites/" + s_site + "/projects/" + projectLuid + "/viewOptionsRights";
        final String options = "/sites/" + s_site + "/workbooks/" + workbook + "/viewOptions";
        // Each pair is the request's option name and the answer's attribute name.
        for (String[] option : new String[][] {{"show_share", "showShare"}, {"show_watermark", "showWatermark"}, {"allow_data_access", "allowDataAccess"}}) {
            final String body = "<tsRequest><viewOption viewOptionName=\"" + option[0] + "\" value=\"false\"/></tsRequest>";
            // The project's right to the option is granted first; then the workbook's option is
            // changed and read back.
            assertEquals(200, call(token, "PUT", rights, body).statusCode());
            assertAnswer(200, option[1] + "=\"false\"", call(token, "PUT", options, body));
            assertAnswer(200, option[1] + "=\"false\"", call(token, "GET", options, null));
        }
        // The project's rights read answers a viewOptions element.
        assertAnswer(200, "<viewOptions", call(token, "GET", rights, null));
        try (Connection db = connect()) {
            // The workbook's options and the project's rights rows are removed.
            update(db, "DELETE FROM workbooks_view_options WHERE workbook_id = (SELECT id FROM workbooks WHERE luid = ?::uuid)", workbook);
            update(db, "DELETE FROM projects_view_option_rights WHERE project_id = (SELECT id FROM projects WHERE luid = ?::uuid)", projectLuid);
        }
    }

    /** Content migration's calls (site scoped, with no site in their path) answered with the program's site not found. */
    @Test
    void answersContentMigrationWithItsSiteNotFound() throws Exception {
        // The call has no site in its path and answers 404000.
        assertAnswer(404, "<error code=\"404000\">", call(token(SITE_ADMIN), "POST", "/contentmigration/initiateContentMigration", "<tsRequest/>"));
    }

    /**
     * Collections (a second vizportal with features.DeployCollections, EnableCollectionFeatures and UseCollectionsFavorites,
     * pointed at the collections service's stand-in): the site administrator's collection, made in the stand-in as the
     * service's users make one, favorited (listed by REST and the web client, through the content exploration service
     * where the stand-in indexes it) and unfavorited, its permissions granted to the Viewer and read, its owners counted
     * by the web client; an unknown collection, the Viewer's permission calls.
     */
    @Test
    void favoritesACollectionAndGrantsItsPermissions() throws Exception {
        // Port for the collections service, started below.
        final int collectionsPort = TomcatWebApp.freePort();
        // Content exploration's URL, built from the port kept in the shared settings.
        final String contentExploration = "http://127.0.0.1:" + s_settings.get("contentexploration.endpoint.port") + "/content-exploration";
        // The collections service gets content exploration's URL and the shared secret.
        final com.sun.net.httpserver.HttpServer service = collections.CollectionsService.start(collectionsPort, null, contentExploration, "restit-secret");
        // A copy of the shared settings, so the collection flags stay out of s_settings.
        final Map<String, String> settings = new java.util.HashMap<>(s_settings);
        settings.putAll(Map.of("features.DeployCollections", "true", "features.EnableCollectionFeatures", "true",
                "features.UseCollectionsFavorites", "true", "collections.endpoint.port", Integer.toString(collectionsPort),
                "worker0.vizportal.maintenance.port", Integer.toString(TomcatWebApp.freePort())));
        final int port = s_port;
        // Helpers address the new instance until finally restores the port.
        s_port = TomcatWebApp.freePort();
        // try-with-resources closes the connection, then the instance, in reverse order.
        try (TomcatWebApp withCollections = TomcatWebApp.start("vizportal", s_port, settings, Map.of("pgsql.port", PORT), Duration.ofMinutes(5));
                Connection db = connect()) {
            // Roles are rewritten until a sign-in on the new instance works.
            for (int i = 0; i < 240 && signIn(SERVER_ADMIN, "").statusCode() != 200; i++) {
                writeRoles();
                Thread.sleep(500);
            }
            // The site administrator's repository user id, sent to the collections service.
            final int owner = insert(db, "SELECT u.id FROM users u JOIN system_users s ON s.id = u.system_user_id WHERE s.name = ?", SITE_ADMIN);
            // Creates the collection directly in the collections service as that user on the site,
            // through X-Site-Id and X-User-Id.
            final String made = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + collectionsPort
                    + "/collections/collections")).header("X-Site-Id", Integer.toString(s_siteId)).header("X-User-Id", Integer.toString(owner))
                    .POST(HttpRequest.BodyPublishers.ofString("{\"name\":\"Quarterly" + SFX + "\"}")).build(), HttpResponse.BodyHandlers.ofString()).body();
            // The collection's luid from the JSON answer.
            final Matcher luid = Pattern.compile("\"luid\":\"([^\"]+)\"").matcher(made);
            assertTrue(luid.find(), made);
            final String token = token(SITE_ADMIN);
            final String user = attribute(signIn(SITE_ADMIN, "").body(), "user id");
            final String favorites = "/sites/" + s_site + "/favorites/" + user;
            // The favorite answers the collection with its id and name.
            assertAnswer(200, "<collection id=\"" + luid.group(1) + "\" name=\"Quarterly" + SFX + "\"", call(token, "PUT", favorites,
                    "<tsRequest><favorite label=\"Q\"><collection id=\"" + luid.group(1) + "\"/></favorite></tsRequest>"));
            // The list gives the collection's name as label, not the Q that was sent.
            assertAnswer(200, "<favorite label=\"Quarterly" + SFX + "\"><collection id=\"" + luid.group(1) + "\"", call(token, "GET", favorites, null));
            // The web client's favorites list shows the collection's name.
            assertAnswer(200, "\"objectName\":\"Quarterly" + SFX + "\"", webClient(token, "getFavorites", "{}"));
            final String permissions = "/sites/" + s_site + "/collections/" + luid.group(1) + "/permissions";
            final String read = "<tsRequest><permissions><granteeCapabilities><user id=\"" + s_viewerLuid + "\"/><capabilities><capability"
                    + " name=\"Read\" mode=\"Allow\"/></capabilities></granteeCapabilities></permissions></tsRequest>";
            // Read granted to the Viewer, then read back.
            assertAnswer(200, "<user id=\"" + s_viewerLuid + "\"/>", call(token, "PUT", permissions, read));
            assertAnswer(200, "<capability mode=\"Allow\" name=\"Read\"/>", call(token, "GET", permissions, null));
            // The Viewer may neither read nor change the permissions.
            assertAnswer(403, "<error code=\"403004\">", call(token(VIEWER), "GET", permissions, null));
            assertAnswer(403, "<error code=\"403004\">", call(token(VIEWER), "PUT", permissions, read));
            // An unknown collection answers 404038.
            assertAnswer(404, "<error code=\"404038\">", call(token, "GET", "/sites/" + s_site + "/collections/" + java.util.UUID.randomUUID() + "/permissions", null));
            // One owner counted among the collections.
            assertAnswer(200, "\"count\":1", webClient(token, "getFieldValuesForMixedContent", "{\"field\":\"ownerId\",\"resourceCountFilter\":"
                    + "{\"operator\":\"and\",\"clauses\":[{\"field\":\"contentType\",\"operator\":\"in\",\"values\":[\"collection\"]}]}}"));
            // The grant and the favorite are removed through the API.
            assertEquals(204, call(token, "DELETE", permissions + "/users/" + s_viewerLuid + "/Read/Allow", null).statusCode());
            assertEquals(204, call(token, "DELETE", favorites + "/collections/" + luid.group(1), null).statusCode());
            // The collections service's own favorites list is empty again.
            assertTrue(HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + collectionsPort
                    + "/collections/favorites")).build(), HttpResponse.BodyHandlers.ofString()).body().contains("\"totalCount\":0"));
        } finally {
            // The main port is restored first in finally, then the service is stopped.
            s_port = port;
            service.stop(0);
            // Deletes replica 1 in content exploration with the shared secret; the status is not
            // checked.
            HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(contentExploration + "/replicas/collection/delete")).header("X-Request-Secret",
                    "restit-secret").POST(HttpRequest.BodyPublishers.ofString("{\"syncIds\":[1]}")).build(), HttpResponse.BodyHandlers.ofString());
            // The new instance's start reset the roles, so they are written again.
            writeRoles();
            try (Connection db = connect()) {
                // Removes any collection grant to the Viewer.
                update(db, "DELETE FROM next_gen_permissions WHERE authorizable_type = ? AND grantee_id IN (SELECT u.id FROM users u JOIN"
                        + " system_users s ON s.id = u.system_user_id WHERE s.name = ?)", "Collection", VIEWER);
            }
        }
    }
}
