/*
 * Integration tests drive the web app's JSON API under /api/web/v1 over real HTTP against a live
 * PostgreSQL repository. start() launches the app in embedded Tomcat beside in-process search,
 * content exploration, NLP, metrics, SMTP and LDAP servers, starts a second app instance for the
 * directory test, and writes three local users with SQL. Each test signs in through the nested
 * WebClient, whose cookie jar carries the session and whose calls echo the XSRF-TOKEN cookie as a
 * header, then checks answer text and repository rows. Everything a run creates carries the
 * per-run PREFIX, so the finally blocks and stop() can delete it by name.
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
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.api.rest.publishing.RestApiPublishingController;
import com.elverel.domain.user.auth.EncryptionService;
import com.elverel.testsupport.LoopbackDirectory;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.spec.RSAPublicKeySpec;
import java.sql.Connection;
import java.time.Duration;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.subethamail.smtp.server.SMTPServer;

/**
 * vizportal's web client API (POST /api/web/v1/&lt;method&gt;) signed in, behind the licence: after vizportal's start
 * (which leaves every site user Unlicensed) the test writes a site administrator (site role 11), a server
 * administrator (admin level 10, site role 11) and a viewer (site role 5) of the Default site with parameterised SQL,
 * and each signs in with the web client's own generatePublicKey and login; its calls send the session cookie and the
 * XSRF token (cookie and X-XSRF-TOKEN header) as the API reads them. One Tomcat start for the class, on the repository
 * and ZooKeeper that .ci/run starts; the rows are removed afterwards.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class VizportalWebClientIT {

    /**
     * Base-36 text of System.nanoTime() gives each run its own short lowercase tag: a nanoTime of
     * 1,000,000 gives "lfls", so PREFIX is "wclfls". Every user, project, group, job and schedule
     * name the tests create starts with it, which lets stop() and the finally blocks remove
     * exactly this run's rows with LIKE PREFIX%. A negative nanoTime only adds a leading minus
     * sign, which LIKE still matches literally.
     */
    private static final String PREFIX = "wc" + Long.toString(System.nanoTime(), 36);
    /**
     * The three usernames are PREFIX plus a role word, so all three fall under the teardown's name
     * LIKE PREFIX% deletes. No cleanup needs to list them one by one.
     */
    private static final String SITE_ADMIN = PREFIX + "site";
    private static final String SERVER_ADMIN = PREFIX + "server";
    private static final String VIEWER = PREFIX + "viewer";
    /**
     * One password serves every account the tests touch: start() hashes it into the three users'
     * rows, encryptedPassword() RSA-encrypts it for each web login, rest() sends it in the REST
     * sign-in, and the in-memory directory is started with it.
     */
    private static final String PASSWORD = "secret123";

    /**
     * The main app instance, set only once its start returns; stop() checks it for null because
     * start() can fail before this assignment.
     */
    private static TomcatWebApp s_vizportal;
    /**
     * Base port for uri(), WebClient.get() and rest(). The directory test swaps in s_adPort for
     * its duration, so any helper called during that test reaches the second instance instead, and
     * restores it in its finally block.
     */
    private static int s_port;
    /**
     * Maintenance port of the main instance; start() assigns it inside the settings map so the
     * field and the setting always hold the same number. The workbooks test opens a Thrift socket
     * to it to rebuild the search index.
     */
    private static int s_maintenancePort;
    /**
     * The main instance's settings, kept so that LoopbackDirectory.settings can derive the
     * directory instance's settings from them.
     */
    private static Map<String, String> s_settings;
    /** The directory group test's vizportal, which authenticates by the in-memory directory, started beside the first. */
    private static java.util.concurrent.Future<TomcatWebApp> s_ad;
    /**
     * In-memory LDAP server holding one group and two users; the directory test edits a user's
     * membership and shuts the server down when it ends.
     */
    private static com.unboundid.ldap.listener.InMemoryDirectoryServer s_directory;
    /**
     * Port of the second, directory-backed instance; the directory test copies it into s_port
     * while it runs.
     */
    private static int s_adPort;
    /**
     * Loopback SMTP server named in the settings; every message it receives goes to MAILS.
     */
    private static SMTPServer s_smtp;
    /**
     * The NLP gRPC server whose port the settings pass as worker0.nlp.port.
     */
    private static io.grpc.Server s_nlp;
    /**
     * The metrics gateway gRPC server, started on port 0; its real port goes into the settings.
     */
    private static io.grpc.Server s_metricsGateway;
    /**
     * Each message the SMTP handler receives is queued as its recipient, a newline, then the raw
     * message decoded as UTF-8. Tests poll it with a timeout and read the recipient from the first
     * line. The queue is shared by all tests and never cleared, so each reader passes over mails
     * that are not its own.
     */
    private static final BlockingQueue<String> MAILS = new LinkedBlockingQueue<>();

    /**
     * Runs once before all tests: helper services start first because their ports go into the
     * settings, then both app instances start (one on a background thread), and only after both
     * have started are the three users written. Each instance's start leaves site users
     * Unlicensed, so rows written earlier would not keep their roles.
     */
    @BeforeAll
    static void start() throws Exception {
        s_port = TomcatWebApp.freePort();
        final int solrPort = TomcatWebApp.freePort();
        // The search server runs inside this JVM on its own port, with a newly created temporary
        // directory as its home.
        solr.StandaloneSolr.main(new String[] {Integer.toString(solrPort), Files.createTempDirectory("solr-home").toString()});
        final int contentExplorationPort = TomcatWebApp.freePort();
        // The content exploration service gets its own port and the repository's port, so it reads
        // the same database the app writes.
        contentexploration.ContentExplorationService.main(new String[] {Integer.toString(contentExplorationPort), PORT});
        // the keystore that VizportalRestIT makes (its master key wraps the asset keys that publishing encrypts keychains with)
        final java.nio.file.Path keystores = java.nio.file.Path.of("target/it-keystores").toAbsolutePath();
        // A keystore is created only when its file is missing, so one left in target/it-keystores
        // by an earlier run is reused as it is. forceBootstrap writes the new keystore with
        // AES-GCM-256 for both algorithm arguments.
        if (!Files.exists(new com.vallalor.crypto.config.KeystoresConfig(keystores).getKeystoreFile())) {
            new com.vallalor.crypto.util.CryptoServiceBootstrap(new com.vallalor.crypto.config.KeystoresConfig(Files.createDirectories(keystores)),
                    com.vallalor.crypto.EncryptionAlgorithm.AES_GCM_256, com.vallalor.crypto.EncryptionAlgorithm.AES_GCM_256).forceBootstrap();
        }
        // Binding to port 0 lets the operating system choose a free port; getPortAllocated()
        // further down reads the one chosen, which works because start() has run by then.
        s_smtp = SMTPServer.port(0).bindAddress(InetAddress.getLoopbackAddress())
                .messageHandler((context, from, to, data) -> MAILS.add(to + "\n" + new String(data, StandardCharsets.UTF_8))).build();
        s_smtp.start();
        final int nlpPort = TomcatWebApp.freePort();
        s_nlp = nlpservice.NlpService.start(nlpPort);
        // Map.of builds an immutable map of at most ten pairs, so the settings begin as a mutable
        // HashMap copy and then grow through putAll and put. This map becomes the main instance's
        // node settings and, through s_settings, the base of the directory instance's.
        final Map<String, String> settings = new HashMap<>(Map.of("worker0.nlp.port", Integer.toString(nlpPort), "svcmonitor.notification.smtp.server", "127.0.0.1",
                "svcmonitor.notification.smtp.port", Integer.toString(s_smtp.getPortAllocated())));
        // The maintenance port is assigned to s_maintenancePort inside the argument list, which
        // keeps the field and the setting equal. Nine pairs here, within Map.of's limit of ten.
        settings.putAll(Map.of("worker0.vizportal.maintenance.port", Integer.toString(s_maintenancePort = TomcatWebApp.freePort()),
                        "worker0.searchserver.port", Integer.toString(solrPort),
                        "contentexploration.endpoint.port", Integer.toString(contentExplorationPort), "features.RefactorProject", "true",
                        "service.keystores.dir", keystores.toString(), "crypto.master.active_key_id", "1",
                        "features.MaestroServerV1", "true", "vizportal.commenting.delete_enabled", "true", "subscriptions.enabled", "true"));
        // Further feature keys set to true, one put per key, after the ten-pair Map.of calls
        // above.
        settings.put("features.NLFeedbackToCurator", "true");
        settings.put("features.SelfServiceSchedules", "true");
        settings.put("features.SelfServiceSchedulesForRefresh", "true");
        settings.put("features.MaestroFlowEditingServerV1", "true");
        settings.put("features.ExternalContent", "true");
        // Started on port 0; getPort() then gives the bound port for the
        // metricsgateway_service.port setting.
        s_metricsGateway = metricsgateway.MetricsGatewayService.start(0);
        settings.putAll(Map.of("features.MetricsProxy", "true", "features.MetricsDataPipeline", "true", "metricsgateway_service.host", "127.0.0.1",
                "metricsgateway_service.port", Integer.toString(s_metricsGateway.getPort())));
        // Published before LoopbackDirectory.settings reads it on the next lines.
        s_settings = settings;
        // The directory gets PREFIX + "Sales" as its group and two PREFIX users; the directory
        // test imports that group and later removes one user's membership.
        s_directory = LoopbackDirectory.start(PASSWORD, PREFIX + "Sales", PREFIX + "ann", PREFIX + "bob");
        final Map<String, String> adSettings = LoopbackDirectory.settings(s_settings, s_directory, PASSWORD);
        // A maintenance port of its own for the second instance, distinct from the
        // s_maintenancePort the main instance gets in settings, so the two instances do not share
        // one.
        adSettings.put("worker0.vizportal.maintenance.port", Integer.toString(TomcatWebApp.freePort()));
        s_adPort = TomcatWebApp.freePort();
        // A single-thread executor lets the directory instance start in the background while this
        // thread starts the main one; shutdown() only refuses new tasks, and the submitted start
        // keeps running.
        final java.util.concurrent.ExecutorService starts = java.util.concurrent.Executors.newSingleThreadExecutor();
        // The future is kept in s_ad so the directory test can get() the running instance and
        // stop() can close it. The same repository port and a ten-minute start limit apply as for
        // the main instance.
        s_ad = starts.submit(() -> TomcatWebApp.start("vizportal", "vizportal-ad", s_adPort, adSettings, Map.of("pgsql.port", PORT), Duration.ofMinutes(10)));
        starts.shutdown();
        // Blocks this thread until the main instance is up or its ten-minute limit passes.
        s_vizportal = TomcatWebApp.start("vizportal", s_port, settings, Map.of("pgsql.port", PORT), Duration.ofMinutes(10));
        // each start leaves the site's users Unlicensed: both ended (two at once, each slower than alone) before the users are written
        starts.awaitTermination(11, java.util.concurrent.TimeUnit.MINUTES);
        try (Connection db = connect()) {
            // RepositoryRows.insert runs a statement and yields an int from its result; this class
            // uses it for plain SELECTs and counts as well as INSERT ... RETURNING. Here it gives
            // the id of the site whose url_namespace matches the bound value.
            final int siteId = insert(db, "SELECT id FROM sites WHERE url_namespace = ?", "");
            // The lowest id among domains of family "local"; the three users belong to it.
            final int domainId = insert(db, "SELECT min(id) FROM domains WHERE family = ?", "local");
            // Built with all six constructor arguments null; only its salt and hash methods are
            // called here.
            final EncryptionService encryption = new EncryptionService(null, null, null, null, null, null);
            // Each row is username, admin_level and site role: the site administrator (0, 11), the
            // server administrator (10, 11) and the viewer (0, 5).
            for (Object[] user : new Object[][] {{SITE_ADMIN, 0, 11}, {SERVER_ADMIN, 10, 11}, {VIEWER, 0, 5}}) {
                // The system user's name and friendly name are both the username.
                final int systemUserId = systemUser(db, (String) user[0], (String) user[0], domainId);
                // A fresh salt per user, and the stored hash is PASSWORD under that salt, so each
                // user's web and REST logins succeed with PASSWORD.
                final String salt = encryption.generateSalt();
                update(db, "UPDATE system_users SET salt = ?, hashed_password = ?, admin_level = ? WHERE id = ?", salt,
                        encryption.calculatePasswordHash(PASSWORD, salt), user[1], systemUserId);
                // each joins the site's All Users group, as the program's user-adding code puts a group's users in group_users
                update(db, "INSERT INTO group_users (id, group_id, site_id, user_id) VALUES (nextval('group_users_id_seq'), ?, ?, ?)",
                        allUsersGroup(db), siteId, siteUser(db, siteId, systemUserId, (Integer) user[2]));
            }
        }
    }

    /**
     * Runs once after all tests: closes what start() started, then deletes this run's rows by
     * PREFIX.
     */
    @AfterAll
    static void stop() throws Exception {
        // Null when start() failed before the main instance was assigned.
        if (s_vizportal != null) {
            s_vizportal.close();
        }
        // Only a start that has finished has an instance to close. isDone leaves out a start still
        // running, where get() would block; isCancelled leaves out a cancelled future; and a
        // failed start's ExecutionException is swallowed because the directory test already
        // reports it.
        if (s_ad != null && s_ad.isDone() && !s_ad.isCancelled()) {
            try {
                s_ad.get().close();
            } catch (java.util.concurrent.ExecutionException e) {
                // the directory group test reported it
            }
        }
        // The helper servers are stopped after the app instances that were configured to reach
        // them.
        s_smtp.stop();
        s_nlp.shutdownNow();
        s_metricsGateway.shutdownNow();
        // Rows that point at a user by id (images, prefs, group memberships) are removed before
        // the users and system_users rows they name. Groups, jobs and projects go by their PREFIX
        // names.
        try (Connection db = connect()) {
            // Subquery for this run's system users, concatenated into several statements; each
            // statement binds PREFIX + "%" to its one placeholder.
            final String users = "(SELECT id FROM system_users WHERE name LIKE ?)";
            update(db, "DELETE FROM user_images WHERE system_user_id IN " + users, PREFIX + "%");
            // user_prefs.user_id holds a system user id, the same key the welcome-screen test
            // joins on.
            update(db, "DELETE FROM user_prefs WHERE user_id IN " + users, PREFIX + "%");
            // group_users reference site users, so the match goes through users to the system
            // users named PREFIX%.
            update(db, "DELETE FROM group_users WHERE user_id IN (SELECT id FROM users WHERE system_user_id IN " + users + ")", PREFIX + "%");
            update(db, "DELETE FROM groups WHERE name LIKE ?", PREFIX + "%");
            // Removes the jobs the background-jobs test inserts, whose titles start with PREFIX.
            update(db, "DELETE FROM background_jobs WHERE title LIKE ?", PREFIX + "%");
            // Projects the tests created through createProject or REST and left in place, such as
            // PREFIX + "Sales" and the nested PREFIX + "l0".."l2".
            update(db, "DELETE FROM projects WHERE name LIKE ?", PREFIX + "%");
            update(db, "DELETE FROM users WHERE system_user_id IN " + users, PREFIX + "%");
            update(db, "DELETE FROM system_users WHERE name LIKE ?", PREFIX + "%");
        }
    }

    /** One browser: its cookies, and the web client's calls with the XSRF header the API checks. */
    private static final class WebClient {
        private final CookieManager m_cookies = new CookieManager();
        /**
         * One HttpClient per WebClient, each with its own cookie handler, so two users signed in
         * by one test never share a session.
         */
        private final HttpClient m_http = HttpClient.newBuilder().cookieHandler(m_cookies).build();

        /**
         * Fails the test unless login answers 200 with the username echoed in JSON, so a test body
         * can rely on a live session from the first call.
         */
        static WebClient signedIn(String user) throws Exception {
            final WebClient client = new WebClient();
            final HttpResponse<String> login = client.login(user);
            // The body is the assertion message, so a refused login shows the server's error text.
            assertEquals(200, login.statusCode(), login.body());
            assertTrue(login.body().contains("\"username\":\"" + user + "\""), login.body());
            return client;
        }

        /**
         * A login takes the username plus the fragment from encryptedPassword(); it goes through
         * call(), which sends an X-XSRF-TOKEN header even before any XSRF cookie exists.
         */
        HttpResponse<String> login(String user) throws Exception {
            return call("login", "{\"username\":\"" + user + "\"," + encryptedPassword() + "}");
        }

        /** The password's parameters as the web client sends them: hex RSA under a key of generatePublicKey, and its id. */
        String encryptedPassword() throws Exception {
            // Each call fetches a new key pair's public half, so every login or user creation uses
            // its own keyId. The regex needs keyId, modulus and exponent adjacent and in that
            // order; \w+ covers hex digits. Group 1 is the id, group 2 the modulus and group 3 the
            // exponent.
            final Matcher key = Pattern.compile("\"keyId\":\"(\\w+)\",\"modulus\":\"(\\w+)\",\"exponent\":\"(\\w+)\"")
                    .matcher(call("generatePublicKey", "{}").body());
            // Without a match the groups below would throw; failing here names the cause instead.
            assertTrue(key.find());
            // PKCS#1 v1.5 padding takes a plaintext of up to the modulus length minus 11 bytes;
            // PASSWORD's 9 UTF-8 bytes fit any usual RSA key size.
            final Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Modulus and exponent arrive as hex and are parsed base 16: an exponent of "10001"
            // becomes 65537.
            rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
                    new RSAPublicKeySpec(new BigInteger(key.group(2), 16), new BigInteger(key.group(3), 16))));
            // The ciphertext goes out as lowercase hex, followed by the keyId it was made with.
            // The result is a JSON fragment without braces, which callers splice into their own
            // params object.
            return "\"encryptedPassword\":\"" + HexFormat.of().formatHex(rsa.doFinal(PASSWORD.getBytes(StandardCharsets.UTF_8)))
                    + "\",\"keyId\":\"" + key.group(1) + "\"";
        }

        /**
         * The first XSRF-TOKEN cookie in the store, or an empty value when no response has set one
         * yet.
         */
        String xsrf() {
            return m_cookies.getCookieStore().getCookies().stream().filter(c -> c.getName().equals("XSRF-TOKEN"))
                    .map(HttpCookie::getValue).findFirst().orElse("");
        }

        /**
         * Wraps params into {"method":...,"params":...}; the method name goes in both the URL path
         * and the body. params is inserted verbatim, so it must already be valid JSON.
         */
        HttpResponse<String> call(String method, String params) throws Exception {
            return send(method, "{\"method\":\"" + method + "\",\"params\":" + params + "}", true);
        }

        /**
         * The body is sent exactly as given, so a test can post malformed JSON or hand-written
         * bodies; withXsrfHeader false leaves the header off for the XSRF test.
         */
        HttpResponse<String> send(String method, String body, boolean withXsrfHeader) throws Exception {
            final HttpRequest.Builder request = HttpRequest.newBuilder(uri("/api/web/v1/" + method))
                    .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body));
            if (withXsrfHeader) {
                request.header("X-XSRF-TOKEN", xsrf());
            }
            // BodyHandlers.ofString decodes the answer with the charset in its Content-Type, UTF-8
            // when none is given.
            return m_http.send(request.build(), HttpResponse.BodyHandlers.ofString());
        }

        /** The web client's upload of a user's image. */
        HttpResponse<String> updateUserImage(String username, byte[] image) throws Exception {
            // The upload's form: the user's domain and name as fields, and the bytes in the
            // updateUserImageInput part under a fixed file name.
            return form("updateUserImage", new String[][] {{"domainName", "local"}, {"username", username}}, "updateUserImageInput", "me.png", image);
        }

        /** A form of the web client's pages (multipart/form-data): the XSRF token, the fields, then the file in the part named. */
        HttpResponse<String> form(String method, String[][] values, String part, String fileName, byte[] file) throws Exception {
            // The boundary comes from PREFIX, so with PREFIX "wclfls" every delimiter line reads
            // "------wclfls".
            final String boundary = "----" + PREFIX;
            // The XSRF token is the first form field, and the same token is sent again as the
            // X-XSRF-TOKEN header below.
            final StringBuilder fields = new StringBuilder("--" + boundary + "\r\nContent-Disposition: form-data; name=\"XSRF-TOKEN\"\r\n\r\n")
                    .append(xsrf()).append("\r\n");
            // Each field becomes its own part: delimiter line, Content-Disposition with the
            // field's name, a blank line, the value and CRLF.
            for (String[] field : values) {
                fields.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(field[0])
                        .append("\"\r\n\r\n").append(field[1]).append("\r\n");
            }
            // The file part's headers end with the blank line; the raw bytes follow directly.
            fields.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"" + part + "\";"
                    + " filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            // Only the text parts are encoded, as UTF-8; the file's bytes are appended unchanged,
            // because decoding and re-encoding them as a String could alter bytes that are not
            // valid UTF-8.
            final byte[] head = fields.toString().getBytes(StandardCharsets.UTF_8);
            // The closing delimiter: CRLF, two dashes, the boundary and two more dashes. For a
            // 10-character boundary it is 18 bytes.
            final byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
            // Exactly head + file + tail bytes: a 300-byte head, 22-byte image and 18-byte tail
            // give 340.
            final byte[] body = new byte[head.length + file.length + tail.length];
            System.arraycopy(head, 0, body, 0, head.length);
            // The file starts at offset head.length and the tail at head.length + file.length, so
            // the three copies fill the array without gaps or overlap.
            System.arraycopy(file, 0, body, head.length, file.length);
            System.arraycopy(tail, 0, body, head.length + file.length, tail.length);
            return m_http.send(HttpRequest.newBuilder(uri("/api/web/v1/" + method))
                    .header("Content-Type", "multipart/form-data; boundary=" + boundary).header("X-XSRF-TOKEN", xsrf())
                    .POST(HttpRequest.BodyPublishers.ofByteArray(body)).build(), HttpResponse.BodyHandlers.ofString());
        }

        /**
         * The path is taken from the server root and must include /vizportal, since an image URL
         * comes back from the API already carrying it. The body is read as bytes so an image
         * compares byte for byte.
         */
        HttpResponse<byte[]> get(String path) throws Exception {
            return m_http.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + s_port + path))
                    .header("X-XSRF-TOKEN", xsrf()).GET().build(), HttpResponse.BodyHandlers.ofByteArray());
        }
    }

    /**
     * Every API URL sits under /vizportal on the current s_port, so it follows the swap in the
     * directory test.
     */
    private static URI uri(String path) {
        return URI.create("http://127.0.0.1:" + s_port + "/vizportal" + path);
    }

    /**
     * Looks for "code":N} in the body, so the code must close its object: "code":1} matches code 1
     * but "code":10} does not. Answers where more members follow the code are checked with
     * contains("\"code\":N,") instead.
     */
    private static void assertError(int code, HttpResponse<String> answer) {
        assertTrue(answer.body().contains("\"code\":" + code + "}"), answer.statusCode() + " " + answer.body());
    }

    /** A batch's answer without errors. */
    private static void assertSucceeded(HttpResponse<String> answer) {
        // Success means status 200 and no "errors" member anywhere in the body; batch answers
        // report per-item failures under that member.
        assertTrue(answer.statusCode() == 200 && !answer.body().contains("\"errors\""), answer.statusCode() + " " + answer.body());
    }

    /**
     * Runs getSessionInfo before and after logout on one cookie jar, then a password reset request
     * from a client with no session.
     */
    @Test
    void signInGivesTheSessionInfoAndLogoutEndsTheSession() throws Exception {
        final WebClient admin = WebClient.signedIn(SITE_ADMIN);
        final HttpResponse<String> info = admin.call("getSessionInfo", "{}");
        // Site role 11 is the site administrator's, as start() wrote it.
        assertTrue(info.body().contains("\"siteRoleId\":11"), info.body());
        assertTrue(info.body().contains("\"role\":\"SiteAdministratorCreator\""), info.body());
        // logout's answer names a redirect target; the jar keeps its cookies, which the next call
        // reuses.
        assertTrue(admin.call("logout", "{}").body().contains("\"redirectUrl\""));
        // The same code a call gets without the XSRF header, so the old cookies no longer count as
        // signed in.
        assertError(80018, admin.call("getSessionInfo", "{}"));
        // password reset is off in the node settings: refused, not a missing setting's exception
        assertError(1, new WebClient().call("generatePasswordResetToken", "{\"username\":\"" + SITE_ADMIN + "\"}"));
    }

    /** A lens row as the NLP service writes it (nothing in this program creates lenses), owned by the site administrator. */
    private static int lens(Connection db, String name) throws Exception {
        // INSERT ... SELECT over users joined to system_users picks the site administrator's site
        // user, so the lens takes that user's site, that user as owner and the lowest project id
        // of the site, with datasource_id 0. RETURNING id makes insert() yield the new lens id.
        return insert(db, "INSERT INTO lenses (luid, site_id, is_default_lens, name, owner_id, project_id, datasource_id, created_at,"
                + " updated_at) SELECT gen_random_uuid(), u.site_id, false, ?, u.id, (SELECT min(id) FROM projects WHERE site_id = u.site_id),"
                + " 0, now(), now() FROM users u JOIN system_users s ON s.id = u.system_user_id WHERE s.name = ? RETURNING id", name, SITE_ADMIN);
    }

    /**
     * Lenses are listed, read, moved, given to another owner and deleted by the site administrator; feedback on a lens
     * is mailed to its owner and, as a copy, to its sender through the mail server on loopback.
     */
    @Test
    void lensesAreListedReadGivenFeedbackAndDeleted() throws Exception {
        // Assigned inside the first try-with-resources and read in the finally block, hence
        // declared final outside it.
        final int id;
        final int viewer;
        try (Connection db = connect()) {
            id = lens(db, PREFIX + "lens");
            // userId opens its own connection while db is still open.
            viewer = userId(VIEWER);
            // Gives both administrators an email address derived from their names, so the feedback
            // mail has an address for the lens owner (site administrator) and for the sender's
            // copy (server administrator).
            update(db, "UPDATE system_users SET email = name || '@example.com' WHERE name IN (?, ?)", SITE_ADMIN, SERVER_ADMIN);
        }
        try {
            final WebClient admin = WebClient.signedIn(SITE_ADMIN);
            // Filters by a name clause and asks for at most five items starting at index 0.
            final String page = admin.call("getLenses", "{\"page\":{\"startIndex\":0,\"maxItems\":5},\"filter\":{\"operator\":\"and\","
                    + "\"clauses\":[{\"field\":\"name\",\"operator\":\"matches\",\"value\":\"" + PREFIX + "lens\"}]}}").body();
            // The comma after 1 keeps a count such as 10 or 12 from matching.
            assertTrue(page.contains("\"totalCount\":1,") && page.contains("\"name\":\"" + PREFIX + "lens\""), page);
            final String lens = admin.call("getLens", "{\"id\":\"" + id + "\"}").body();
            assertTrue(lens.contains("\"name\":\"" + PREFIX + "lens\""), lens);
            // With (?s) the dots cross line breaks, and the greedy .* keeps the last "luid" member
            // in the body; with one lens in the answer that is the lens's own.
            final String lensLuid = lens.replaceAll("(?s).*\"luid\":\"([^\"]+)\".*", "$1");
            // The server administrator sends the feedback, and sendCopyToSender asks for a second
            // mail to the sender, which the loop below waits for.
            assertEquals("{\"result\":{}}", WebClient.signedIn(SERVER_ADMIN).call("sendFeedbackToCuratorEmail",
                    "{\"lensLuid\":\"" + lensLuid + "\",\"message\":\"Add the region.\",\"sendCopyToSender\":true}").body());
            final java.util.Set<String> to = new java.util.HashSet<>();
            String sent;
            // Waits up to a minute per mail until two distinct recipients are seen or a poll times
            // out. Mails from other tests lack "Add the region." and are passed over; a timeout
            // leaves the set short and the assertEquals below fails.
            while (to.size() < 2 && (sent = MAILS.poll(1, TimeUnit.MINUTES)) != null) {
                if (sent.contains("Add the region.")) {
                    // The recipient is the text before the first newline, as the SMTP handler
                    // writes each mail.
                    to.add(sent.substring(0, sent.indexOf('\n')));
                }
            }
            // Both the owner's and the sender's addresses must have received the message.
            assertEquals(java.util.Set.of(SITE_ADMIN + "@example.com", SERVER_ADMIN + "@example.com"), to);
            // The greedy (?s).* keeps the last "id" member, the new project's id. The project
            // stays until stop() deletes PREFIX% projects.
            final String project = admin.call("createProject", "{\"name\":\"" + PREFIX + "lensp\"}").body().replaceAll("(?s).*\"id\":\"(\\d+)\".*", "$1");
            assertSucceeded(admin.call("moveLensesToProject", "{\"projectId\":\"" + project + "\",\"ids\":[\"" + id + "\"]}"));
            // The viewer becomes the owner; the getLens below shows both the move and the new
            // owner.
            assertSucceeded(admin.call("setLensesOwner", "{\"ownerId\":\"" + viewer + "\",\"ids\":[\"" + id + "\"]}"));
            final String moved = admin.call("getLens", "{\"id\":\"" + id + "\"}").body();
            assertTrue(moved.contains("\"projectId\":\"" + project + "\"") && moved.contains("\"ownerId\":\"" + viewer + "\""), moved);
            assertSucceeded(admin.call("deleteLenses", "{\"ids\":[\"" + id + "\"]}"));
            // After deleteLenses the same id reads as error 93.
            assertError(93, admin.call("getLens", "{\"id\":\"" + id + "\"}"));
        } finally {
            // Resets both emails to NULL even when an assertion failed, so later tests find the
            // administrators without an email; the data alert test relies on this for its first
            // refusal. The lens row is deleted too, which removes nothing when deleteLenses
            // already ran.
            try (Connection db = connect()) {
                update(db, "UPDATE system_users SET email = NULL WHERE name IN (?, ?)", SITE_ADMIN, SERVER_ADMIN);
                update(db, "DELETE FROM lenses WHERE id = ?", id);
            }
        }
    }

    /** A Viewer without a permission on a lens may neither read nor delete it. */
    @Test
    void aViewerMayNotReadOrDeleteALens() throws Exception {
        final int id;
        try (Connection db = connect()) {
            // Owned by the site administrator; the viewer holds no permission on it.
            id = lens(db, PREFIX + "vlens");
        }
        try {
            final WebClient viewer = WebClient.signedIn(VIEWER);
            assertError(1, viewer.call("getLens", "{\"id\":\"" + id + "\"}"));
            // deleteLenses reports a result per id, so the code is followed by a comma;
            // assertError's "code":1} pattern would not match here.
            assertTrue(viewer.call("deleteLenses", "{\"ids\":[\"" + id + "\"]}").body().contains("\"code\":1,"));
            // setLensesOwner is refused the same way, as a per-id result with code 1.
            assertTrue(viewer.call("setLensesOwner", "{\"ownerId\":\"1\",\"ids\":[\"" + id + "\"]}").body().contains("\"code\":1,"));
        } finally {
            try (Connection db = connect()) {
                // The lens is removed directly, since the viewer's calls leave it in place.
                update(db, "DELETE FROM lenses WHERE id = ?", id);
            }
        }
    }

    @Test
    void userImagesAreSetByWhoMayChangeTheUserAndServedToTheSite() throws Exception {
        final WebClient admin = WebClient.signedIn(SITE_ADMIN);
        // Any bytes serve as an image here; the server's copy is compared byte for byte below.
        final byte[] image = "an image of the viewer".getBytes(StandardCharsets.UTF_8);
        final HttpResponse<String> set = admin.updateUserImage(VIEWER, image);
        // The answer's imgUrl is an absolute path under /vizportal ending in a numeric id, which
        // get() can fetch as it is.
        final Matcher url = Pattern.compile("\"imgUrl\":\"(/vizportal/api/web/v1/userImages/\\d+)\"").matcher(set.body());
        assertTrue(url.find(), set.body());
        assertArrayEquals(image, admin.get(url.group(1)).body());
        // Integer.MAX_VALUE is an id no image row has, so the image URL answers 404.
        assertEquals(404, admin.get("/vizportal/api/web/v1/userImages/" + Integer.MAX_VALUE).statusCode());

        final WebClient viewer = WebClient.signedIn(VIEWER);
        // The viewer's own session info carries the URL the administrator's upload produced.
        assertTrue(viewer.call("getSessionInfo", "{}").body().contains("\"userImageUrl\":\"" + url.group(1) + "\""));
        // maxItems 1000 is enough to include every user of the site in one page.
        assertTrue(admin.call("getUsers", "{\"page\":{\"startIndex\":0,\"maxItems\":1000}}").body()
                .contains("\"userImageUrl\":\"" + url.group(1) + "\""));
        // A viewer may not change another user's image: error 1.
        assertError(1, viewer.updateUserImage(SITE_ADMIN, image));
        // An empty upload for the viewer's own image fails with code 25 rather than with a
        // permission error.
        assertError(25, viewer.updateUserImage(VIEWER, new byte[0]));
    }

    /**
     * Users imported from a CSV file through the web client's form (the import reads features.ValidateCsvFile, a key the node
     * settings lacked: 500 before): the user made; an unknown auth setting refused.
     */
    @Test
    void siteUsersAreImportedFromACsvFile() throws Exception {
        final WebClient admin = WebClient.signedIn(SITE_ADMIN);
        // A single CSV record ending in a newline: username, password, display name, the site role
        // Viewer and further columns.
        final byte[] csv = (PREFIX + "csv,Passw0rd!1,Csv One,Viewer,None,no,\n").getBytes(StandardCharsets.UTF_8);
        try {
            // The form carries reason and authSetting fields and the CSV in the uploaded_file
            // part; the import runs as an action whose id the answer returns.
            final HttpResponse<String> started = admin.form("importUsersFromCsv", new String[][] {{"reason", "r"}, {"authSetting", "DEFAULT"}},
                    "uploaded_file", "u.csv", csv);
            final Matcher action = Pattern.compile("\"actionId\":\"(\\d+)\"").matcher(started.body());
            // The status and body form the message, so an answer without an actionId shows why.
            assertTrue(started.statusCode() == 200 && action.find(), started.statusCode() + " " + started.body());
            String state = "";
            // Polls getActionInfo up to 60 times; the update clause runs i++ and then
            // Thread.sleep(500), so the wait is about 30 seconds. The loop ends early once the
            // state reads completed, and if it never does the assertion below sees the last
            // answer.
            for (int i = 0; i < 60 && !state.contains("\"state\":\"completed\""); i++, Thread.sleep(500)) {
                state = admin.call("getActionInfo", "{\"actionId\":\"" + action.group(1) + "\"}").body();
            }
            assertTrue(state.contains("\"succeeded\":true"), state);
            try (Connection db = connect()) {
                // Exactly one site user now exists for the CSV's username.
                assertEquals(1, insert(db, "SELECT count(*) FROM users u JOIN system_users s ON s.id = u.system_user_id WHERE s.name = ?", PREFIX + "csv"));
            }
            // The same file with authSetting "Default" instead of "DEFAULT" answers 409, so the
            // setting is matched case-sensitively.
            assertEquals(409, admin.form("importUsersFromCsv", new String[][] {{"reason", "r"}, {"authSetting", "Default"}}, "uploaded_file", "u.csv",
                    csv).statusCode());
        } finally {
            // Runs even when the import failed: memberships and prefs first, then the users and
            // system_users rows they reference.
            try (Connection db = connect()) {
                final String user = "(SELECT u.id FROM users u JOIN system_users s ON s.id = u.system_user_id WHERE s.name = ?)";
                update(db, "DELETE FROM group_users WHERE user_id IN " + user, PREFIX + "csv");
                // user_prefs is keyed by the system user's id, so the match goes through
                // system_users rather than users.
                update(db, "DELETE FROM user_prefs WHERE user_id IN (SELECT id FROM system_users WHERE name = ?)", PREFIX + "csv");
                update(db, "DELETE FROM users WHERE id IN " + user, PREFIX + "csv");
                update(db, "DELETE FROM system_users WHERE name = ?", PREFIX + "csv");
            }
        }
    }

    @Test
    void usersAreListedInPages() throws Exception {
        final WebClient admin = WebClient.signedIn(SITE_ADMIN);
        // One page of up to 1000 users holds all three start() users.
        final HttpResponse<String> all = admin.call("getUsers", "{\"page\":{\"startIndex\":0,\"maxItems\":1000}}");
        for (String user : new String[] {SITE_ADMIN, SERVER_ADMIN, VIEWER}) {
            assertTrue(all.body().contains("\"username\":\"" + user + "\""), all.body());
        }
        final HttpResponse<String> page = admin.call("getUsers", "{\"page\":{\"startIndex\":0,\"maxItems\":1}}");
        // With one item per page and at least three users, more items always remain.
        assertTrue(page.body().contains("\"moreItems\":true"), page.body());
        // Counts occurrences by splitting: n occurrences inside the body give n + 1 pieces. One
        // user gives 2 pieces, so 2 - 1 = 1. No occurrence can sit at the very end, where split
        // would drop an empty piece, because JSON ends with a brace.
        assertEquals(1, page.body().split("\"username\"").length - 1, page.body());
    }

    /** Deleting a site's users is its administrator's: a viewer is refused, each id answers its own result. */
    @Test
    void siteUsersAreDeletedByTheSiteAdministrator() throws Exception {
        final int userId;
        try (Connection db = connect()) {
            // A new viewer-role site user on the looked-up site, its system user in the lowest-id
            // domain of any family; its PREFIX name lets stop() remove the system_users row.
            userId = siteUser(db, insert(db, "SELECT id FROM sites WHERE url_namespace = ?", ""),
                    systemUser(db, PREFIX + "leaving", PREFIX + "leaving", insert(db, "SELECT min(id) FROM domains")), 5);
        }
        final String ids = "{\"ids\":[\"" + userId + "\"]}";
        // The refusal text carries errorCode=1; the viewer's call deletes nothing.
        assertTrue(WebClient.signedIn(VIEWER).call("deleteUsers", ids).body()
                .contains("Only an administrator of the user's site may delete it (errorCode=1)"));
        final HttpResponse<String> deleted = WebClient.signedIn(SITE_ADMIN).call("deleteUsers", ids);
        // The answer lists a result per id, with the deleted user's id first.
        assertTrue(deleted.body().startsWith("{\"result\":{\"results\":[{\"id\":\"" + userId + "\""), deleted.body());
        try (Connection db = connect()) {
            // The site user row is gone from the repository.
            assertEquals(0, insert(db, "SELECT count(*) FROM users WHERE id = ?", userId));
        }
    }

    @Test
    void projectsAndGroupsAreCreatedAndAnEmptyNameRefused() throws Exception {
        final WebClient admin = WebClient.signedIn(SITE_ADMIN);
        // The whole answer is a single string id, checked by regex, e.g. {"result":{"id":"42"}}.
        assertTrue(admin.call("createProject", "{\"name\":\"" + PREFIX + "Sales\"}").body().matches("\\{\"result\":\\{\"id\":\"\\d+\"}}"));
        // An empty project name is refused with 30007.
        assertError(30007, admin.call("createProject", "{\"name\":\"\"}"));
        // Both groups stay until stop() deletes groups named PREFIX%.
        assertTrue(admin.call("createGroup", "{\"name\":\"" + PREFIX + "Analysts\"}").body().contains("\"id\""));
        assertTrue(admin.call("createGroup", "{\"name\":\"" + PREFIX + "Auditors\"}").body().contains("\"id\""));
        // 1000 items per page so both new groups appear among the site's groups.
        final String groups = admin.call("getGroups", "{\"page\":{\"startIndex\":0,\"maxItems\":1000}}").body();
        assertTrue(groups.contains("\"name\":\"" + PREFIX + "Analysts\"") && groups.contains("\"name\":\"" + PREFIX + "Auditors\""), groups);
    }

    @Test
    void contentListsAnswerFromTheRepository() throws Exception {
        final WebClient admin = WebClient.signedIn(SITE_ADMIN);
        // Each list answer must start with a totalCount; a count of 0 passes too, since only the
        // answer's shape is checked.
        for (String method : new String[] {"getWorkbooks", "getDatasources", "getSchedules", "getSubscriptions"}) {
            final HttpResponse<String> list = admin.call(method, "{\"page\":{\"startIndex\":0,\"maxItems\":10}}");
            assertTrue(list.body().startsWith("{\"result\":{\"totalCount\":"), method + ": " + list.body());
        }
        // Workbook id 1 is only a filter value; the answer needs the list shape, not any rows.
        final HttpResponse<String> views = admin.call("getCustomizedViews",
                "{\"filter\":{\"operator\":\"and\",\"clauses\":[{\"field\":\"workbookId\",\"operator\":\"eq\",\"value\":\"1\"}]}}");
        assertTrue(views.body().startsWith("{\"result\":{\"totalCount\":"), views.body());
    }

    /** A site administrator lists the jobs of the site logged in (of the last 24 hours), in pages and sorted. */
    @Test
    void backgroundJobsOfTheSiteAreListedToItsAdministrator() throws Exception {
        final int siteId;
        try (Connection db = connect()) {
            siteId = insert(db, "SELECT id FROM sites WHERE url_namespace = ?", "");
            // Three jobs with finish codes 0, 1 and 0 (finishCode % 2), titled PREFIX0 to PREFIX2
            // so stop() can delete them; their completion time is now, inside the 24-hour window.
            for (int finishCode = 0; finishCode < 3; finishCode++) {
                // RETURNING id lets insert() run the INSERT; the returned id is not kept.
                insert(db, "INSERT INTO background_jobs (id, created_at, updated_at, started_at, completed_at, job_type, job_name,"
                        + " title, args, site_id, priority, progress, finish_code, luid, lock_version, run_now, overflow)"
                        + " VALUES (nextval('background_jobs_id_seq'), now(), now(), now(), now(), ':generate_thumbnails', ?, ?,"
                        + " '--- []', ?, 50, 100, ?, gen_random_uuid(), 0, false, false) RETURNING id",
                        "Generate Thumbnails", PREFIX + finishCode, siteId, finishCode % 2);
            }
        }
        final WebClient admin = WebClient.signedIn(SITE_ADMIN);
        // A filter template whose %d takes the site id.
        final String site = "{\"operator\":\"and\",\"clauses\":[{\"field\":\"siteId\",\"operator\":\"eq\",\"value\":\"%d\"}]}";
        // Two items per page, newest job id first; with at least three jobs on the site more items
        // remain.
        final HttpResponse<String> page = admin.call("getBackgroundJobs", "{\"page\":{\"startIndex\":0,\"maxItems\":2},"
                + "\"order\":[{\"field\":\"jobId\",\"ascending\":false}],\"filter\":" + String.format(site, siteId) + "}");
        assertTrue(page.body().contains("\"moreItems\":true"), page.body());
        final Matcher ids = Pattern.compile("\"jobId\":\"(\\d+)\"").matcher(page.body());
        assertTrue(ids.find());
        // The first id on the page; the next must be lower, which proves the descending order.
        final int first = Integer.parseInt(ids.group(1));
        assertTrue(ids.find() && Integer.parseInt(ids.group(1)) < first, page.body());
        // Which jobs fill the page is not fixed, so either finished status is accepted.
        assertTrue(page.body().contains("\"status\":\"Completed\"") || page.body().contains("\"status\":\"Failed\""), page.body());
        // Without a site filter the call is refused with code 1.
        assertError(1, admin.call("getBackgroundJobs", "{}"));
        // A site id 1000 above the one signed in to is refused the same way.
        assertError(1, admin.call("getBackgroundJobs", "{\"filter\":" + String.format(site, siteId + 1000) + "}"));
    }

    /** What a user may ask for follows the site role and the server administrator's level. */
    @Test
    void siteRolesDecideWhoMayCallAnAdministratorsMethod() throws Exception {
        // A viewer is refused the server settings.
        assertError(1, WebClient.signedIn(VIEWER).call("getServerSettings", "{}"));
        final String sites = "{\"page\":{\"startIndex\":0,\"maxItems\":10}}";
        // A site administrator (admin level 0) may not list sites; the server administrator (level
        // 10) may.
        assertError(1, WebClient.signedIn(SITE_ADMIN).call("getSites", sites));
        assertTrue(WebClient.signedIn(SERVER_ADMIN).call("getSites", sites).body().startsWith("{\"result\":{\"totalCount\":"));
    }

    /**
     * Projects listed through the content exploration service (its stand-in, on the repository): filtered by name,
     * ordered, paged, with their child project counts, their owners as filter values; the Viewer sees only the project
     * granted to them; a favorite project is among the favorites.
     */
    @Test
    void listsProjectsAndFavoritesThroughTheContentExplorationService() throws Exception {
        final WebClient admin = WebClient.signedIn(SITE_ADMIN);
        // Subquery for a site user id by system user name; its one placeholder is bound by each
        // statement that uses it.
        final String users = "(SELECT id FROM users WHERE system_user_id = (SELECT id FROM system_users WHERE name = ?))";
        // the list maps each project's owner: the base rows' Default project has none, so the site administrator owns it here
        try (Connection db = connect()) {
            // Default site projects are matched by special = 1 with no owner; owner_id is set to
            // the site administrator, and the finally block puts NULL back.
            update(db, "UPDATE projects SET owner_id = " + users + " WHERE special = ? AND owner_id IS NULL", SITE_ADMIN, 1);
        }
        try {
            final String[] ids = new String[3];
            // Three projects l0, l1 and l2; on the second pass parentProjectId (a bare JSON
            // number) makes l1 a child of l0, while l2 has no parent.
            for (int i = 0; i < 3; i++) {
                final Matcher id = Pattern.compile("\"id\":\"(\\d+)\"").matcher(admin.call("createProject", "{\"name\":\""
                        + PREFIX + "l" + i + "\"" + (i == 1 ? ",\"parentProjectId\":" + ids[0] : "") + "}").body());
                assertTrue(id.find());
                ids[i] = id.group(1);
            }
            // A name filter taking l0 and l2 and leaving out l1.
            final String mine = "\"filter\":{\"operator\":\"and\",\"clauses\":[{\"field\":\"name\",\"operator\":\"in\",\"values\":[\""
                    + PREFIX + "l0\",\"" + PREFIX + "l2\"]}]}";
            // One item per page sorted by name descending: "...l2" sorts after "...l0", so l2
            // fills the page, with a total of 2 and more items remaining.
            final String page = admin.call("getProjects", "{\"page\":{\"startIndex\":0,\"maxItems\":1}," + mine
                    + ",\"order\":[{\"field\":\"name\",\"ascending\":false}]}").body();
            assertTrue(page.contains("\"totalCount\":2") && page.contains("\"moreItems\":true") && page.contains("\"name\":\"" + PREFIX + "l2\"")
                    && !page.contains(PREFIX + "l0"), page);
            final String both = admin.call("getProjects", "{\"page\":{\"startIndex\":0,\"maxItems\":10}," + mine + "}").body();
            // l0 has one child (l1) and l2 none.
            assertTrue(both.contains("\"childProjectCount\":1") && both.contains("\"childProjectCount\":0"), both);
            // the owners of the projects as filter values, counted by the service's collapse
            final String owners = admin.call("getFieldValues", "{\"field\":\"ownerId\",\"resourceType\":\"project\"}").body();
            // Some flat object must name the site administrator and carry a count.
            assertTrue(!objectWith(owners, "\"name\":\"" + SITE_ADMIN + "\"", "\"count\":").isEmpty(), owners);

            try (Connection db = connect()) {
                // A read-capability permission on l2 for the viewer's site user, on the viewer's
                // site; the subquery bound to VIEWER supplies the site user id.
                update(db, "INSERT INTO next_gen_permissions (id, authorizable_type, authorizable_id, grantee_id, grantee_type,"
                        + " capability_id, permission, site_id) SELECT nextval('next_gen_permissions_id_seq'), 'Project', ?, u.id, 'User',"
                        + " (SELECT id FROM capabilities WHERE name = 'read'), 3, u.site_id FROM users u WHERE u.id = " + users,
                        Integer.parseInt(ids[2]), VIEWER);
            }
            // The viewer's listing with the same l0/l2 filter.
            final String granted = WebClient.signedIn(VIEWER).call("getProjects", "{\"page\":{\"startIndex\":0,\"maxItems\":10},"
                    + mine + "}").body();
            // Only the granted l2 is visible to the viewer.
            assertTrue(granted.contains("\"totalCount\":1,") && granted.contains(PREFIX + "l2"), granted);

            assertEquals(200, admin.call("addFavorite", "{\"objectId\":\"" + ids[0] + "\",\"objectType\":\"project\"}").statusCode());
            String favorites = "";
            // the favorites are read through the search server, which the addition reaches a moment later
            for (int i = 0; i < 30 && !favorites.contains("\"objectName\":\"" + PREFIX + "l0\""); i++) {
                Thread.sleep(1000);
                favorites = admin.call("getFavorites", "{}").body();
            }
            assertTrue(favorites.contains("\"objectName\":\"" + PREFIX + "l0\""), favorites);
        } finally {
            // Removes the grant and the favorite for PREFIX% projects, then gives the Default
            // project back its NULL owner; the projects themselves stay until stop().
            try (Connection db = connect()) {
                final String projects = "(SELECT id FROM projects WHERE name LIKE ?)";
                update(db, "DELETE FROM next_gen_permissions WHERE authorizable_type = 'Project' AND authorizable_id IN " + projects, PREFIX + "%");
                // upper() matches the type however its case was stored.
                update(db, "DELETE FROM favorites WHERE upper(useable_type) = 'PROJECT' AND useable_id IN " + projects, PREFIX + "%");
                // Only rows the site administrator owns are reset, leaving any other owner alone.
                update(db, "UPDATE projects SET owner_id = NULL WHERE special = ? AND owner_id = " + users, 1, SITE_ADMIN);
            }
        }
    }

    /** Remoting: the method named in the JSON, its parameters bound by name and type, and the answers to a mistake. */
    @Test
    void remotingDispatchesByNameAndBindsTheParameters() throws Exception {
        final WebClient admin = WebClient.signedIn(SITE_ADMIN);
        // A method with no handler answers 404 with code 25.
        final HttpResponse<String> unknown = admin.call("noSuchMethod", "{}");
        assertEquals(404, unknown.statusCode());
        assertError(25, unknown);
        // A string where page expects an object fails binding with 400.
        final HttpResponse<String> wrongType = admin.call("getUsers", "{\"page\":\"first\"}");
        assertEquals(400, wrongType.statusCode());
        // The Java literal is the text Cannot read value \"first\": the server's message quotes
        // the value, and those quotes are escaped inside the JSON string.
        assertTrue(wrongType.body().contains("Cannot read value \\\"first\\\""), wrongType.body());
        // Leaving out the required ids parameter answers 400 with a message naming the parameter
        // and the method.
        final HttpResponse<String> missing = admin.call("deleteGroups", "{}");
        assertEquals(400, missing.statusCode());
        assertTrue(missing.body().contains("Expected parameter 'ids' not found for deleteGroups (errorCode=24)"), missing.body());
        // send() posts the text unwrapped, so the server receives broken JSON and answers 400 with
        // code 54.
        final HttpResponse<String> malformed = admin.send("getUsers", "{not json", true);
        assertEquals(400, malformed.statusCode());
        assertError(54, malformed);
    }

    /** The session cookie counts only with the XSRF double submit: without the header the call is not signed in. */
    @Test
    void aCallWithoutTheXsrfHeaderIsNotSignedIn() throws Exception {
        final WebClient admin = WebClient.signedIn(SITE_ADMIN);
        // The same body call() would send, but with the X-XSRF-TOKEN header left out; the cookies
        // alone are not a signed-in call.
        assertError(80018, admin.send("getSessionInfo", "{\"method\":\"getSessionInfo\",\"params\":{}}", false));
    }

    /**
     * Workbooks of a project of the test's own (rows as publishing leaves them, indexed by the search index rebuild): listed
     * with a filter, read, tagged, renamed and deleted through the web client; an unknown workbook.
     */
    @Test
    void listsReadsTagsRenamesAndDeletesWorkbooks() throws Exception {
        final String[] ids = new String[2];
        try (Connection db = connect()) {
            // The site administrator's site user owns the project, the workbooks and the views.
            final int owner = userId(SITE_ADMIN);
            final int siteId = insert(db, "SELECT site_id FROM users WHERE id = ?", owner);
            // The project row with every column given explicitly; the id comes from the sequence
            // and RETURNING gives it to insert().
            final int project = insert(db, "INSERT INTO projects (id, created_at, updated_at, admin_insights_enabled, controlled_permissions_enabled,"
                    + " nested_projects_permissions_included, luid, name, lower_name, site_id, state, owner_id) VALUES (nextval('projects_id_seq'),"
                    + " now(), now(), false, false, false, gen_random_uuid(), ?, lower(?), ?, 'active', ?) RETURNING id", PREFIX + "wp", PREFIX + "wp",
                    siteId, owner);
            // Two workbooks w0 and w1, each with a single Overview view; repository_url equals the
            // name, and the view's URL is name/sheets/Overview.
            for (int i = 0; i < 2; i++) {
                final int workbook = insert(db, "INSERT INTO workbooks (id, created_at, updated_at, first_published_at, last_published_at, name,"
                        + " repository_url, site_id, project_id, luid, state, revision, content_version, data_engine_extracts, display_tabs,"
                        + " default_view_index, extract_creation_pending, extract_encryption_state, incrementable_extracts, is_private, lock_version,"
                        + " published_all_sheets, refreshable_extracts, show_toolbar, size, view_count, is_deleted, owner_id, modified_by_user_id)"
                        + " VALUES (nextval('workbooks_id_seq'), now(), now(), now(), now(), ?, ?, ?, ?, gen_random_uuid(), 'active', '1.0', 1, false,"
                        + " true, 0, 0, 0, false, false, 0, true, false, true, 0, 1, false, ?, ?) RETURNING id", PREFIX + "w" + i, PREFIX + "w" + i,
                        siteId, project, owner, owner);
                ids[i] = Integer.toString(workbook);
                insert(db, "INSERT INTO views (id, created_at, updated_at, first_published_at, index, is_deleted, luid, name, repository_url,"
                        + " revision, sheet_id, sheettype, site_id, state, title, workbook_id, owner_id) VALUES (nextval('views_id_seq'), now(),"
                        + " now(), now(), 0, false, gen_random_uuid(), 'Overview', ?, '1.0', 'Overview', 'worksheet', ?, 'active', 'Overview', ?, ?)"
                        + " RETURNING id", PREFIX + "w" + i + "/sheets/Overview", siteId, workbook, owner);
            }
        }
        // A Thrift client over a binary protocol on the maintenance port asks the main instance to
        // rebuild its search index; the socket closes at the end of the try block.
        try (org.apache.thrift.transport.TSocket socket = new org.apache.thrift.transport.TSocket("127.0.0.1", s_maintenancePort)) {
            socket.open();
            new com.elverel.vizportal.endpoint.VizportalMaintenanceService.Client(new org.apache.thrift.protocol.TBinaryProtocol(socket)).rebuildSearchIndex();
        }
        // The server administrator lists and edits the workbooks.
        final WebClient admin = WebClient.signedIn(SERVER_ADMIN);
        // The name filter takes w0 and w1, so only the two rows written above count.
        final String listed = admin.call("getWorkbooks", "{\"page\":{\"startIndex\":0,\"maxItems\":10},\"filter\":{\"operator\":\"and\","
                + "\"clauses\":[{\"field\":\"name\",\"operator\":\"in\",\"values\":[\"" + PREFIX + "w0\",\"" + PREFIX + "w1\"]}]}}").body();
        assertTrue(listed.contains("\"totalCount\":2") && listed.contains("\"name\":\"" + PREFIX + "w1\""), listed);
        assertTrue(admin.call("addTagsToWorkbooks", "{\"ids\":[\"" + ids[0] + "\"],\"tags\":[\"q4\"]}").statusCode() == 200);
        // The rename's answer is not checked; the read below shows the new name.
        admin.call("renameWorkbook", "{\"id\":\"" + ids[0] + "\",\"name\":\"" + PREFIX + "r\"}");
        final String read = admin.call("getWorkbook", "{\"id\":\"" + ids[0] + "\"}").body();
        // The read shows both the rename and the q4 tag on w0.
        assertTrue(read.contains("\"name\":\"" + PREFIX + "r\"") && read.contains("\"q4\""), read);
        assertEquals(200, admin.call("deleteWorkbooks", "{\"ids\":[\"" + ids[1] + "\"]}").statusCode());
        final HttpResponse<String> deleted = admin.call("getWorkbook", "{\"id\":\"" + ids[1] + "\"}");
        // A deleted workbook may answer with an error status or with an errors member, so either
        // passes.
        assertTrue(deleted.statusCode() != 200 || deleted.body().contains("\"errors\""), deleted.body());
        // w1 was deleted through the API; w0's view tags, view, workbook row and the project are
        // removed here.
        try (Connection db = connect()) {
            update(db, "DELETE FROM taggings WHERE taggable_type = 'View' AND taggable_id IN (SELECT id FROM views WHERE workbook_id = ?)",
                    Integer.parseInt(ids[0]));
            update(db, "DELETE FROM views WHERE workbook_id = ?", Integer.parseInt(ids[0]));
            update(db, "DELETE FROM workbooks WHERE id = ?", Integer.parseInt(ids[0]));
            update(db, "DELETE FROM projects WHERE name = ?", PREFIX + "wp");
        }
    }

    /**
     * Explicit permissions set and read on a project (a user's) and on a workbook (a group's), a capability set back to
     * unspecified, the effective ones read; a value the web client doesn't send, and a Viewer who leads no project.
     */
    @Test
    void setsAndReadsExplicitPermissionsOnAProjectAndAWorkbook() throws Exception {
        // ids holds project, workbook and view in that order.
        final int[] ids = projectWithWorkbook(PREFIX + "pp");
        final int viewer;
        final int allUsers;
        try (Connection db = connect()) {
            viewer = userId(VIEWER);
            // The All Users group serves as the grantee of the workbook permissions.
            allUsers = allUsersGroup(db);
        }
        try {
            final WebClient admin = WebClient.signedIn(SITE_ADMIN);
            // The authorizable objects for the project and the workbook, inserted as JSON into the
            // template below.
            final String project = "{\"type\":\"project\",\"id\":\"" + ids[0] + "\"}";
            final String workbook = "{\"type\":\"workbook\",\"id\":\"" + ids[1] + "\"}";
            // Template: authorizable object, grantee type, grantee id, then the capability
            // entries.
            final String set = "{\"permissions\":[{\"authorizable\":%s,\"grantee\":{\"type\":\"%s\",\"id\":\"%d\"},\"permissions\":[%s]}]}";
            // The viewer is allowed read and denied write on the project, and the answer is an
            // empty result.
            assertEquals("{\"result\":{}}", admin.call("setExplicitPermissions", String.format(set, project, "user", viewer,
                    "{\"capability\":\"read\",\"value\":\"allowed\"},{\"capability\":\"write\",\"value\":\"denied\"}")).body());
            final String onProject = admin.call("getExplicitPermissions", "{\"authorizables\":{\"type\":\"project\",\"ids\":[\"" + ids[0] + "\"]}}").body();
            // objectWith needs each member inside one flat object, in any order; an empty reason
            // marks an explicit setting.
            assertTrue(!objectWith(onProject, "\"type\":\"user\"", "\"id\":\"" + viewer + "\"").isEmpty()
                    && !objectWith(onProject, "\"capability\":\"read\"", "\"value\":\"allowed\"", "\"reason\":\"\"").isEmpty()
                    && !objectWith(onProject, "\"capability\":\"write\"", "\"value\":\"denied\"", "\"reason\":\"\"").isEmpty(), onProject);
            // The All Users group is allowed read and filter on the workbook; the answer is not
            // checked.
            admin.call("setExplicitPermissions", String.format(set, workbook, "group", allUsers,
                    "{\"capability\":\"read\",\"value\":\"allowed\"},{\"capability\":\"filter\",\"value\":\"allowed\"}"));
            // Setting read back to unspecified should leave only the filter entry.
            admin.call("setExplicitPermissions", String.format(set, workbook, "group", allUsers, "{\"capability\":\"read\",\"value\":\"unspecified\"}"));
            final String onWorkbook = admin.call("getExplicitPermissions", "{\"authorizables\":{\"type\":\"workbook\",\"ids\":[\"" + ids[1] + "\"]}}").body();
            // The regex takes a permissions array holding exactly one flat object followed by ],
            // so a second capability left on the workbook would not match.
            final Matcher only = Pattern.compile("\"permissions\":\\[(\\{[^{}]*})]").matcher(onWorkbook);
            assertTrue(only.find() && !objectWith(only.group(1), "\"capability\":\"filter\"", "\"value\":\"allowed\"", "\"reason\":\"\"").isEmpty()
                    && onWorkbook.contains("\"isAllUsersGroup\":true"), onWorkbook);
            // The viewer's effective permissions on the workbook.
            final String effective = admin.call("getEffectivePermissions", "{\"userIds\":[\"" + viewer + "\"],\"authorizables\":{\"type\":\"workbook\","
                    + "\"ids\":[\"" + ids[1] + "\"]}}").body();
            // Write is denied with the reason USER_LICENSING for the viewer.
            assertTrue(!objectWith(effective, "\"capability\":\"write\"", "\"value\":\"denied\"", "\"reason\":\"USER_LICENSING\"").isEmpty(), effective);
            // "allow" is not among the accepted values and is refused with 80040.
            assertError(80040, admin.call("setExplicitPermissions", String.format(set, project, "user", viewer, "{\"capability\":\"read\",\"value\":\"allow\"}")));
            // the project locked to its permissions, its nested projects included
            final String projects = "{\"authorizables\":{\"type\":\"project\",\"ids\":[\"" + ids[0] + "\"]}}";
            // The site administrator may act on the project, so its id comes back; the viewer gets
            // an empty list.
            assertEquals("{\"result\":{\"ids\":[\"" + ids[0] + "\"]}}", admin.call("getActionableObjects", projects).body());
            assertEquals("{\"result\":{\"ids\":[]}}", WebClient.signedIn(VIEWER).call("getActionableObjects", projects).body());
            // The answer is not checked; the SQL below reads both flags.
            admin.call("setProjectControlledPermissions", "{\"ids\":[\"" + ids[0] + "\"],\"nestedProjectsPermissionsIncluded\":true}");
            try (Connection db = connect()) {
                // Counts 1 only when controlled_permissions_enabled and
                // nested_projects_permissions_included are both true.
                assertEquals(1, insert(db, "SELECT count(*) FROM projects WHERE id = ? AND controlled_permissions_enabled"
                        + " AND nested_projects_permissions_included", ids[0]));
            }
            // A viewer may not set permissions, even for themself.
            assertError(1, WebClient.signedIn(VIEWER).call("setExplicitPermissions", String.format(set, project, "user", viewer,
                    "{\"capability\":\"write\",\"value\":\"allowed\"}")));
        } finally {
            // Removes the project's permissions and every grant to the All Users group, then the
            // rows from projectWithWorkbook.
            try (Connection db = connect()) {
                update(db, "DELETE FROM next_gen_permissions WHERE authorizable_type = 'Project' AND authorizable_id = ?", ids[0]);
                update(db, "DELETE FROM next_gen_permissions WHERE grantee_type = 'Group' AND grantee_id = ?", allUsers);
                deleteProjectWithWorkbook(db, ids);
            }
        }
    }

    /** A workbook and its view made favorites, put in another order and one removed; an unknown workbook, a type without favorites. */
    @Test
    void favoritesAreAddedOrderedAndRemoved() throws Exception {
        final int[] ids = projectWithWorkbook(PREFIX + "fp");
        try {
            final WebClient admin = WebClient.signedIn(SITE_ADMIN);
            // Workbook first, view second, so the workbook starts with the lower position.
            assertEquals("{\"result\":{}}", admin.call("addFavorite", "{\"objectId\":\"" + ids[1] + "\",\"objectType\":\"workbook\"}").body());
            assertEquals("{\"result\":{}}", admin.call("addFavorite", "{\"objectId\":\"" + ids[2] + "\",\"objectType\":\"view\"}").body());
            // The favorites store the type in upper case, WORKBOOK and VIEW.
            final String position = "SELECT position FROM favorites WHERE useable_type = ? AND useable_id = ?";
            final String favorite = "SELECT id FROM favorites WHERE useable_type = ? AND useable_id = ?";
            final int workbookFavorite;
            final int viewFavorite;
            try (Connection db = connect()) {
                assertTrue(insert(db, position, "WORKBOOK", ids[1]) < insert(db, position, "VIEW", ids[2]));
                workbookFavorite = insert(db, favorite, "WORKBOOK", ids[1]);
                viewFavorite = insert(db, favorite, "VIEW", ids[2]);
            }
            // Moving the workbook's favorite after the view's swaps their positions.
            admin.call("orderFavorites", "{\"orderings\":[{\"favoriteId\":\"" + workbookFavorite + "\",\"favoriteIdToMoveAfter\":\"" + viewFavorite + "\"}]}");
            try (Connection db = connect()) {
                assertTrue(insert(db, position, "WORKBOOK", ids[1]) > insert(db, position, "VIEW", ids[2]));
            }
            // The view's favorite is removed; the workbook's is removed in the finally block.
            admin.call("removeFavorite", "{\"objectId\":\"" + ids[2] + "\",\"objectType\":\"view\"}");
            try (Connection db = connect()) {
                assertEquals(0, insert(db, "SELECT count(*) FROM favorites WHERE useable_type = ? AND useable_id = ?", "VIEW", ids[2]));
            }
            // An id no workbook has is refused with code 7.
            assertError(7, admin.call("addFavorite", "{\"objectId\":\"" + Integer.MAX_VALUE + "\",\"objectType\":\"workbook\"}"));
            // site is not a favorite type: code 80028.
            assertError(80028, admin.call("addFavorite", "{\"objectId\":\"" + ids[1] + "\",\"objectType\":\"site\"}"));
        } finally {
            // through the web client, so that the favorites' search index drops it too
            WebClient.signedIn(SITE_ADMIN).call("removeFavorite", "{\"objectId\":\"" + ids[1] + "\",\"objectType\":\"workbook\"}");
            // The rows from projectWithWorkbook are deleted after the favorite's removal.
            try (Connection db = connect()) {
                deleteProjectWithWorkbook(db, ids);
            }
        }
    }

    /**
     * Schedules, the server administrator's: created, updated to a weekly one, renamed, listed and deleted (each id its own
     * result); a day name the client doesn't send, an empty name, a site administrator's delete.
     */
    @Test
    void schedulesAreCreatedUpdatedRenamedAndDeleted() throws Exception {
        final WebClient admin = WebClient.signedIn(SERVER_ADMIN);
        // A daily Extract schedule; the regex takes its id from the answer.
        final Matcher id = Pattern.compile("\"id\":\"(\\d+)\"").matcher(admin.call("createSchedule", "{\"name\":\"" + PREFIX + "s\",\"priority\":50,"
                + "\"scheduledAction\":\"Extract\",\"parallel\":true,\"scheduleType\":\"Daily\",\"scheduleDetails\":{\"startTime\":180}}").body());
        assertTrue(id.find());
        // Update template: the first %s is the name, the second the first day of a two-day weekly
        // recurrence.
        final String update = "{\"id\":\"" + id.group(1) + "\",\"name\":\"%s\",\"priority\":60,\"parallel\":false,\"scheduleType\":\"Weekly\","
                + "\"scheduleDetails\":{\"startTime\":240,\"recurrenceDaysOfWeek\":[\"%s\",\"Wed\"]}}";
        // "Mon" is accepted as a day name.
        assertEquals("{\"result\":{}}", admin.call("updateSchedule", String.format(update, PREFIX + "w", "Mon")).body());
        // The full day name is refused with 80009; the failed update leaves the earlier values.
        assertError(80009, admin.call("updateSchedule", String.format(update, PREFIX + "w", "Monday")));
        // An empty name is refused with 120003.
        assertError(120003, admin.call("updateSchedule", String.format(update, "", "Mon")));
        // Renamed; the listing checks the name.
        admin.call("setScheduleName", "{\"id\":\"" + id.group(1) + "\",\"name\":\"" + PREFIX + "r\"}");
        final String listed = admin.call("getSchedules", "{\"page\":{\"startIndex\":0,\"maxItems\":1000}}").body();
        // The listing shows the rename, the priority and the weekly days from the first update.
        assertTrue(listed.contains("\"name\":\"" + PREFIX + "r\"") && listed.contains("\"priority\":60") && listed.contains(
                "\"recurrenceDaysOfWeek\":[\"Mon\",\"Wed\"]"), listed);
        final String ids = "{\"ids\":[\"" + id.group(1) + "\"]}";
        // A site administrator may not delete a server schedule.
        assertError(1, WebClient.signedIn(SITE_ADMIN).call("deleteSchedules", ids));
        // The first delete answers an empty result.
        assertEquals("{\"result\":{}}", admin.call("deleteSchedules", ids).body());
        // Deleting the same id again reports code 120001 for that id.
        assertTrue(admin.call("deleteSchedules", ids).body().contains("\"code\":120001"));
    }

    /**
     * A workbook's views' data acceleration, from the viz server's page loads of its view (rows as it writes them: a session
     * accelerated, one not): the averages and the speed-up.
     */
    @Test
    void aWorkbooksViewAccelerationIsReportedFromItsPageLoads() throws Exception {
        final int[] ids = projectWithWorkbook(PREFIX + "da");
        try (Connection db = connect()) {
            try {
                // All four page loads begin an hour ago.
                final long start = System.currentTimeMillis() - 3_600_000;
                // Four rows: i = 0 and 1 are accelerated (flag 1) and last 2000 ms; i = 2 and 3
                // are not (flag 0) and last 6000 ms. Actions alternate bootstrapSession and show,
                // and the sessions read a-1:0, a-1:1, u-1:2 and u-1:3. Expected: accelerated
                // average 2.0 s, non-accelerated 6.0 s, speed-up 6.0 / 2.0 = 3.0.
                for (int i = 0; i < 4; i++) {
                    // Each id is the table's max(id) + 1, or 1 on an empty table through coalesce;
                    // the site comes from the project.
                    update(db, "INSERT INTO http_requests (id, action, created_at, completed_at, currentsheet, flags_used, site_id, vizql_session)"
                            + " SELECT coalesce(max(id), 0) + 1, ?, ?, ?, ?, ?, (SELECT site_id FROM projects WHERE id = ?), ? FROM http_requests",
                            i % 2 == 0 ? "bootstrapSession" : "show", new java.sql.Timestamp(start), new java.sql.Timestamp(start + (i < 2 ? 2000 : 6000)),
                            PREFIX + "daw/Overview", i < 2 ? 1 : 0, ids[0], PREFIX + (i < 2 ? "a-1:" : "u-1:") + i);
                }
                // Rebuilt by the server administrator; the result is not checked here.
                rebuildSearchIndex(WebClient.signedIn(SERVER_ADMIN));
                final String accelerations = WebClient.signedIn(SITE_ADMIN).call("getWorkbookAccelerations", "{\"filter\":{\"operator\":\"and\","
                        + "\"clauses\":[{\"field\":\"workbookId\",\"operator\":\"eq\",\"value\":\"" + ids[1] + "\"}]}}").body();
                for (String value : new String[] {"\"speedUp\":3.0", "\"avgNonAcceleratedPLT\":6.0", "\"avgAcceleratedPLT\":2.0"}) {
                    assertTrue(accelerations.contains(value), accelerations); // the answer's keys come in no fixed order
                }
            } finally {
                // Rows are found by their current sheet, which holds this test's prefix.
                update(db, "DELETE FROM http_requests WHERE currentsheet = ?", PREFIX + "daw/Overview");
                deleteProjectWithWorkbook(db, ids);
            }
        }
    }

    /** A site's extract encryption counts (workbooks, data sources, flows and flow drafts summed): a workbook pending encryption counts as encrypting; a Viewer is refused. */
    @Test
    void extractEncryptionStatsCountAWorkbookPendingEncryption() throws Exception {
        final int[] ids = projectWithWorkbook(PREFIX + "ee");
        try (Connection db = connect()) {
            try {
                // The site parameter as {"id":"N"} for the looked-up site.
                final String site = "{\"id\":\"" + insert(db, "SELECT id FROM sites WHERE url_namespace = ?", "") + "\"}";
                final WebClient admin = WebClient.signedIn(SITE_ADMIN);
                // Reads the first "encrypting" count in an answer.
                final Pattern encrypting = Pattern.compile("\"encrypting\":(\\d+)");
                // The count before the change, whatever other content the site holds.
                final Matcher before = encrypting.matcher(admin.call("getExtractEncryptionStats", site).body());
                assertTrue(before.find());
                // Marks the new workbook as having extracts and sets the encryption state this
                // test treats as pending.
                update(db, "UPDATE workbooks SET data_engine_extracts = true, extract_encryption_state = 2 WHERE id = ?", ids[1]);
                final String stats = admin.call("getExtractEncryptionStats", site).body();
                final Matcher after = encrypting.matcher(stats);
                // The count must rise by exactly one: 4 before gives 5 after.
                assertTrue(after.find() && Integer.parseInt(after.group(1)) == Integer.parseInt(before.group(1)) + 1, stats);
                // A viewer is refused the counts.
                assertError(1, WebClient.signedIn(VIEWER).call("getExtractEncryptionStats", site));
            } finally {
                deleteProjectWithWorkbook(db, ids);
            }
        }
    }

    /**
     * Extract refresh tasks of a workbook with refreshable extracts: created on an extract schedule, listed, given another
     * priority, run (a job queued) and deleted; an unknown workbook, a target type the client doesn't send, a Viewer.
     */
    @Test
    void extractTasksAreCreatedListedRunAndDeleted() throws Exception {
        final int[] ids = projectWithWorkbook(PREFIX + "xp");
        // An Extract schedule from the server administrator, the target of the tasks below.
        final Matcher schedule = Pattern.compile("\"id\":\"(\\d+)\"").matcher(WebClient.signedIn(SERVER_ADMIN).call("createSchedule", "{\"name\":\""
                + PREFIX + "x\",\"priority\":50,\"scheduledAction\":\"Extract\",\"parallel\":true,\"scheduleType\":\"Daily\",\"scheduleDetails\":{\"startTime\":180}}").body());
        assertTrue(schedule.find());
        try {
            try (Connection db = connect()) {
                // Both flags make the workbook a refreshable extract.
                update(db, "UPDATE workbooks SET refreshable_extracts = true, data_engine_extracts = true WHERE id = ?", ids[1]);
            }
            final WebClient admin = WebClient.signedIn(SITE_ADMIN);
            // Template with the target type and a single target id.
            final String create = "{\"scheduleId\":\"" + schedule.group(1) + "\",\"type\":\"RefreshExtract\",\"targetType\":\"%s\",\"targetIds\":[\"%d\"]}";
            assertEquals("{\"result\":{}}", admin.call("createExtractTasks", String.format(create, "Workbook", ids[1])).body());
            // An id no workbook has gives a per-target result with code 7.
            assertTrue(admin.call("createExtractTasks", String.format(create, "Workbook", Integer.MAX_VALUE)).body().contains("\"code\":7,"));
            // A lower-case target type is refused with 80011, so the type is matched
            // case-sensitively.
            assertError(80011, admin.call("createExtractTasks", String.format(create, "workbook", ids[1])));
            final int task;
            try (Connection db = connect()) {
                // The task the first call made, found by workbook and schedule.
                task = insert(db, "SELECT id FROM tasks WHERE obj_id = ? AND schedule_id = ?", ids[1], Integer.parseInt(schedule.group(1)));
            }
            // 1000 tasks per page so the new one is among them.
            final String listed = admin.call("getExtractTasks", "{\"page\":{\"startIndex\":0,\"maxItems\":1000}}").body();
            assertTrue(listed.contains("\"id\":\"" + task + "\"") && listed.contains("\"targetId\":\"" + ids[1] + "\"")
                    && listed.contains("\"type\":\"RefreshExtract\""), listed);
            // An ids fragment left open: callers close it with "}" or add a priority first.
            final String task1 = "{\"ids\":[\"" + task + "\"]";
            // A viewer may not change the priority.
            assertError(1, WebClient.signedIn(VIEWER).call("setExtractTasksPriority", task1 + ",\"priority\":10}"));
            assertEquals("{\"result\":{}}", admin.call("setExtractTasksPriority", task1 + ",\"priority\":20}").body());
            // the server administrator runs the schedule (a site administrator may not), the site administrator the task: each queues a job
            final String jobs = "SELECT count(*) FROM background_jobs WHERE job_type LIKE ':refresh_extracts%' AND title = ?";
            final String schedules = "{\"ids\":[\"" + schedule.group(1) + "\"]}";
            // A site administrator may not run a server schedule.
            assertError(1, admin.call("runServerSchedules", schedules));
            assertEquals("{\"result\":{}}", WebClient.signedIn(SERVER_ADMIN).call("runServerSchedules", schedules).body());
            try (Connection db = connect()) {
                assertEquals(1, insert(db, jobs, PREFIX + "xpw"));
                // The job is deleted so the count after runExtractTasks starts from zero again.
                update(db, "DELETE FROM background_jobs WHERE title = ?", PREFIX + "xpw");
            }
            assertEquals("{\"result\":{}}", admin.call("runExtractTasks", task1 + "}").body());
            try (Connection db = connect()) {
                // The priority set above is stored on the task.
                assertEquals(20, insert(db, "SELECT priority FROM tasks WHERE id = ?", task));
                assertEquals(1, insert(db, jobs, PREFIX + "xpw"));
            }
            assertEquals("{\"result\":{}}", admin.call("deleteExtractTasks", task1 + "}").body());
            // After deletion no listed task targets the workbook.
            assertTrue(admin.call("getExtractTasks", "{\"page\":{\"startIndex\":0,\"maxItems\":1000}}").body().indexOf("\"targetId\":\"" + ids[1] + "\"") < 0);
        } finally {
            // Jobs, tasks, the schedule, then the project's rows, even after a failed assertion.
            try (Connection db = connect()) {
                update(db, "DELETE FROM background_jobs WHERE title = ?", PREFIX + "xpw");
                update(db, "DELETE FROM tasks WHERE schedule_id = ?", Integer.parseInt(schedule.group(1)));
                update(db, "DELETE FROM schedules WHERE id = ?", Integer.parseInt(schedule.group(1)));
                deleteProjectWithWorkbook(db, ids);
            }
        }
    }

    /**
     * Server settings changed by the server administrator (a boolean, a string, a schedule frequency) and reset; an unknown
     * setting, and a site administrator's change.
     */
    @Test
    void serverSettingsAreUpdatedAndResetByTheServerAdministrator() throws Exception {
        final WebClient admin = WebClient.signedIn(SERVER_ADMIN);
        try {
            // The three updates' answers are not checked; getServerSettings below reads all of
            // them.
            admin.call("updateBooleanServerSetting", "{\"setting\":\"embeddedCredentialsEnabled\",\"value\":false}");
            admin.call("updateStringServerSetting", "{\"setting\":\"defaultStartPage\",\"value\":\"/projects\"}");
            // A daily schedule value for a server setting.
            admin.call("updateScheduleFrequencyServerSetting", "{\"setting\":\"recommendationsTrainerScheduleFrequency\",\"value\":"
                    + "{\"scheduleType\":\"Daily\",\"scheduleDetails\":{\"startTime\":300}}}");
            final String changed = admin.call("getServerSettings", "{}").body();
            assertTrue(changed.contains("\"embeddedCredentialsEnabled\":false") && changed.contains("\"defaultStartPage\":\"/projects\"")
                    && changed.contains("{\"startTime\":300}"), changed);
            // An unknown setting name is refused with 80028.
            assertError(80028, admin.call("updateStringServerSetting", "{\"setting\":\"noSuchSetting\",\"value\":\"x\"}"));
            assertError(1, WebClient.signedIn(SITE_ADMIN).call("updateBooleanServerSetting", "{\"setting\":\"embeddedCredentialsEnabled\",\"value\":true}"));
            // clearSavedPasswords is refused to the site administrator too.
            assertError(1, WebClient.signedIn(SITE_ADMIN).call("clearSavedPasswords", "{}")); // a system administrator's method
        } finally {
            // The reset runs in finally so later tests start from default settings, and its answer
            // is checked.
            assertEquals("{\"result\":{}}", admin.call("resetServerSettings", "{}").body());
        }
        final String reset = admin.call("getServerSettings", "{}").body();
        // After the reset embedded credentials are on again and the start page is empty.
        assertTrue(reset.contains("\"embeddedCredentialsEnabled\":true") && reset.contains("\"defaultStartPage\":\"\""), reset);
    }

    /**
     * The search index rebuilt through the web client (the server administrator's; a site administrator's action fails), then
     * the data sources, their connections and the connection types listed from it; a feature's value.
     */
    @Test
    void rebuildsTheSearchIndexAndListsDatasourcesConnectionsAndTheirTypes() throws Exception {
        final int[] ids = projectWithWorkbook(PREFIX + "dp");
        try (Connection db = connect()) {
            // Two data sources d0 and d1, each copying site and owner from the project; their
            // connections follow on the next statement.
            for (int i = 0; i < 2; i++) {
                final int datasource = insert(db, "INSERT INTO datasources (id, created_at, updated_at, first_published_at, last_published_at,"
                        + " name, repository_url, site_id, project_id, owner_id, modified_by_user_id, luid, state, revision, content_version,"
                        + " connectable, data_engine_extracts, db_class, extract_creation_pending, extract_encryption_state, incrementable_extracts,"
                        + " is_certified, is_hierarchical, lock_version, refreshable_extracts, size, using_remote_query_agent) SELECT"
                        + " nextval('datasources_id_seq'), now(), now(), now(), now(), ?, ?, site_id, id, owner_id, owner_id, gen_random_uuid(), 'active',"
                        + " '1.0', 1, true, false, 'postgres', 0, 0, false, false, false, 0, false, 0, false FROM projects WHERE id = ? RETURNING id",
                        PREFIX + "d" + i, PREFIX + "d" + i, ids[0]);
                // A postgres connection owned by its data source: owner_id is the data source id
                // and owner_type 'Datasource'.
                insert(db, "INSERT INTO data_connections (id, created_at, updated_at, dbclass, dbname, server, port, username, caption, name,"
                        + " datasource_id, owner_id, owner_type, site_id, luid, has_extract, password, query_tagging_enabled, using_remote_query_agent)"
                        + " SELECT nextval('data_connections_id_seq'), now(), now(), 'postgres', 'sales', 'db.example', 5432, 'dana', 'sales', 'sales', id, id,"
                        + " 'Datasource', site_id, gen_random_uuid(), false, false, false, false FROM datasources WHERE id = ? RETURNING id", datasource);
            }
        }
        try {
            final WebClient admin = WebClient.signedIn(SERVER_ADMIN);
            // rebuildSearchIndex returns the action's last state; the server administrator's
            // succeeds and the site administrator's ends with succeeded false.
            assertTrue(rebuildSearchIndex(admin).contains("\"succeeded\":true"));
            assertTrue(rebuildSearchIndex(WebClient.signedIn(SITE_ADMIN)).contains("\"succeeded\":false"));
            // Filters by the project name, so only this test's two data sources count.
            final String mine = "\"filter\":{\"operator\":\"and\",\"clauses\":[{\"field\":\"projectName\",\"operator\":\"eq\",\"value\":\"" + PREFIX + "dp\"}]}";
            final String listed = admin.call("getDatasources", "{\"page\":{\"startIndex\":0,\"maxItems\":10}," + mine + "}").body();
            assertTrue(listed.contains("\"totalCount\":2") && listed.contains("\"name\":\"" + PREFIX + "d1\""), listed);
            final String connections = admin.call("getDataConnections", "{\"page\":{\"startIndex\":0,\"maxItems\":1000}}").body();
            // The connection listing carries the server host from the inserted rows.
            assertTrue(connections.contains("\"serverName\":\"db.example\""), connections);
            final String types = admin.call("getDataConnectionTypes", "{\"page\":{\"startIndex\":0,\"maxItems\":10}}").body();
            assertTrue(types.contains("\"connectionType\":\"postgres\""), types);
            // The answer maps the feature name to the default value passed in.
            assertEquals("{\"result\":{\"MetricsProxy\":\"off\"}}", admin.call("getFeatureValue", "{\"featureName\":\"MetricsProxy\",\"userLuid\":\"u\","
                    + "\"siteLuid\":\"s\",\"defaultValue\":\"off\"}").body());
        } finally {
            // Connections before data sources before the project's rows.
            try (Connection db = connect()) {
                update(db, "DELETE FROM data_connections WHERE datasource_id IN (SELECT id FROM datasources WHERE project_id = ?)", ids[0]);
                update(db, "DELETE FROM datasources WHERE project_id = ?", ids[0]);
                deleteProjectWithWorkbook(db, ids);
            }
        }
    }

    /** A Viewer, of no group but the Default site's All Users (the base rows'), lists content through the search server. */
    @Test
    void aViewerListsContentAsAMemberOfTheAllUsersGroup() throws Exception {
        final WebClient viewer = WebClient.signedIn(VIEWER);
        // Each answer must start with a totalCount, whatever the viewer is allowed to see.
        for (String method : new String[] {"getWorkbooks", "getViews", "getDatasources"}) {
            final HttpResponse<String> list = viewer.call(method, "{\"page\":{\"startIndex\":0,\"maxItems\":10}}");
            assertTrue(list.body().startsWith("{\"result\":{\"totalCount\":"), method + ": " + list.body());
        }
    }

    /**
     * A data source published through the REST API (a .tds of the test's own with a postgres connection, which the viz
     * engine's stand-in reads from the stored file) read, renamed, tagged, its connection checked and updated (the row
     * changes), moved and deleted through the web client by its connection's id; an unknown id, an empty name and a
     * Viewer's rename refused.
     */
    @Test
    void aPublishedDatasourceIsReadRenamedTaggedCheckedMovedAndDeleted() throws Exception {
        final int[] from = projectWithWorkbook(PREFIX + "sp");
        final int[] to = projectWithWorkbook(PREFIX + "sq");
        try {
            // publishDatasource returns the data connection id, which these methods take as the
            // data source's id.
            final String id = publishDatasource(PREFIX + "sd", from[0]);
            final WebClient admin = WebClient.signedIn(SITE_ADMIN);
            final String read = admin.call("getDatasource", "{\"id\":\"" + id + "\"}").body();
            // The read shows the name and the server from the published .tds.
            assertTrue(read.contains("\"name\":\"" + PREFIX + "sd\"") && read.contains("db.example"), read);
            // An unknown id gives code 10.
            assertError(10, admin.call("getDatasource", "{\"id\":\"999999999\"}"));
            assertEquals("{\"result\":{}}", admin.call("renameDatasource", "{\"id\":\"" + id + "\",\"name\":\"" + PREFIX + "sr\"}").body());
            // An empty name is refused with 24.
            assertError(24, admin.call("renameDatasource", "{\"id\":\"" + id + "\",\"name\":\"\"}"));
            // The viewer's rename is refused with 50014.
            assertError(50014, WebClient.signedIn(VIEWER).call("renameDatasource", "{\"id\":\"" + id + "\",\"name\":\"v\"}"));
            assertSucceeded(admin.call("addTagsToDatasources", "{\"ids\":[\"" + id + "\"],\"tags\":[\"q4\"]}"));
            final String renamed = admin.call("getDatasource", "{\"id\":\"" + id + "\"}").body();
            assertTrue(renamed.contains("\"name\":\"" + PREFIX + "sr\"") && renamed.contains("\"q4\""), renamed);
            // checkConnection answers success for the published connection.
            final String checked = admin.call("checkConnection", "{\"id\":\"" + id + "\"}").body();
            assertTrue(checked.contains("\"success\":true"), checked);
            // the connection's update runs as a job that rewrites the stored file and then the row
            final HttpResponse<String> updating = admin.call("updateConnections", "{\"ids\":[\"" + id + "\"],\"server\":\"db2.example\",\"port\":\"5433\"}");
            assertEquals(200, updating.statusCode(), updating.body());
            try (Connection db = connect()) {
                final String updated = "SELECT count(*) FROM data_connections WHERE id = ? AND server = 'db2.example' AND port = 5433";
                // Polls up to 40 times, 500 ms apart, until the row shows the new server and port.
                for (int i = 0; i < 40 && insert(db, updated, Integer.parseInt(id)) == 0; i++) Thread.sleep(500);
                assertEquals(1, insert(db, updated, Integer.parseInt(id)), updating.body());
            }
            // The move succeeds without per-item errors.
            assertSucceeded(admin.call("moveDatasourcesToProject", "{\"projectId\":\"" + to[0] + "\",\"ids\":[\"" + id + "\"]}"));
            try (Connection db = connect()) {
                // The data source, found through its connection, now sits in the target project.
                assertEquals(to[0], insert(db, "SELECT d.project_id FROM datasources d JOIN data_connections c ON c.datasource_id = d.id"
                        + " WHERE c.id = ?", Integer.parseInt(id)));
            }
            assertSucceeded(admin.call("deleteDatasources", "{\"ids\":[\"" + id + "\"]}"));
            // After deletion the id reads as code 10, the same as an unknown id.
            assertError(10, admin.call("getDatasource", "{\"id\":\"" + id + "\"}"));
        } finally {
            // For both projects: tags, versions and connections, then data sources, then the
            // projectWithWorkbook rows.
            try (Connection db = connect()) {
                for (int[] project : new int[][] {from, to}) {
                    update(db, "DELETE FROM taggings WHERE taggable_type = 'Datasource' AND taggable_id IN (SELECT id FROM datasources WHERE project_id = ?)", project[0]);
                    update(db, "DELETE FROM datasource_versions WHERE datasource_id IN (SELECT id FROM datasources WHERE project_id = ?)", project[0]);
                    update(db, "DELETE FROM data_connections WHERE datasource_id IN (SELECT id FROM datasources WHERE project_id = ?)", project[0]);
                    update(db, "DELETE FROM datasources WHERE project_id = ?", project[0]);
                    deleteProjectWithWorkbook(db, project);
                }
            }
        }
    }

    /**
     * A user the site administrator creates through the web client is a user of the site in its All Users group (the
     * group's membership lists it), Unlicensed behind the licence (codes 10, 12, 31); the Viewer may not create one.
     */
    @Test
    void aUserCreatedOnTheSiteJoinsItsAllUsersGroup() throws Exception {
        final WebClient admin = WebClient.signedIn(SITE_ADMIN);
        // The password is encrypted under a fresh key from this session.
        final String created = admin.call("createLocalUser", "{\"username\":\"" + PREFIX + "joiner\",\"displayName\":\"Joiner\","
                + "\"email\":\"joiner@example.com\"," + admin.encryptedPassword() + ",\"siteRole\":\"Viewer\"}").body();
        // The id is taken from the flat object that holds the codes [10,12,31], so it belongs to
        // the user that result describes.
        final Matcher id = Pattern.compile("\"id\":\"(\\d+)\"").matcher(objectWith(created, "\"codes\":[10,12,31]"));
        assertTrue(id.find(), created);
        // The membership must list All Users and a user-group map that starts with the new user's
        // id.
        final String membership = admin.call("getUsersGroupMembership", "{\"userIds\":[\"" + id.group(1) + "\"]}").body();
        assertTrue(membership.contains("\"name\":\"All Users\"") && membership.contains("\"isAllUsersGroup\":true")
                && membership.contains("\"userGroupMaps\":[{\"userId\":\"" + id.group(1) + "\""), membership);
        final WebClient viewer = WebClient.signedIn(VIEWER);
        // The viewer's refusal text carries errorCode=1.
        assertTrue(viewer.call("createLocalUser", "{\"username\":\"" + PREFIX + "other\",\"displayName\":\"O\",\"email\":\"o@example.com\","
                + viewer.encryptedPassword() + "}").body().contains("Only an administrator may manage users and groups (errorCode=1)"));
        // The new user is removed again.
        assertSucceeded(admin.call("deleteUsers", "{\"ids\":[\"" + id.group(1) + "\"]}"));
    }

    /** A name the domain already holds is refused (USER_ALREADY_EXISTS, recorded against the name); the first user stays. */
    @Test
    void aSecondUserOfATakenNameIsRefused() throws Exception {
        final WebClient admin = WebClient.signedIn(SITE_ADMIN);
        final String name = PREFIX + "tamsin";
        // The first user of the name is created without errors.
        assertSucceeded(admin.call("createLocalUser", "{\"username\":\"" + name + "\",\"displayName\":\"Tamsin\","
                + "\"email\":\"t@example.com\"," + admin.encryptedPassword() + "}"));
        // The same username with another display name.
        final String again = admin.call("createLocalUser", "{\"username\":\"" + name + "\",\"displayName\":\"Other\","
                + "\"email\":\"o@example.com\"," + admin.encryptedPassword() + "}").body();
        // The refusal shows code 20001 and names the taken username.
        assertTrue(again.contains("\"code\":20001") && again.contains(name), again);
        final int user;
        try (Connection db = connect()) {
            // One system user with the name, still carrying the first user's display name.
            assertEquals(1, insert(db, "SELECT count(*) FROM system_users WHERE name = ?", name));
            assertEquals(1, insert(db, "SELECT count(*) FROM system_users WHERE name = ? AND friendly_name = 'Tamsin'", name));
            user = insert(db, "SELECT u.id FROM users u JOIN system_users s ON s.id = u.system_user_id WHERE s.name = ?", name);
        }
        // The first user is removed again.
        assertSucceeded(admin.call("deleteUsers", "{\"ids\":[\"" + user + "\"]}"));
    }

    /** A group renamed, read, given a member and rid of it, then deleted by the site administrator; the Viewer may not delete it. */
    @Test
    void aGroupIsRenamedGivenAMemberAndDeleted() throws Exception {
        final WebClient admin = WebClient.signedIn(SITE_ADMIN);
        // The new group's id from the answer.
        final Matcher group = Pattern.compile("\"id\":\"(\\d+)\"").matcher(admin.call("createGroup", "{\"name\":\"" + PREFIX + "Team\"}").body());
        assertTrue(group.find());
        final String id = group.group(1);
        final int viewer;
        try (Connection db = connect()) {
            viewer = userId(VIEWER);
        }
        // Renamed to PREFIX + "Crew".
        assertEquals("{\"result\":{}}", admin.call("updateGroupName", "{\"groupId\":\"" + id + "\",\"name\":\"" + PREFIX + "Crew\"}").body());
        final String read = admin.call("getGroup", "{\"id\":\"" + id + "\"}").body();
        assertTrue(read.contains("\"name\":\"" + PREFIX + "Crew\"") && read.contains("\"id\":\"" + id + "\""), read);
        // The expected user-group map text, userId before groupId, as the answer writes it.
        final String membership = "{\"userIds\":[\"" + viewer + "\"]}";
        final String member = "{\"userId\":\"" + viewer + "\",\"groupId\":\"" + id + "\"}";
        // The viewer is added to the group and removed from none.
        assertSucceeded(admin.call("updateUsersGroupMembership", "{\"userIds\":[\"" + viewer + "\"],\"addToGroupIds\":[\"" + id + "\"],\"removeFromGroupIds\":[]}"));
        final String joined = admin.call("getUsersGroupMembership", membership).body();
        assertTrue(joined.contains(member), joined);
        // The viewer is removed again.
        assertSucceeded(admin.call("updateUsersGroupMembership", "{\"userIds\":[\"" + viewer + "\"],\"addToGroupIds\":[],\"removeFromGroupIds\":[\"" + id + "\"]}"));
        final String left = admin.call("getUsersGroupMembership", membership).body();
        // Out of the new group but still in All Users.
        assertTrue(!left.contains(member) && left.contains("\"isAllUsersGroup\":true"), left);
        // The viewer may not delete the group.
        assertError(1, WebClient.signedIn(VIEWER).call("deleteGroups", "{\"ids\":[\"" + id + "\"]}"));
        assertEquals("{\"result\":{}}", admin.call("deleteGroups", "{\"ids\":[\"" + id + "\"]}").body());
        assertTrue(!admin.call("getGroups", "{\"page\":{\"startIndex\":0,\"maxItems\":1000}}").body().contains(PREFIX + "Crew"));
        // A deleted group reads as code 6.
        assertError(6, admin.call("getGroup", "{\"id\":\"" + id + "\"}"));
    }

    /**
     * A data source of the site administrator's published into the project through the REST API, in one multipart request
     * (the request payload, then the .tds): the id of its data connection, which the web client's data source methods take.
     */
    private static String publishDatasource(String name, int projectId) throws Exception {
        // The REST request names the project by luid, not by id.
        final String project = projectLuid(projectId);
        // A minimal .tds holding one postgres connection.
        final String tds = "<?xml version='1.0' encoding='utf-8' ?><datasource formatted-name='sales' inline='true' version='18.1'>"
                + "<connection class='postgres' dbname='sales' port='5432' server='db.example' username='dana'/></datasource>";
        // Sent as the site administrator through multipart(): request payload first, then the file
        // under the part name the REST publish reads.
        final HttpResponse<String> published = multipart("/datasources", "<tsRequest><datasource name=\"" + name + "\"><project id=\""
                + project + "\"/></datasource></tsRequest>", "tableau_datasource", "sales.tds", tds);
        // 201 means created; the body is shown otherwise.
        assertEquals(201, published.statusCode(), published.body());
        try (Connection db = connect()) {
            // The connection's id, found by the data source's name and project.
            return Integer.toString(insert(db, "SELECT c.id FROM data_connections c JOIN datasources d ON d.id = c.datasource_id"
                    + " WHERE d.name = ? AND d.project_id = ?", name, projectId));
        }
    }

    /** The first flat JSON object of a body that holds every member, in whichever order the serializer wrote them; "" if none. */
    private static String objectWith(String json, String... members) {
        // \{[^{}]*} matches only objects with no nested braces: in {"a":{"x":1,"y":2}} it finds
        // {"x":1,"y":2} and never the outer object.
        final Matcher object = Pattern.compile("\\{[^{}]*}").matcher(json);
        while (object.find()) {
            // Members are matched as plain substrings, so callers end them with a quote or comma
            // where a longer value could also match.
            if (java.util.Arrays.stream(members).allMatch(object.group()::contains)) {
                return object.group();
            }
        }
        // An empty result means no such object; callers test it with isEmpty().
        return "";
    }

    /** The Default site's All Users group (of the local domain), which the repository's base rows write. */
    private static int allUsersGroup(Connection db) throws Exception {
        // ORDER BY g.id LIMIT 1 takes the lowest id if several groups match.
        return insert(db, "SELECT g.id FROM groups g JOIN sites s ON s.id = g.site_id JOIN domains d ON d.id = g.domain_id"
                + " WHERE s.url_namespace = ? AND g.name = ? AND d.family = ? ORDER BY g.id LIMIT 1", "", "All Users", "local");
    }

    /** The project's luid. */
    private static String projectLuid(int projectId) throws Exception {
        // Reads the luid with a prepared statement of its own, since insert() yields ints.
        try (Connection db = connect(); java.sql.PreparedStatement luid = db.prepareStatement("SELECT luid FROM projects WHERE id = ?")) {
            luid.setInt(1, projectId);
            try (java.sql.ResultSet row = luid.executeQuery()) {
                // A project that does not exist fails here rather than with a null luid.
                assertTrue(row.next());
                return row.getString(1);
            }
        }
    }

    /** The Default site's user of the system user NAME: its id. */
    private static int userId(String name) throws Exception {
        // Uses its own connection, so callers may hold another open while calling it.
        try (Connection db = connect()) {
            return insert(db, "SELECT u.id FROM users u JOIN system_users s ON s.id = u.system_user_id WHERE s.name = ?", name);
        }
    }

    /** The web client's search index rebuild, an action of its own: how it ended. */
    private static String rebuildSearchIndex(WebClient client) throws Exception {
        // The rebuild runs as an action; the answer carries its actionId.
        final HttpResponse<String> started = client.call("rebuildSearchIndex", "{}");
        final Matcher action = Pattern.compile("\"actionId\":\"(\\d+)\"").matcher(started.body());
        assertTrue(action.find(), started.body());
        String state = "";
        // Up to 60 polls, 500 ms apart, about 30 seconds; the last state is returned even when it
        // never reads completed, so callers check "succeeded" themselves.
        for (int i = 0; i < 60 && !state.contains("\"state\":\"completed\""); i++, Thread.sleep(500)) {
            state = client.call("getActionInfo", "{\"actionId\":\"" + action.group(1) + "\"}").body();
        }
        return state;
    }

    /** A project of the site administrator's with a workbook (NAME + "w") and its view, as publishing leaves them: their ids. */
    private static int[] projectWithWorkbook(String name) throws Exception {
        // Each INSERT ... SELECT copies its parent's columns: the project takes site and owner
        // from the users row, the workbook takes site, project and owner from the project, and the
        // view takes them from the workbook.
        try (Connection db = connect()) {
            final int owner = userId(SITE_ADMIN);
            // The project is named NAME, its lower_name lower(NAME).
            final int project = insert(db, "INSERT INTO projects (id, created_at, updated_at, admin_insights_enabled, controlled_permissions_enabled,"
                    + " nested_projects_permissions_included, luid, name, lower_name, site_id, state, owner_id) SELECT nextval('projects_id_seq'), now(),"
                    + " now(), false, false, false, gen_random_uuid(), ?, lower(?), site_id, 'active', id FROM users WHERE id = ? RETURNING id", name, name, owner);
            // The workbook is NAME + "w", so the workbook of PREFIX + "xp" is PREFIX + "xpw".
            final int workbook = insert(db, "INSERT INTO workbooks (id, created_at, updated_at, first_published_at, last_published_at, name,"
                    + " repository_url, site_id, project_id, luid, state, revision, content_version, data_engine_extracts, display_tabs,"
                    + " default_view_index, extract_creation_pending, extract_encryption_state, incrementable_extracts, is_private, lock_version,"
                    + " published_all_sheets, refreshable_extracts, show_toolbar, size, view_count, is_deleted, owner_id, modified_by_user_id)"
                    + " SELECT nextval('workbooks_id_seq'), now(), now(), now(), now(), ?, ?, site_id, id, gen_random_uuid(), 'active', '1.0', 1, false,"
                    + " true, 0, 0, 0, false, false, 0, true, false, true, 0, 1, false, owner_id, owner_id FROM projects WHERE id = ? RETURNING id",
                    name + "w", name + "w", project);
            // One Overview view at NAME + "w/sheets/Overview".
            final int view = insert(db, "INSERT INTO views (id, created_at, updated_at, first_published_at, index, is_deleted, luid, name,"
                    + " repository_url, revision, sheet_id, sheettype, site_id, state, title, workbook_id, owner_id) SELECT nextval('views_id_seq'),"
                    + " now(), now(), now(), 0, false, gen_random_uuid(), 'Overview', ?, '1.0', 'Overview', 'worksheet', site_id, 'active', 'Overview',"
                    + " id, owner_id FROM workbooks WHERE id = ? RETURNING id", name + "w/sheets/Overview", workbook);
            // Order is project, workbook, view; callers index [0], [1] and [2].
            return new int[] {project, workbook, view};
        }
    }

    /**
     * Removes what projectWithWorkbook wrote, children first: the workbook's permissions, the
     * view, the workbook, then the project. Other rows in the project must be gone before the
     * call.
     */
    private static void deleteProjectWithWorkbook(Connection db, int[] ids) throws Exception {
        update(db, "DELETE FROM next_gen_permissions WHERE authorizable_type = 'Workbook' AND authorizable_id = ?", ids[1]);
        update(db, "DELETE FROM views WHERE id = ?", ids[2]);
        update(db, "DELETE FROM workbooks WHERE id = ?", ids[1]);
        update(db, "DELETE FROM projects WHERE id = ?", ids[0]);
    }

    /**
     * Flows (rows as publishing leaves them, in a project of the test's own, indexed by the search index rebuild): listed
     * with a filter, read, renamed, described, tagged, deleted; an empty name, an unknown flow, a Viewer's delete.
     */
    @Test
    void flowsAreListedReadRenamedTaggedAndDeleted() throws Exception {
        final int project;
        try (Connection db = connect()) {
            // The project takes the site administrator's site and that user as owner.
            project = insert(db, "INSERT INTO projects (id, created_at, updated_at, admin_insights_enabled, controlled_permissions_enabled,"
                    + " nested_projects_permissions_included, luid, name, lower_name, site_id, state, owner_id) SELECT nextval('projects_id_seq'),"
                    + " now(), now(), false, false, false, gen_random_uuid(), ?, lower(?), u.site_id, 'active', u.id FROM users u JOIN system_users s"
                    + " ON s.id = u.system_user_id WHERE s.name = ? RETURNING id", PREFIX + "fp", PREFIX + "fp", SITE_ADMIN);
            for (int i = 0; i < 2; i++) {
                // Two flows f0 and f1 with the same description, in the new project.
                insert(db, "INSERT INTO flows (id, created_at, updated_at, last_published_at, name, description, site_id, project_id, owner_id,"
                        + " luid, content_version, data_engine_extracts, extract_encryption_state, file_type, hidden, is_deleted, size) SELECT"
                        + " nextval('flows_id_seq'), now(), now(), now(), ?, 'orders', site_id, id, owner_id, gen_random_uuid(), 1, false, 0, 'tfl',"
                        + " false, false, 0 FROM projects WHERE id = ? RETURNING id", PREFIX + "f" + i, project);
            }
        }
        final WebClient admin = WebClient.signedIn(SITE_ADMIN);
        try {
            // The server administrator's rebuild must succeed before the listing can find the
            // flows.
            assertTrue(rebuildSearchIndex(WebClient.signedIn(SERVER_ADMIN)).contains("\"succeeded\":true"));
            final String listed = admin.call("getFlows", "{\"page\":{\"startIndex\":0,\"maxItems\":10},\"filter\":{\"operator\":\"and\","
                    + "\"clauses\":[{\"field\":\"projectName\",\"operator\":\"eq\",\"value\":\"" + PREFIX + "fp\"}]}}").body();
            // Filtered by project name, so exactly the two flows count.
            assertTrue(listed.contains("\"totalCount\":2") && listed.contains("\"name\":\"" + PREFIX + "f1\""), listed);
            final String[] flows = new String[2];
            try (Connection db = connect()) {
                for (int i = 0; i < 2; i++) {
                    // Ids are read by their original names, before any rename.
                    flows[i] = Integer.toString(insert(db, "SELECT id FROM flows WHERE name = ?", PREFIX + "f" + i));
                }
            }
            assertEquals("{\"result\":{}}", admin.call("setFlowName", "{\"id\":\"" + flows[0] + "\",\"name\":\"" + PREFIX + "g0\"}").body());
            assertEquals("{\"result\":{}}", admin.call("setFlowDescription", "{\"id\":\"" + flows[0] + "\",\"description\":\"daily orders\"}").body());
            // One tag for both flows in a single call.
            assertEquals("{\"result\":{}}", admin.call("addTagsToFlows", "{\"ids\":[\"" + flows[0] + "\",\"" + flows[1] + "\"],\"tags\":[\"sales\"]}").body());
            final String read = admin.call("getFlow", "{\"id\":\"" + flows[0] + "\"}").body();
            // The read shows the tag, the new name and the new description.
            assertTrue(read.contains("\"tags\":[\"sales\"]") && read.contains("\"name\":\"" + PREFIX + "g0\"")
                    && read.contains("\"description\":\"daily orders\""), read);
            // An empty name is refused with 24.
            assertError(24, admin.call("setFlowName", "{\"id\":\"" + flows[0] + "\",\"name\":\"\"}"));
            // An unknown flow reads as code 83.
            assertError(83, admin.call("getFlow", "{\"id\":\"999999\"}"));
            // The viewer's delete gives a per-id result with code 1.
            assertTrue(WebClient.signedIn(VIEWER).call("deleteFlows", "{\"ids\":[\"" + flows[1] + "\"]}").body().contains("\"code\":1,"));
            assertEquals("{\"result\":{}}", admin.call("deleteFlows", "{\"ids\":[\"" + flows[0] + "\",\"" + flows[1] + "\"]}").body());
            // After deletion the flow reads as code 83, the same as an unknown one.
            assertError(83, admin.call("getFlow", "{\"id\":\"" + flows[1] + "\"}"));
        } finally {
            // The project is deleted through the API; the answer is not checked, and stop() also
            // removes PREFIX% projects.
            admin.call("deleteProjects", "{\"ids\":[\"" + project + "\"]}");
        }
    }

    /** Comments on a view: two written and read in pages, one deleted; an empty text, an unknown type, a Viewer without read. */
    @Test
    void commentsOnAViewAreWrittenListedAndDeleted() throws Exception {
        final int[] ids = projectWithWorkbook(PREFIX + "cm");
        try {
            final WebClient admin = WebClient.signedIn(SITE_ADMIN);
            // commentableId is sent as a JSON number, not as a string.
            final String on = "\"commentableId\":" + ids[2] + ",\"commentableType\":\"view\"";
            // The regex needs the digits unquoted, which only the comment's own id has.
            final Matcher first = Pattern.compile("\"id\":(\\d+)") // the comment's own id, a number (its users' ids are strings)
                    .matcher(admin.call("newCreateComment", "{" + on + ",\"text\":\"first look\"}").body());
            assertTrue(first.find());
            // Sent as "view", answered as "VIEW".
            assertTrue(admin.call("newCreateComment", "{" + on + ",\"text\":\"second look\"}").body().contains("\"commentableType\":\"VIEW\""));
            // With one item per page the page shows "second look", so the newest comment comes
            // first.
            final String page = admin.call("getCommentsWithMentions", "{" + on + ",\"page\":{\"startIndex\":0,\"maxItems\":1}}").body();
            assertTrue(page.contains("\"totalCount\":2") && page.contains("\"moreItems\":true") && page.contains("\"text\":\"second look\"")
                    && page.contains("\"username\":\"" + SITE_ADMIN + "\""), page);
            // Empty text: 220000.
            assertError(220000, admin.call("newCreateComment", "{" + on + ",\"text\":\"\"}"));
            // An unknown commentable type: 220002.
            assertError(220002, admin.call("newCreateComment", "{\"commentableId\":" + ids[2] + ",\"commentableType\":\"banana\",\"text\":\"x\"}"));
            // A viewer without read on the view: 220003.
            assertError(220003, WebClient.signedIn(VIEWER).call("newCreateComment", "{" + on + ",\"text\":\"x\"}"));
            assertEquals("{\"result\":{}}", admin.call("newDeleteComment", "{\"commentId\":" + first.group(1) + "}").body());
            final String left = admin.call("newGetComments", "{" + on + "}").body();
            // One comment is left, and not the deleted one.
            assertTrue(left.contains("\"totalCount\":1,") && !left.contains("first look"), left);
        } finally {
            // The remaining comment and the projectWithWorkbook rows.
            try (Connection db = connect()) {
                update(db, "DELETE FROM comments WHERE commentable_type = 'View' AND commentable_id = ?", ids[2]);
                deleteProjectWithWorkbook(db, ids);
            }
        }
    }

    /** The signed-in user's welcome screen and metrics banner settings, written in UserService's own transactions. */
    @Test
    void welcomeScreenAndMetricsBannerSettingsAreStored() throws Exception {
        final WebClient viewer = WebClient.signedIn(VIEWER);
        // Packs both flags into one number, welcome screen 1 and metrics banner 2: welcome off
        // with banner on gives 0 + 2 = 2, and welcome on with banner off gives 1 + 0 = 1.
        final String stored = "SELECT CASE WHEN u.show_welcome_screen THEN 1 ELSE 0 END + CASE WHEN u.show_metrics_banner THEN 2 ELSE 0 END"
                + " FROM users u JOIN system_users s ON s.id = u.system_user_id JOIN sites t ON t.id = u.site_id WHERE s.name = ? AND t.url_namespace = ''";
        assertEquals("{\"result\":{}}", viewer.call("setShowWelcomeScreen", "{\"showWelcomeScreen\":false}").body());
        assertEquals("{\"result\":{}}", viewer.call("setShowMetricsBanner", "{\"showMetricsBanner\":true}").body());
        try (Connection db = connect()) {
            assertEquals(2, insert(db, stored, VIEWER));
        }
        // The opposite values; their answers are not checked, and the query below reads 1.
        viewer.call("setShowWelcomeScreen", "{\"showWelcomeScreen\":true}");
        viewer.call("setShowMetricsBanner", "{\"showMetricsBanner\":false}");
        try (Connection db = connect()) {
            assertEquals(1, insert(db, stored, VIEWER));
        }
        assertEquals("{\"result\":{}}", viewer.call("setSuppressGettingStartedNotifications", "{\"suppressGettingStartedNotifications\":true}").body());
        try (Connection db = connect()) {
            // The preference row is keyed by the system user's id.
            assertEquals(1, insert(db, "SELECT count(*) FROM user_prefs p JOIN system_users s ON s.id = p.user_id WHERE s.name = ?"
                    + " AND p.name = 'suppress_getting_started_notifications' AND p.value = 'true'", VIEWER));
        }
    }

    /**
     * Subscriptions to a view and a workbook on a subscription schedule of the server administrator's (subscriptions on
     * for the server and the site): created, listed, renamed, moved to another schedule and deleted; a workbook's data
     * condition, an unknown view and an unknown subscription are refused.
     */
    @Test
    void subscriptionsAreCreatedListedRescheduledAndDeleted() throws Exception {
        final int[] ids = projectWithWorkbook(PREFIX + "sb");
        try (Connection db = connect()) {
            // Subscriptions are switched on for the site looked up by url_namespace.
            update(db, "UPDATE sites SET subscriptions_enabled = true WHERE url_namespace = ?", "");
        }
        final WebClient server = WebClient.signedIn(SERVER_ADMIN);
        final String[] schedules = new String[2];
        // Two daily Subscription schedules, start times 180 and 240; the second is the move
        // target.
        for (int i = 0; i < 2; i++) {
            final Matcher schedule = Pattern.compile("\"id\":\"(\\d+)\"").matcher(server.call("createSchedule", "{\"name\":\"" + PREFIX + "sub" + i
                    + "\",\"priority\":50,\"scheduledAction\":\"Subscription\",\"parallel\":true,\"scheduleType\":\"Daily\",\"scheduleDetails\":{\"startTime\":"
                    + (180 + 60 * i) + "}}").body());
            assertTrue(schedule.find());
            schedules[i] = schedule.group(1);
        }
        final WebClient admin = WebClient.signedIn(SITE_ADMIN);
        try {
            // An open JSON fragment with schedule and subject; each call adds its target and
            // closes the object.
            final String on = "{\"scheduleId\":\"" + schedules[0] + "\",\"subject\":\"daily\",";
            final Matcher view = Pattern.compile("\"id\":\"(\\d+)\"").matcher(admin.call("createSubscription", on + "\"targetType\":\"View\",\"targetId\":\"" + ids[2] + "\"}").body());
            assertTrue(view.find());
            // A workbook subscription with the condition Always is accepted.
            assertTrue(admin.call("createSubscription", on + "\"targetType\":\"Workbook\",\"targetId\":\"" + ids[1] + "\",\"dataConditionType\":\"Always\"}").body().contains("\"id\""));
            // DataPresent is refused for a workbook with 80043.
            assertError(80043, admin.call("createSubscription", on + "\"targetType\":\"Workbook\",\"targetId\":\"" + ids[1] + "\",\"dataConditionType\":\"DataPresent\"}"));
            // An unknown view: 8. An unknown subscription: 29.
            assertError(8, admin.call("createSubscription", on + "\"targetType\":\"View\",\"targetId\":\"999999\"}"));
            assertError(29, admin.call("setSubscriptionSubject", "{\"id\":\"999999\",\"subject\":\"renamed\"}"));
            assertEquals("{\"result\":{}}", admin.call("setSubscriptionSubject", "{\"id\":\"" + view.group(1) + "\",\"subject\":\"renamed\"}").body());
            // The view subscription moves to the second schedule.
            assertEquals("{\"result\":{}}", admin.call("setSubscriptionsSchedule", "{\"ids\":[\"" + view.group(1) + "\"],\"scheduleId\":\"" + schedules[1] + "\"}").body());
            final String listed = admin.call("getSubscriptions", "{\"page\":{\"startIndex\":0,\"maxItems\":100}}").body();
            // The listing shows the new subject and schedule, and the workbook subscription's type
            // in upper case.
            assertTrue(listed.contains("\"subject\":\"renamed\"") && listed.contains("\"scheduleId\":\"" + schedules[1] + "\"")
                    && listed.contains("\"targetType\":\"WORKBOOK\""), listed);
            // One real id and one unknown in a single delete.
            final String deleted = admin.call("deleteSubscriptions", "{\"ids\":[\"" + view.group(1) + "\",\"999999\"]}").body();
            // Only the unknown id gets a result, with code 29; the deleted id does not appear.
            assertTrue(!objectWith(deleted, "\"id\":\"999999\"", "\"code\":29").isEmpty() && !deleted.contains("\"id\":\"" + view.group(1) + "\""), deleted);
            assertTrue(!admin.call("getSubscriptions", "{\"page\":{\"startIndex\":0,\"maxItems\":100}}").body().contains("\"subject\":\"renamed\""));
        } finally {
            // Subscriptions and tasks on both schedules, then the schedules and the
            // projectWithWorkbook rows.
            try (Connection db = connect()) {
                update(db, "DELETE FROM subscriptions WHERE schedule_id IN (?, ?)", Integer.parseInt(schedules[0]), Integer.parseInt(schedules[1]));
                update(db, "DELETE FROM tasks WHERE schedule_id IN (?, ?)", Integer.parseInt(schedules[0]), Integer.parseInt(schedules[1]));
                update(db, "DELETE FROM schedules WHERE id IN (?, ?)", Integer.parseInt(schedules[0]), Integer.parseInt(schedules[1]));
                deleteProjectWithWorkbook(db, ids);
            }
        }
    }

    /**
     * A workbook's versions (version history on for the site): the head and an older one listed, the older one's content
     * deleted; the head, an unknown version and a Viewer's delete are refused.
     */
    @Test
    void workbookVersionsAreListedAndAnOlderOneDeleted() throws Exception {
        final int[] ids = projectWithWorkbook(PREFIX + "vs");
        try (Connection db = connect()) {
            // Version history is switched on for the site.
            update(db, "UPDATE sites SET version_history_enabled = true WHERE url_namespace = ?", "");
            // The head becomes version 2, and one older row is added below as version 1.
            update(db, "UPDATE workbooks SET content_version = 2 WHERE id = ?", ids[1]);
            update(db, "INSERT INTO workbook_versions (id, workbook_id, version_number, published_at, publisher_id, site_id, size, content_key)"
                    + " SELECT nextval('workbook_versions_id_seq'), id, 1, now() - interval '1 day', owner_id, site_id, 10, 'old' FROM workbooks WHERE id = ?", ids[1]);
        }
        try {
            final WebClient admin = WebClient.signedIn(SITE_ADMIN);
            final String filter = "{\"filter\":{\"operator\":\"and\",\"clauses\":[{\"field\":\"workbookId\",\"operator\":\"eq\",\"value\":\"" + ids[1] + "\"}]}}";
            final String listed = admin.call("getWorkbookVersions", filter).body();
            // Two versions, head and 1, with ids written as workbook id @ version: workbook 57
            // gives "57@1".
            assertTrue(listed.contains("\"totalCount\":2") && listed.contains("\"id\":\"" + ids[1] + "@1\""), listed);
            // The viewer's delete gives per-id code 1.
            assertTrue(WebClient.signedIn(VIEWER).call("deleteWorkbookVersions", "{\"ids\":[\"" + ids[1] + "@1\"]}").body().contains("\"code\":1,"));
            // The head version may not be deleted: 73.
            assertTrue(admin.call("deleteWorkbookVersions", "{\"ids\":[\"" + ids[1] + "@2\"]}").body().contains("\"code\":73,"));
            // A version that does not exist: 108.
            assertTrue(admin.call("deleteWorkbookVersions", "{\"ids\":[\"" + ids[1] + "@7\"]}").body().contains("\"code\":108,"));
            assertEquals("{\"result\":{}}", admin.call("deleteWorkbookVersions", "{\"ids\":[\"" + ids[1] + "@1\"]}").body());
            // The older version is listed as deleted.
            assertTrue(admin.call("getWorkbookVersions", filter).body().contains("\"deleted\":true"));
        } finally {
            try (Connection db = connect()) {
                update(db, "DELETE FROM workbook_versions WHERE workbook_id = ?", ids[1]);
                deleteProjectWithWorkbook(db, ids);
            }
        }
    }

    /**
     * A workbook published through the REST API and overwritten with version history on (the REST API's site update):
     * the overwrite keeps the first publish's file as version 1, to which the web client reverts the workbook (a third
     * version, with the sheet the overwrite dropped); version 1's stored file is read for a connection check (a connection
     * it doesn't hold: not found); no credentials, the head and an unknown version are refused.
     */
    @Test
    void aWorkbookIsRevertedToTheVersionItsOverwriteKept() throws Exception {
        final int[] ids = projectWithWorkbook(PREFIX + "rv");
        // The REST site update template; %s sets revisionHistoryEnabled.
        final String history = "<tsRequest><site revisionHistoryEnabled=\"%s\" revisionLimit=\"10\"/></tsRequest>";
        int workbook = 0;
        try {
            // An empty path addresses the site itself, updated by the server administrator.
            assertEquals(200, rest(SERVER_ADMIN, "PUT", "", "application/xml", String.format(history, "true")).statusCode());
            final String project = projectLuid(ids[0]);
            // The first pass publishes, the second overwrites with overwrite=true. Only the first
            // file has the Margin sheet, so the kept version 1 holds it and the head does not.
            for (String query : new String[] {"", "?overwrite=true"}) {
                final String twb = "<?xml version='1.0' encoding='utf-8' ?><workbook version='18.1'><datasources><datasource caption='sales'"
                        + " inline='true' name='postgres.1' version='18.1'><connection class='postgres' dbname='sales' port='5432' server='db.example'"
                        + " username='dana'/></datasource></datasources><worksheets><worksheet name='Revenue'/>"
                        + (query.isEmpty() ? "<worksheet name='Margin'/>" : "") + "</worksheets></workbook>";
                final HttpResponse<String> published = multipart("/workbooks" + query, "<tsRequest><workbook name=\"" + PREFIX
                        + "rb\" showTabs=\"true\"><project id=\"" + project + "\"/></workbook></tsRequest>", "tableau_workbook", "rb.twb", twb);
                assertEquals(201, published.statusCode(), published.body());
            }
            try (Connection db = connect()) {
                // The workbook the two publishes made in the test's project.
                workbook = insert(db, "SELECT id FROM workbooks WHERE name = ? AND project_id = ?", PREFIX + "rb", ids[0]);
            }
            final WebClient admin = WebClient.signedIn(SITE_ADMIN);
            final String filter = "{\"filter\":{\"operator\":\"and\",\"clauses\":[{\"field\":\"workbookId\",\"operator\":\"eq\",\"value\":\"" + workbook + "\"}]}}";
            final String listed = admin.call("getWorkbookVersions", filter).body();
            // Version 1 and the head are listed.
            assertTrue(listed.contains("\"totalCount\":2") && listed.contains("\"id\":\"" + workbook + "@1\""), listed);
            // Template for a check of version 1; %s takes the credentials.
            final String check = "{\"id\":\"" + workbook + "\",\"version\":\"1\",\"credentials\":[%s]}";
            // No credentials: 24.
            assertError(24, admin.call("checkWorkbookVersionConnections", String.format(check, "")));
            // The connection member is a JSON string holding escaped JSON, since each \\\" in the
            // Java literal becomes \" in the params.
            final String notInFile = admin.call("checkWorkbookVersionConnections", String.format(check,
                    "{\"connection\":\"{\\\"class\\\":\\\"postgres\\\",\\\"server\\\":\\\"db9.example\\\"}\",\"username\":\"dana\"}")).body();
            // A server the version's file does not hold gives per-item code 60002.
            assertTrue(notInFile.contains("\"code\":60002,"), notInFile);
            final String reverted = admin.call("revertWorkbook", "{\"id\":\"" + workbook + "\",\"version\":1}").body();
            // The revert answers only whether scheduled extract credentials may not be restored.
            assertEquals("{\"result\":{\"scheduledExtractCredentialsMayNotBeRestored\":false}}", reverted);
            try (Connection db = connect()) {
                // Three content versions: the publish, the overwrite, the revert.
                assertEquals(3, insert(db, "SELECT content_version FROM workbooks WHERE id = ?", workbook));
                // The Margin view the overwrite dropped is back.
                assertEquals(1, insert(db, "SELECT count(*) FROM views WHERE workbook_id = ? AND name = ?", workbook, "Margin"));
            }
            // The head version (3) and an unknown one (7) are both refused with 108.
            assertError(108, admin.call("revertWorkbook", "{\"id\":\"" + workbook + "\",\"version\":3}"));
            assertError(108, admin.call("revertWorkbook", "{\"id\":\"" + workbook + "\",\"version\":7}"));
        } finally {
            // Version history is switched off again even after a failure.
            assertEquals(200, rest(SERVER_ADMIN, "PUT", "", "application/xml", String.format(history, "false")).statusCode());
            try (Connection db = connect()) {
                // 0 means the workbook was never found, so there is nothing to delete.
                if (workbook != 0) {
                    assertSucceeded(WebClient.signedIn(SITE_ADMIN).call("deleteWorkbooks", "{\"ids\":[\"" + workbook + "\"]}"));
                    // the version rows, and the jobs the deletion and the site update queue for the backgrounder (not run here)
                    update(db, "DELETE FROM workbook_versions WHERE workbook_id = ?", workbook);
                }
                // Removes jobs titled with the workbook id and the project's site id, found by
                // their fixed title prefixes.
                update(db, "DELETE FROM background_jobs WHERE title IN (?, ?)", "DeleteWorkbookVersionContentJob-" + workbook,
                        "DeleteVersionsOverLimitJob-site-" + insert(db, "SELECT site_id FROM projects WHERE id = ?", ids[0]));
                deleteProjectWithWorkbook(db, ids);
            }
        }
    }

    /**
     * A metric of a view of a workbook published through the REST API (vizportal with features.MetricsProxy and
     * MetricsDataPipeline, the metrics gateway's stand-in): created in the workbook's project, read, renamed, described,
     * listed and deleted; an unknown view and a Viewer's creation are refused.
     */
    @Test
    void aMetricIsCreatedFromAViewReadUpdatedAndDeleted() throws Exception {
        final int[] ids = projectWithWorkbook(PREFIX + "mt");
        int workbook = 0;
        try {
            final String project = projectLuid(ids[0]);
            // A workbook with one worksheet, published to the test's project.
            final HttpResponse<String> published = multipart("/workbooks", "<tsRequest><workbook name=\"" + PREFIX + "mw\" showTabs=\"true\"><project id=\""
                    + project + "\"/></workbook></tsRequest>", "tableau_workbook", "mw.twb",
                    "<?xml version='1.0' encoding='utf-8' ?><workbook version='18.1'><worksheets><worksheet name='Revenue'/></worksheets></workbook>");
            assertEquals(201, published.statusCode(), published.body());
            final int view;
            try (Connection db = connect()) {
                workbook = insert(db, "SELECT id FROM workbooks WHERE name = ? AND project_id = ?", PREFIX + "mw", ids[0]);
                // Its only view, the one the metric is made from.
                view = insert(db, "SELECT id FROM views WHERE workbook_id = ?", workbook);
            }
            final WebClient admin = WebClient.signedIn(SITE_ADMIN);
            // Template: %s takes the view id; the name is PREFIX + "m".
            final String create = "{\"viewId\":\"%s\",\"metricName\":\"" + PREFIX + "m\",\"metricDefinition\":\"e30=\"}";
            final HttpResponse<String> created = admin.call("createMetricFromView", String.format(create, view));
            // The answer names the new metric.
            assertTrue(created.statusCode() == 200 && created.body().contains("\"name\":\"" + PREFIX + "m\""), created.body());
            final String id;
            try (Connection db = connect()) {
                // The metric lands in the workbook's project.
                id = Integer.toString(insert(db, "SELECT id FROM metrics WHERE name = ? AND project_id = ?", PREFIX + "m", ids[0]));
            }
            assertEquals("{\"result\":{}}", admin.call("renameMetric", "{\"id\":\"" + id + "\",\"name\":\"" + PREFIX + "m2\"}").body());
            assertEquals("{\"result\":{}}", admin.call("setMetricDescription", "{\"id\":\"" + id + "\",\"description\":\"weekly\"}").body());
            final String read = admin.call("getMetric", "{\"id\":\"" + id + "\"}").body();
            // The read shows the rename, the description and the project's name.
            assertTrue(read.contains("\"name\":\"" + PREFIX + "m2\"") && read.contains("\"description\":\"weekly\"")
                    && read.contains("\"project\":{\"name\":\"" + PREFIX + "mt\""), read);
            String listed = "";
            // Up to 40 polls, 250 ms apart, until the metric id appears.
            for (int i = 0; i < 40 && !listed.contains("\"id\":\"" + id + "\""); i++, Thread.sleep(250)) {
                listed = admin.call("getMetrics", "{\"page\":{\"startIndex\":0,\"maxItems\":50}}").body();
            }
            assertTrue(listed.contains("\"id\":\"" + id + "\""), listed); // listed once the search index has taken it
            // An unknown view: 8. A viewer gets the same code for a real view.
            assertError(8, admin.call("createMetricFromView", String.format(create, 999999)));
            assertError(8, WebClient.signedIn(VIEWER).call("createMetricFromView", String.format(create, view)));
            // The viewer's delete gives per-id code 1.
            assertTrue(WebClient.signedIn(VIEWER).call("deleteMetrics", "{\"ids\":[\"" + id + "\"]}").body().contains("\"code\":1,"));
            assertEquals("{\"result\":{}}", admin.call("deleteMetrics", "{\"ids\":[\"" + id + "\"]}").body());
            // A deleted metric reads as 300404.
            assertError(300404, admin.call("getMetric", "{\"id\":\"" + id + "\"}"));
        } finally {
            try (Connection db = connect()) {
                // PREFIX + "m%" matches both the first and the renamed metric.
                update(db, "DELETE FROM metrics WHERE name LIKE ?", PREFIX + "m%");
                if (workbook != 0) {
                    assertSucceeded(WebClient.signedIn(SITE_ADMIN).call("deleteWorkbooks", "{\"ids\":[\"" + workbook + "\"]}"));
                }
                deleteProjectWithWorkbook(db, ids);
            }
        }
    }

    /** A REST API publish of the site administrator's, multipart/mixed: the request payload, then the file in the part named. */
    private static HttpResponse<String> multipart(String path, String payload, String part, String fileName, String file) throws Exception {
        // The boundary is "B"; a request_payload part with the XML payload, then the file part.
        // The body is a String, so the file must be text, as the .tds and .twb files here are.
        return rest(SITE_ADMIN, "POST", path, "multipart/mixed; boundary=B", "--B\r\nContent-Disposition: form-data; name=\"request_payload\"\r\n"
                + "Content-Type: text/xml\r\n\r\n" + payload + "\r\n--B\r\nContent-Disposition: form-data; name=\"" + part + "\"; filename=\""
                + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n" + file + "\r\n--B--\r\n");
    }

    /** A REST API request of the user's (signed in to the Default site for it) to a path under that site. */
    private static HttpResponse<String> rest(String user, String method, String path, String contentType, String body) throws Exception {
        // REST API root of the current s_port.
        final String base = "http://127.0.0.1:" + s_port + "/vizportal/api/rest/3.15";
        // A fresh client with no cookie handler; the REST token goes in a header instead.
        final HttpClient http = HttpClient.newHttpClient();
        // Signs in on each call, to the site whose contentUrl is the bound value.
        final String signedIn = http.send(HttpRequest.newBuilder(URI.create(base + "/auth/signin")).header("Content-Type", "application/xml")
                .POST(HttpRequest.BodyPublishers.ofString("<tsRequest><credentials name=\"" + user + "\" password=\"" + PASSWORD
                        + "\"><site contentUrl=\"\"/></credentials></tsRequest>")).build(), HttpResponse.BodyHandlers.ofString()).body();
        // The site id and the token are read from the sign-in answer's attributes.
        final Matcher site = Pattern.compile("<site id=\"([^\"]+)\"").matcher(signedIn);
        final Matcher token = Pattern.compile("token=\"([^\"]+)\"").matcher(signedIn);
        // A failed sign-in shows its answer.
        assertTrue(site.find() && token.find(), signedIn);
        // The path is appended under /sites/<id>, so an empty path addresses the site itself.
        return http.send(HttpRequest.newBuilder(URI.create(base + "/sites/" + site.group(1) + path)).header("Content-Type", contentType)
                .header(RestApiPublishingController.REST_API_AUTH_TOKEN, token.group(1)).method(method, HttpRequest.BodyPublishers.ofString(body))
                .build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * A data alert on a view (its row as the alert's creation leaves it; creating one asks the viz engine): listed with its
     * recipients, given the site administrator as recipient once the user has an email, rid of it, then deleted; an
     * unknown alert is not found.
     */
    @Test
    void dataAlertsAreListedGivenRecipientsAndDeleted() throws Exception {
        final int[] ids = projectWithWorkbook(PREFIX + "da");
        final int alert;
        final int owner;
        try (Connection db = connect()) {
            owner = userId(SITE_ADMIN);
            // The alert copies creator, site and workbook from the view; its title carries the
            // prefix.
            alert = insert(db, "INSERT INTO data_alerts (id, created_at, updated_at, creator_id, data_specification, device_type, failure_count, luid,"
                    + " public, site_id, suspend_state, title, view_id, workbook_id, notification_interval_in_minutes) SELECT nextval('data_alerts_id_seq'),"
                    + " now(), now(), owner_id, '<spec/>', 0, 0, gen_random_uuid(), false, site_id, 0, ?, id, workbook_id, 60 FROM views WHERE id = ?"
                    + " RETURNING id", PREFIX + "low", ids[2]);
        }
        try {
            final WebClient admin = WebClient.signedIn(SITE_ADMIN);
            // The site administrator as recipient of the alert.
            final String recipient = "{\"dataAlertIds\":[\"" + alert + "\"],\"userIds\":[\"" + owner + "\"]}";
            // With no email on the site administrator, as earlier tests leave it, adding gives
            // per-item code 10011.
            assertTrue(admin.call("addUsersToDataAlerts", recipient).body().contains("\"code\":10011,"));
            try (Connection db = connect()) {
                // An address derived from the name allows the addition.
                update(db, "UPDATE system_users SET email = ? WHERE name = ?", SITE_ADMIN + "@example.com", SITE_ADMIN);
            }
            assertEquals("{\"result\":{}}", admin.call("addUsersToDataAlerts", recipient).body());
            final String listed = admin.call("getDataAlertsForView", "{\"viewId\":\"" + ids[2] + "\"}").body();
            // The regex needs 1 followed by a comma or brace, so a count like 10 fails.
            assertTrue(listed.matches(".*\"recipientsCount\":1[,}].*") && listed.contains("\"title\":\"" + PREFIX + "low\""), listed);
            assertTrue(admin.call("getUsersForDataAlert", "{\"dataAlertId\":\"" + alert + "\"}").body().contains("\"username\":\"" + SITE_ADMIN + "\""));
            assertEquals("{\"result\":{}}", admin.call("removeUsersFromDataAlerts", recipient).body());
            // After removal the alert has no recipients.
            assertTrue(admin.call("getUsersForDataAlert", "{\"dataAlertId\":\"" + alert + "\"}").body().contains("\"totalCount\":0"));
            final String deleted = admin.call("deleteDataAlerts", "{\"ids\":[\"" + alert + "\",\"999999\"]}").body();
            // Only the unknown id gets a result, with code 80.
            assertTrue(!objectWith(deleted, "\"id\":\"999999\"", "\"code\":80").isEmpty() && !deleted.contains("\"id\":\"" + alert + "\""), deleted);
            assertError(80, admin.call("getUsersForDataAlert", "{\"dataAlertId\":\"" + alert + "\"}"));
        } finally {
            try (Connection db = connect()) {
                // Recipients first, then the alert and the projectWithWorkbook rows.
                update(db, "DELETE FROM data_alerts_recipients WHERE data_alert_id = ?", alert);
                update(db, "DELETE FROM data_alerts WHERE id = ?", alert);
                deleteProjectWithWorkbook(db, ids);
            }
        }
    }

    /**
     * Impact analysis mail about a workbook, sent through the mail server the class starts on loopback (named in the
     * settings): the sender is its To, the recipient a Bcc; an empty subject, and a Viewer without the right to send it.
     */
    @Test
    void impactAnalysisEmailsReachTheMailServer() throws Exception {
        final int[] ids = projectWithWorkbook(PREFIX + "ia");
        final int viewer;
        try (Connection db = connect()) {
            // Addresses derived from the names of the sender and the recipient.
            update(db, "UPDATE system_users SET email = name || '@example.com' WHERE name IN (?, ?)", SITE_ADMIN, VIEWER);
            viewer = userId(VIEWER);
        }
        try {
            // Template for the mail's subject; the recipient is the viewer.
            final String mail = "{\"contentType\":\"workbook\",\"contentId\":\"" + ids[1] + "\",\"subject\":\"%s\",\"body\":\"The column"
                    + " region goes on Monday.\",\"userIds\":[\"" + viewer + "\"]}";
            final WebClient admin = WebClient.signedIn(SITE_ADMIN);
            assertEquals("{\"result\":{}}", admin.call("sendImpactAnalysisEmails", String.format(mail, PREFIX + " change")).body());
            String sent = "";
            // Starts from a non-null value so the loop runs; it polls up to a minute at a time
            // until a mail to the viewer arrives, or stops at null on a timeout. Mails to others
            // are skipped.
            while (sent != null && !sent.startsWith(VIEWER + "@example.com\n")) {
                sent = MAILS.poll(1, TimeUnit.MINUTES);
            }
            // The viewer's mail carries the subject and the body.
            assertTrue(sent != null && sent.contains(PREFIX + " change") && sent.contains("region goes on Monday"), sent);
            // An empty subject: 24.
            assertError(24, admin.call("sendImpactAnalysisEmails", String.format(mail, "")));
            // The viewer may not send it.
            assertError(1, WebClient.signedIn(VIEWER).call("sendImpactAnalysisEmails", String.format(mail, PREFIX + " change")));
        } finally {
            try (Connection db = connect()) {
                update(db, "UPDATE system_users SET email = NULL WHERE name IN (?, ?)", SITE_ADMIN, VIEWER); // as the other tests find them
                deleteProjectWithWorkbook(db, ids);
            }
        }
    }

    /**
     * A data role made through the REST API (its field concept kept by the nlp service's stand-in, found at the settings'
     * worker0.nlp.port), read, listed (through the search index), given to another owner and deleted by the web client; the Viewer's
     * delete, an unknown one after.
     */
    @Test
    void aDataRoleIsReadAndDeleted() throws Exception {
        // Signs in inline, like rest(), but keeps the token for three REST requests.
        final String rest = "http://127.0.0.1:" + s_port + "/vizportal/api/rest/3.15";
        final HttpClient http = HttpClient.newHttpClient();
        final String signedIn = http.send(HttpRequest.newBuilder(URI.create(rest + "/auth/signin")).header("Content-Type", "application/xml")
                .POST(HttpRequest.BodyPublishers.ofString("<tsRequest><credentials name=\"" + SITE_ADMIN + "\" password=\"" + PASSWORD
                        + "\"><site contentUrl=\"\"/></credentials></tsRequest>")).build(), HttpResponse.BodyHandlers.ofString()).body();
        final Matcher site = Pattern.compile("<site id=\"([^\"]+)\"").matcher(signedIn);
        final Matcher token = Pattern.compile("token=\"([^\"]+)\"").matcher(signedIn);
        // A failed sign-in shows its answer.
        assertTrue(site.find() && token.find(), signedIn);
        try {
            // in a project of the site administrator's (the search document of a data role reads its project's owner)
            final String project = http.send(HttpRequest.newBuilder(URI.create(rest + "/sites/" + site.group(1) + "/projects"))
                    .header("Content-Type", "application/xml").header(RestApiPublishingController.REST_API_AUTH_TOKEN, token.group(1))
                    .POST(HttpRequest.BodyPublishers.ofString("<tsRequest><project name=\"" + PREFIX + "Roles\"/></tsRequest>")).build(),
                    HttpResponse.BodyHandlers.ofString()).body();
            // The project's id attribute from its element in the answer.
            final Matcher projectId = Pattern.compile("<project [^>]*\\bid=\"([^\"]+)\"").matcher(project);
            assertTrue(projectId.find(), project);
            // A data role in that project with a field concept description.
            final String created = http.send(HttpRequest.newBuilder(URI.create(rest + "/sites/" + site.group(1) + "/dataRoles"))
                    .header("Content-Type", "application/xml").header(RestApiPublishingController.REST_API_AUTH_TOKEN, token.group(1))
                    .POST(HttpRequest.BodyPublishers.ofString("<tsRequest><dataRole name=\"" + PREFIX + "Region\" description=\"sales regions\">"
                            + "<project id=\"" + projectId.group(1) + "\"/><fieldConcept description=\"a sales region\"/></dataRole></tsRequest>")).build(),
                    HttpResponse.BodyHandlers.ofString()).body();
            // The new id from the "dataRoles/<n>" text in the answer.
            final Matcher id = Pattern.compile("dataRoles/(\\d+)").matcher(created);
            assertTrue(id.find(), created);
            final WebClient admin = WebClient.signedIn(SITE_ADMIN);
            final String read = admin.call("getDataRole", "{\"id\":\"" + id.group(1) + "\"}").body();
            // The read shows a field concept URI and the name.
            assertTrue(read.contains("\"fieldConceptUri\":\"urn:fieldconcept:") && read.contains("\"name\":\"" + PREFIX + "Region\""), read);
            // its field concept's indexing status, asked of the nlp service (which keeps sent values at once)
            final String uri = "{\"field_concept_uri\":\"" + read.replaceAll(".*\"fieldConceptUri\":\"([^\"]+)\".*", "$1") + "\"}";
            final String status = admin.call("getIndexingStatus", uri).body();
            // The status reports indexing complete with no error and value concept version 0.
            assertTrue(status.contains("\"fieldConceptIndexingStatusCode\":\"INDEXING_COMPLETE\"") && status.contains("\"fieldConceptIndexingErrorCode\":"
                    + "\"INDEXING_ERROR_UNSPECIFIED\"") && status.contains("\"fieldConceptIndexedValueConceptVersion\":0"), status);
            // listed from the search index, which the pending index queue fills a moment after the creation
            String listed = "";
            // Up to 40 polls, 500 ms apart, until the name is listed.
            for (int i = 0; i < 40 && !listed.contains("\"name\":\"" + PREFIX + "Region\""); i++, Thread.sleep(500)) {
                listed = admin.call("getDataRoles", "{\"page\":{\"startIndex\":0,\"maxItems\":50}}").body();
            }
            // The two lookaheads need the id and the description inside one flat object, in any
            // order.
            assertTrue(Pattern.compile("\\{(?=[^{}]*\"id\":\"" + id.group(1) + "\")(?=[^{}]*\"description\":\"sales regions\")").matcher(listed).find(), listed);
            // given to the server administrator: still read (its field concept, updated by the owner change, keeps the data role id)
            assertEquals("{\"result\":{}}", admin.call("setDataRolesOwner", "{\"ownerId\":\"" + userId(SERVER_ADMIN) + "\",\"ids\":[\"" + id.group(1) + "\"]}").body());
            assertTrue(admin.call("getDataRole", "{\"id\":\"" + id.group(1) + "\"}").body().contains("\"username\":\"" + SERVER_ADMIN + "\""));
            // The viewer's delete gives per-id code 1.
            assertTrue(WebClient.signedIn(VIEWER).call("deleteDataRoles", "{\"ids\":[\"" + id.group(1) + "\"]}").body().contains("\"code\":1,"));
            assertEquals("{\"result\":{}}", admin.call("deleteDataRoles", "{\"ids\":[\"" + id.group(1) + "\"]}").body());
            // A deleted data role reads as 81, and the NLP service reports its URI as not found.
            assertError(81, admin.call("getDataRole", "{\"id\":\"" + id.group(1) + "\"}"));
            assertTrue(admin.call("getIndexingStatus", uri).body().contains("NOT_FOUND"));
        } finally {
            try (Connection db = connect()) {
                // Removes the row if the test stopped before the API delete.
                update(db, "DELETE FROM data_roles WHERE name = ?", PREFIX + "Region");
            }
        }
    }

    /**
     * A catalog table's contact (features.ExternalContent; rows as the catalog writes them, the site administrator the contact):
     * the Viewer's removal refused, the contact kept.
     */
    @Test
    void aViewerCannotRemoveATablesContact() throws Exception {
        // The site administrator's site user, the table's contact.
        final int admin = userId(SITE_ADMIN);
        final int table;
        try (Connection db = connect()) {
            // A database row with id max(id) + 1, on the site administrator's site.
            final int database = insert(db, "INSERT INTO database_assets (id, created_at, updated_at, luid, name, site_id, connection_type, host_name,"
                    + " port, type, is_embedded, is_tombstoned, is_grouped_parent, controlled_permissions_enabled) SELECT coalesce(max(id), 0) + 1,"
                    + " now(), now(), gen_random_uuid(), ?, (SELECT site_id FROM users WHERE id = ?), 'postgres', 'db.example', 5432, 'DatabaseServer',"
                    + " false, false, false, false FROM database_assets RETURNING id", PREFIX + "cdb", admin);
            // A table in that database whose contact is the site administrator.
            table = insert(db, "INSERT INTO table_assets (id, created_at, updated_at, luid, name, full_name, table_schema, database_id, site_id,"
                    + " is_tombstoned, contact_id, contact_type) SELECT coalesce(max(id), 0) + 1, now(), now(), gen_random_uuid(), 'orders',"
                    + " 'public.orders', 'public', ?, (SELECT site_id FROM users WHERE id = ?), false, ?, 'User' FROM table_assets RETURNING id",
                    database, admin, admin);
        }
        try {
            final HttpResponse<String> removed = WebClient.signedIn(VIEWER).call("removeTablesContact", "{\"ids\":[\"" + table + "\"]}");
            // The refusal appears under errors.
            assertTrue(removed.body().contains("\"errors\""), removed.body());
            try (Connection db = connect()) {
                // coalesce turns a removed contact (NULL) into 0, which differs from any user id,
                // so a removal fails with "the contact removed".
                assertEquals(admin, insert(db, "SELECT coalesce(contact_id, 0) FROM table_assets WHERE id = ?", table), "the contact removed");
            }
        } finally {
            try (Connection db = connect()) {
                // The database is found through the table before the table row goes.
                update(db, "DELETE FROM database_assets WHERE id = (SELECT database_id FROM table_assets WHERE id = ?)", table);
                update(db, "DELETE FROM table_assets WHERE id = ?", table);
            }
        }
    }

    /**
     * A commenting mention of the site administrator in the user notification history, its rows as the mention generator and
     * the history DAO write them (the sender, the server administrator, has no image): listed to the recipient, then deleted.
     */
    @Test
    void aMentionNotificationIsListedToItsRecipientAndDeleted() throws Exception {
        final int[] ids = projectWithWorkbook(PREFIX + "un");
        // A random luid is the notification's API id.
        final java.util.UUID luid = java.util.UUID.randomUUID();
        try {
            // The server administrator writes the comment the mention refers to.
            final Matcher comment = Pattern.compile("\"id\":(\\d+)").matcher(WebClient.signedIn(SERVER_ADMIN)
                    .call("newCreateComment", "{\"commentableId\":" + ids[2] + ",\"commentableType\":\"view\",\"text\":\"look\"}").body());
            assertTrue(comment.find());
            try (Connection db = connect()) {
                // The notification: JSON content of typed field maps with the comment text and
                // view name, the server administrator as sender and the comment as subject.
                final int notification = insert(db, "INSERT INTO user_notifications (content, event_time, luid, notification_type, sender_user_id,"
                        + " subject_id, subject_type, site_id) SELECT ?, now(), ?, 'commenting_mention', ?, ?, 6, site_id FROM views WHERE id = ? RETURNING id",
                        "{\"intFields\":{},\"longFields\":{},\"doubleFields\":{},\"booleanFields\":{},\"stringFields\":{\"commentText\":\"look\","
                        + "\"viewName\":\"Overview\"},\"instantFields\":{},\"intLists\":{},\"longLists\":{},\"doubleLists\":{},\"stringLists\":{}}",
                        luid, userId(SERVER_ADMIN), Integer.parseInt(comment.group(1)), ids[2]);
                // A content reference from the notification to the view.
                update(db, "INSERT INTO user_notification_content_references (field_name, reference_id, reference_type, site_id, notification_id)"
                        + " SELECT 'viewEntity', id, 3, site_id, ? FROM views WHERE id = ?", notification, ids[2]);
                // The site administrator as the unread recipient.
                update(db, "INSERT INTO user_notification_recipients (notification_id, read_state, recipient_type, recipient_user_id, site_id)"
                        + " SELECT ?, false, 1, ?, site_id FROM views WHERE id = ?", notification, userId(SITE_ADMIN), ids[2]);
            }
            final WebClient admin = WebClient.signedIn(SITE_ADMIN);
            final String listed = admin.call("getUserNotifications", "{}").body();
            // The listing shows the sender's name, the luid and the comment text.
            assertTrue(listed.contains("\"senderDisplayName\":\"" + SERVER_ADMIN + "\"") && listed.contains("\"id\":\"" + luid + "\"")
                    && listed.contains("\"commentText\":\"look\""), listed);
            assertEquals("{\"result\":{}}", admin.call("deleteNotificationForUser", "{\"id\":\"" + luid + "\"}").body());
            // The deleted notification is no longer listed.
            assertTrue(!admin.call("getUserNotifications", "{}").body().contains(luid.toString()));
        } finally {
            try (Connection db = connect()) {
                // Recipients and content references before the notification, then the comment and
                // the projectWithWorkbook rows.
                final String notification = "(SELECT id FROM user_notifications WHERE luid = ?)";
                update(db, "DELETE FROM user_notification_recipients WHERE notification_id IN " + notification, luid);
                update(db, "DELETE FROM user_notification_content_references WHERE notification_id IN " + notification, luid);
                update(db, "DELETE FROM user_notifications WHERE luid = ?", luid);
                update(db, "DELETE FROM comments WHERE commentable_type = 'View' AND commentable_id = ?", ids[2]);
                deleteProjectWithWorkbook(db, ids);
            }
        }
    }

    /**
     * A directory group (an in-memory directory on loopback, a second vizportal whose users are the directory's):
     * imported by syncActiveDirectoryGroup with its two users, synced by syncActiveDirectoryGroups once one has left it;
     * an unknown group refused.
     */
    @Test
    @Order(1)
    void aDirectoryGroupIsImportedAndSynced() throws Exception {
        // Kept local so the finally block can shut it down.
        final com.unboundid.ldap.listener.InMemoryDirectoryServer directory = s_directory;
        final int port = s_port;
        // uri() now reaches the directory instance until the finally block restores the port.
        s_port = s_adPort;
        // get() waits for the background start and rethrows its failure as ExecutionException; the
        // try closes the instance at the end.
        try (TomcatWebApp ad = s_ad.get();
             Connection db = connect()) {
            final WebClient admin = new WebClient();
            // Up to 240 logins, 500 ms apart (about two minutes). Each failed try sets the three
            // users' roles again, since this instance's start also leaves them Unlicensed.
            for (int i = 0; i < 240 && admin.login(SERVER_ADMIN).statusCode() != 200; i++, Thread.sleep(500)) {
                siteRoles(db, SITE_ADMIN, 11, SERVER_ADMIN, 11, VIEWER, 5);
            }
            // The directory group by name and domain, left open so each call adds members and
            // closes it.
            final String sales = "{\"name\":\"" + PREFIX + "Sales\",\"domainName\":\"example.test\"";
            // The import runs as an action whose id the answer carries.
            final Matcher action = Pattern.compile("\"actionId\":\"(\\d+)\"").matcher(admin.call("syncActiveDirectoryGroup",
                    sales + ",\"siteRole\":\"Viewer\",\"grantLicenseMode\":\"onSync\"}").body());
            assertTrue(action.find());
            String state = "";
            // Up to 60 polls, 500 ms apart, until the state reads completed.
            for (int i = 0; i < 60 && !state.contains("\"state\":\"completed\""); i++, Thread.sleep(500)) {
                state = admin.call("getActionInfo", "{\"actionId\":\"" + action.group(1) + "\"}").body();
            }
            assertTrue(state.contains("\"succeeded\":true"), state);
            final String members = "SELECT count(*) FROM group_users gu JOIN groups g ON g.id = gu.group_id WHERE g.name = ?";
            // Both directory users are in the imported group.
            assertEquals(2, insert(db, members, PREFIX + "Sales"));
            // Deletes every memberOf value of one user's entry, taking that user out of the group.
            directory.modify("uid=" + PREFIX + "bob,dc=example,dc=test", new com.unboundid.ldap.sdk.Modification(
                    com.unboundid.ldap.sdk.ModificationType.DELETE, "memberOf"));
            assertSucceeded(admin.call("syncActiveDirectoryGroups", "{\"groups\":[" + sales + "}]}"));
            // After the sync one member is left.
            assertEquals(1, insert(db, members, PREFIX + "Sales"));
            // An unknown group: 15.
            assertError(15, admin.call("syncActiveDirectoryGroups", "{\"groups\":[{\"name\":\"" + PREFIX + "Nobody\",\"domainName\":\"example.test\"}]}"));
        } finally {
            // The port and the roles are restored for later tests, and the directory is shut down,
            // closing its connections.
            s_port = port;
            directory.shutDown(true);
            try (Connection db = connect()) {
                siteRoles(db, SITE_ADMIN, 11, SERVER_ADMIN, 11, VIEWER, 5);
            }
        }
    }

    /** The three users' site roles, which a vizportal's start sets Unlicensed. */
    /** The system schedules that the repository's migrations write are renamed and switched off and on by an administrator, not by a Viewer. */
    @Test
    void systemSchedulesAreRenamedAndSwitchedByAnAdministrator() throws Exception {
        final WebClient admin = WebClient.signedIn(SERVER_ADMIN);
        try (Connection db = connect()) {
            // A schedule the repository's migrations write, found by name.
            final int id = insert(db, "SELECT id FROM schedules WHERE name = ?", "Saturday night");
            assertEquals("{\"result\":{}}", admin.call("setScheduleName", "{\"id\":\"" + id + "\",\"name\":\"" + PREFIX + "Sat\"}").body());
            assertEquals("{\"result\":{}}", admin.call("setEnabledStatusForSchedules", "{\"ids\":[\"" + id + "\"],\"enabled\":false}").body());
            // Renamed and no longer active.
            assertEquals(1, insert(db, "SELECT count(*) FROM schedules WHERE id = ? AND name = ? AND NOT active", id, PREFIX + "Sat"));
            // A viewer may not rename it.
            assertError(1, WebClient.signedIn(VIEWER).call("setScheduleName", "{\"id\":\"" + id + "\",\"name\":\"x\"}"));
            // The original name and active state are restored.
            assertEquals("{\"result\":{}}", admin.call("setScheduleName", "{\"id\":\"" + id + "\",\"name\":\"Saturday night\"}").body());
            assertEquals("{\"result\":{}}", admin.call("setEnabledStatusForSchedules", "{\"ids\":[\"" + id + "\"],\"enabled\":true}").body());
        }
    }

    /** Only a system administrator migrates sites to self-service schedules (a site of no id migrates nothing). */
    @Test
    void selfServiceSchedulesMigrationIsForASystemAdministrator() throws Exception {
        // A site administrator is refused; the server administrator gets true for a site id no row
        // has.
        assertError(1, WebClient.signedIn(SITE_ADMIN).call("migrateToSelfServiceSchedules", "{\"siteIds\":[1]}"));
        assertEquals("{\"result\":true}", WebClient.signedIn(SERVER_ADMIN).call("migrateToSelfServiceSchedules", "{\"siteIds\":[999999]}").body());
    }

    /** The guest user is switched by a system administrator only; the licence (the stand-in's: none) holds no guest user, so enabling ends there. */
    @Test
    void theGuestUserIsSwitchedByASystemAdministratorAsTheLicenceAllows() throws Exception {
        final WebClient admin = WebClient.signedIn(SERVER_ADMIN);
        // %b takes the enabled value.
        final String guest = "{\"setting\":\"guestEnabled\",\"value\":%b}";
        // Enabling is refused with 58.
        assertError(58, admin.call("updateBooleanServerSetting", String.format(guest, true)));
        assertEquals("{\"result\":{}}", admin.call("updateBooleanServerSetting", String.format(guest, false)).body());
        // Disabled shows in the settings read without sign-in.
        assertTrue(admin.call("getServerSettingsUnauthenticated", "{}").body().contains("\"guestEnabled\":false"));
        // A site administrator is refused.
        assertError(1, WebClient.signedIn(SITE_ADMIN).call("updateBooleanServerSetting", String.format(guest, false)));
    }

    /** A site's extract task on a system administrator's schedule moves to a self-service copy of it, and the site's setting is on. */
    @Test
    void aSiteIsMigratedToSelfServiceSchedulesForRefresh() throws Exception {
        // An Extract schedule from the server administrator that the task starts on.
        final Matcher schedule = Pattern.compile("\"id\":\"(\\d+)\"").matcher(WebClient.signedIn(SERVER_ADMIN).call("createSchedule", "{\"name\":\""
                + PREFIX + "sss\",\"priority\":50,\"scheduledAction\":\"Extract\",\"parallel\":true,\"scheduleType\":\"Daily\",\"scheduleDetails\":{\"startTime\":180}}").body());
        assertTrue(schedule.find());
        try (Connection db = connect()) {
            // A new site with id max(id) + 1, copied from the Default site.
            final int site = insert(db, "SELECT max(id) + 1 FROM sites");
            copyOfDefaultSite(db, site, PREFIX + "sss", PREFIX + "sss");
            try {
                // An active refresh task on that site for object 1, on the new schedule.
                final int task = insert(db, "INSERT INTO tasks (id, created_at, updated_at, active, consecutive_failure_count, luid, obj_id, obj_type,"
                        + " priority, site_id, state, type, schedule_id) VALUES (nextval('tasks_id_seq'), now(), now(), true, 0, gen_random_uuid(), 1,"
                        + " 'Workbook', 50, ?, 0, 'RefreshExtractTask', ?) RETURNING id", site, Integer.parseInt(schedule.group(1)));
                final String sites = "{\"siteIds\":[" + site + "]}";
                // A site administrator is refused.
                assertError(1, WebClient.signedIn(SITE_ADMIN).call("migrateToSelfServiceSchedulesForRefresh", sites));
                assertEquals("{\"result\":true}", WebClient.signedIn(SERVER_ADMIN).call("migrateToSelfServiceSchedulesForRefresh", sites).body());
                // The task now sits on a schedule with defined_by 1 named "<name> [migrated at
                // ...".
                assertEquals(1, insert(db, "SELECT count(*) FROM tasks t JOIN schedules s ON s.id = t.schedule_id WHERE t.id = ? AND s.defined_by = 1"
                        + " AND s.name LIKE ?", task, PREFIX + "sss [migrated at %"));
                // The site's setting is on.
                assertEquals(1, insert(db, "SELECT count(*) FROM sites WHERE id = ? AND self_service_schedule_for_refresh_enabled", site));
            } finally {
                update(db, "DELETE FROM tasks WHERE site_id = ?", site);
                update(db, "DELETE FROM sites WHERE id = ?", site);
                // PREFIX + "sss%" covers both the original schedule and its migrated copy.
                update(db, "DELETE FROM schedules WHERE name LIKE ?", PREFIX + "sss%");
            }
        }
    }

    /** A site administrator's refused change of another site's bridge settings leaves that site as it was. */
    @Test
    void anotherSitesBridgeSettingsAreNotChanged() throws Exception {
        try (Connection db = connect()) {
            // A new site with id max(id) + 1, copied from the Default site.
            final int site = insert(db, "SELECT max(id) + 1 FROM sites");
            copyOfDefaultSite(db, site, PREFIX + "bridge", PREFIX + "bridge");
            try {
                // Starts with live query sync off.
                update(db, "UPDATE sites SET allow_live_query_sync = false WHERE id = ?", site);
                // The server administrator's call for this other site is refused.
                assertError(1, WebClient.signedIn(SERVER_ADMIN).call("updateSiteBridgeSettingsForSiteAdmin", "{\"id\":\"" + site
                        + "\",\"siteAdminBridgeSettings\":{\"remoteQueryingEnabled\":true}}"));
                // The flag is still off.
                assertEquals(0, insert(db, "SELECT count(*) FROM sites WHERE id = ? AND allow_live_query_sync", site));
            } finally {
                update(db, "DELETE FROM sites WHERE id = ?", site);
            }
        }
    }

    /** The site SAML settings are an administrator's; without a site SAML service (no base URL) the administrator's call ends there. */
    @Test
    void siteSamlSettingsAreAnAdministratorsAndNeedTheSiteSamlService() throws Exception {
        // A viewer is refused; a site administrator gets 67.
        assertError(1, WebClient.signedIn(VIEWER).call("getOrCreateSiteSAMLConfiguration", "{}"));
        assertError(67, WebClient.signedIn(SITE_ADMIN).call("getOrCreateSiteSAMLConfiguration", "{}"));
    }

    /**
     * A flow draft (a row as web authoring leaves it, web editing on for the site) is renamed, read and moved to another
     * project; an empty name and a Viewer's read are refused.
     */
    @Test
    void aFlowDraftIsRenamedReadAndMoved() throws Exception {
        final int[] from = projectWithWorkbook(PREFIX + "fda");
        final int[] to = projectWithWorkbook(PREFIX + "fdb");
        final int draft;
        final boolean webEditing;
        try (Connection db = connect()) {
            // Records whether web editing was on, so the finally block can restore it.
            webEditing = insert(db, "SELECT count(*) FROM sites WHERE url_namespace = ? AND web_editing_enabled", "") == 1;
            update(db, "UPDATE sites SET web_editing_enabled = true WHERE url_namespace = ?", "");
            // A draft in the first project, with the project's owner and site.
            draft = insert(db, "INSERT INTO flow_drafts (id, created_at, updated_at, content_version, data_engine_extracts, document_file_size,"
                    + " extract_encryption_state, flow_content_version, hidden, is_virtual_draft, kind, lock_version, luid, name, owner_id,"
                    + " packaged_files_size, project_id, site_id) SELECT nextval('flow_drafts_id_seq'), now(), now(), 1, false, 0, 0, 1, false, false,"
                    + " 'CLASSIC', 0, gen_random_uuid(), ?, owner_id, 0, id, site_id FROM projects WHERE id = ? RETURNING id", PREFIX + "draft", from[0]);
        }
        try {
            final WebClient admin = WebClient.signedIn(SITE_ADMIN);
            // An id fragment left open: callers add a name or close it.
            final String id = "{\"id\":\"" + draft + "\"";
            assertEquals("{\"result\":{}}", admin.call("setFlowDraftName", id + ",\"name\":\"" + PREFIX + "renamed\"}").body());
            final String read = admin.call("getFlowDraft", id + "}").body();
            assertTrue(read.contains("\"name\":\"" + PREFIX + "renamed\""), read);
            // Moved to the second project.
            assertSucceeded(admin.call("moveFlowDraftsToProject", "{\"projectId\":\"" + to[0] + "\",\"ids\":[\"" + draft + "\"]}"));
            try (Connection db = connect()) {
                // The row is in the second project.
                assertEquals(to[0], insert(db, "SELECT project_id FROM flow_drafts WHERE id = ?", draft));
            }
            // Empty name: 24. A viewer's read: 280021.
            assertError(24, admin.call("setFlowDraftName", id + ",\"name\":\"\"}"));
            assertError(280021, WebClient.signedIn(VIEWER).call("getFlowDraft", id + "}"));
        } finally {
            // Deletes the draft, restores web editing as it was, then both projects' rows.
            try (Connection db = connect()) {
                update(db, "DELETE FROM flow_drafts WHERE id = ?", draft);
                update(db, "UPDATE sites SET web_editing_enabled = ? WHERE url_namespace = ?", webEditing, "");
                deleteProjectWithWorkbook(db, from);
                deleteProjectWithWorkbook(db, to);
            }
        }
    }
}
