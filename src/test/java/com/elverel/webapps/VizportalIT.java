/*
 * Integration test that starts the vizportal web app once in Tomcat for the whole class and checks
 * each way in: status pages, REST, the web client's JSON API, client XML, OAuth and oEmbed, three
 * gRPC servers, and the Thrift maintenance service's search index rebuild. start() picks free
 * ports and writes the registration file that names the gRPC ports. It then seeds a viewer with a
 * hashed password, a project, a workbook and a read permission, and launches the app with its
 * feature settings. Tests read the static ports and ids that start() sets, and stop() closes the
 * app and deletes the seeded rows. The two search tests make their own sites and start an in-JVM
 * Solr through startSolr.
 */
package com.elverel.webapps;

import static com.elverel.testsupport.RepositoryRows.PORT;
import static com.elverel.testsupport.RepositoryRows.connect;
import static com.elverel.testsupport.RepositoryRows.copyOfDefaultSite;
import static com.elverel.testsupport.RepositoryRows.insert;
import static com.elverel.testsupport.RepositoryRows.siteUser;
import static com.elverel.testsupport.RepositoryRows.systemUser;
import static com.elverel.testsupport.RepositoryRows.update;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.domain.user.auth.EncryptionService;
import com.elverel.vizportal.endpoint.VizportalMaintenanceService;
import com.vallalor.authentication.v1.AuthenticateUserRequest;
import com.vallalor.authorization.v1.AuthorizableType;
import com.vallalor.authorization.v1.AuthorizationServiceGrpc;
import com.vallalor.authorization.v1.Capability;
import com.vallalor.authorization.v1.UserHasCapabilityForResourceRequest;
import com.vallalor.core.configuration.GlobalSettingsServiceGrpc;
import com.vallalor.core.configuration.GlobalSettingsServiceOuterClass.GetBooleanRequest;
import com.vallalor.domain.content.v1.DatasourceServiceGrpc;
import com.vallalor.domain.content.v1.DatasourceServiceOuterClass.ListDatasourcesRequest;
import com.vallalor.domain.content.v1.GroupServiceGrpc;
import com.vallalor.domain.content.v1.GroupServiceOuterClass.GetGroupByNameAndDomainRequest;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceSystemServiceGrpc;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceSystemServiceProtobuf.GetTotalPublishedConnectionCountRequest;
import com.vallalor.sitesettings.v1.GetSiteSettingsRequest;
import com.vallalor.sitesettings.v1.SiteSettingsServiceGrpc;
import io.grpc.ManagedChannel;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.netty.shaded.io.grpc.netty.NettyChannelBuilder;
import java.io.IOException;
import java.math.BigInteger;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.spec.RSAPublicKeySpec;
import java.sql.Connection;
import java.sql.ResultSet;
import java.time.Duration;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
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
 * the repository and ZooKeeper that .ci/run starts (the shipped node settings, -Drepository.port picks another
 * PostgreSQL; the maintenance service on a free port), and each API answers through the program's own code. Its
 * gRPC servers (authorization, authentication, the shared monolith_grpc services) run as their settings enable
 * them, on the ports of the registration file its control app would write. The repository holds the Default site
 * and the local domain that repository.sh ships; the test writes a viewer of that site (with a password), a workbook
 * and a permission row for them itself (no administrator can be made while the licence is refused), and removes them
 * afterwards.
 * The search index rebuild indexes into Solr, which the test starts in this JVM on the node settings' search port
 * 18983 (stubs/solr/StandaloneSolr).
 */
class VizportalIT {

    /**
     * The current nanoTime in base 36 makes a name unique to this run; a nanoTime of 36, for
     * instance, would give "it10". stop() deletes workbooks, projects and system users that carry
     * this name, so it must not collide with rows the repository already holds.
     */
    private static final String USER = "it" + Long.toString(System.nanoTime(), 36);
    /**
     * Stored only as a salted hash in start(). The login tests send it RSA-encrypted, and the REST
     * sign-in test sends it as plain text.
     */
    private static final String PASSWORD = "secret123";

    /**
     * Stays null if start() fails before TomcatWebApp.start returns; stop() checks for that so it
     * still reaches the row cleanup.
     */
    private static TomcatWebApp s_vizportal;
    /**
     * Given to the app as a setting; the search tests open a Thrift socket on it to call
     * rebuildSearchIndex.
     */
    private static int s_maintenancePort;
    /**
     * This port and the next two are written into registration.json and later dialled by
     * channel(port) in the gRPC tests.
     */
    private static int s_authorizationPort;
    private static int s_authenticationPort;
    private static int s_sharedPort;
    /**
     * Id and luid of the Default site, the one whose url_namespace is empty; the shared services
     * test checks that the site settings service maps this luid back to this id.
     */
    private static int s_siteId;
    private static String s_siteLuid;
    /**
     * Id of the users row (the site user), not of the system_users row. The permission row, the
     * authorization test and the cleanup all use it.
     */
    private static int s_userId;
    private static int s_workbookId;
    /**
     * Set after the first Solr start so that a later search test reuses the running instance
     * instead of starting a second one on the same port.
     */
    private static boolean s_solrStarted;

    @BeforeAll
    static void start() throws Exception {
        // Ports are chosen before the app starts because they go into both the settings and the
        // registration file.
        s_maintenancePort = TomcatWebApp.freePort();
        s_authorizationPort = TomcatWebApp.freePort();
        s_authenticationPort = TomcatWebApp.freePort();
        s_sharedPort = TomcatWebApp.freePort();
        // The file is written before TomcatWebApp.start: per the class comment, the gRPC servers
        // listen on the ports this registration file names.
        final Path registration = Paths.get("target/it-tomcat/vizportal/config/vizportal_0.20241.0/registration.json");
        // Creates the config directories so the write does not fail on a fresh target directory.
        Files.createDirectories(registration.getParent());
        Files.writeString(registration, "{\"service\":\"vizportal\",\"host\":\"localhost\",\"ports\":{\"authorization\":"
                + s_authorizationPort + ",\"authentication\":" + s_authenticationPort + ",\"monolith_grpc\":" + s_sharedPort + "}}");
        // One connection is used for all seed rows; it is closed before the app starts.
        try (Connection db = connect()) {
            // A missing Default site fails the whole class here, before any row is written.
            try (ResultSet site = db.createStatement().executeQuery("SELECT id, luid FROM sites WHERE url_namespace = ''")) {
                assertTrue(site.next(), "the repository holds no Default site");
                s_siteId = site.getInt(1);
                s_siteLuid = site.getString(2);
            }
            // the password hashed and salted as the program's encryption service does it
            final EncryptionService encryption = new EncryptionService(null, null, null, null, null, null);
            // The salt is generated once and passed both to the hash and to the UPDATE, so the
            // stored salt is the one the hash was computed with.
            final String salt = encryption.generateSalt();
            // The user goes into the local domain with the lowest id. The SELECT runs through
            // insert, which returns the int in the first column. USER serves as both name and
            // display name.
            final int systemUserId = systemUser(db, USER, USER, insert(db, "SELECT min(id) FROM domains WHERE family = ?", "local"));
            update(db, "UPDATE system_users SET salt = ?, hashed_password = ? WHERE id = ?", salt,
                    encryption.calculatePasswordHash(PASSWORD, salt), systemUserId);
            // a viewer (site role 5) of the Default site
            s_userId = siteUser(db, s_siteId, systemUserId, 5);
            // Named USER so stop() can find the project by name. USER holds only "it" and base-36
            // digits, all lowercase, so lower_name equals name.
            final int projectId = insert(db, "INSERT INTO projects (id, created_at, updated_at, admin_insights_enabled,"
                    + " controlled_permissions_enabled, nested_projects_permissions_included, luid, name, lower_name, site_id, state)"
                    + " VALUES (nextval('projects_id_seq'), now(), now(), false, false, false, ?, ?, ?, ?, 'active') RETURNING id",
                    UUID.randomUUID(), USER, USER, s_siteId);
            // This workbook has no owner_id. The search tests use sites of their own for that
            // reason: the indexer skips a whole page that holds an ownerless workbook.
            s_workbookId = insert(db, "INSERT INTO workbooks (id, created_at, updated_at, first_published_at,"
                    + " last_published_at, name, repository_url, site_id, project_id, luid, state, revision, content_version,"
                    + " data_engine_extracts, display_tabs, default_view_index, extract_creation_pending, extract_encryption_state,"
                    + " incrementable_extracts, is_private, lock_version, published_all_sheets, refreshable_extracts, show_toolbar,"
                    + " size, view_count, is_deleted) VALUES (nextval('workbooks_id_seq'), now(), now(), now(), now(), ?, ?, ?, ?,"
                    + " ?, 'active', '1.0', 1, false, true, 0, 0, 0, false, false, 0, true, false, true, 0, 0, false) RETURNING id",
                    USER, USER, s_siteId, projectId, UUID.randomUUID());
            // the user may read the workbook (mode 3: allowed to the user), by the id of the capability named read
            insert(db, "INSERT INTO next_gen_permissions (id, authorizable_type, authorizable_id, grantee_id, grantee_type,"
                    + " capability_id, permission, site_id) VALUES (nextval('next_gen_permissions_id_seq'), 'Workbook', ?, ?, 'User',"
                    + " (SELECT id FROM capabilities WHERE name = 'read'), 3, ?) RETURNING id", s_workbookId, s_userId, s_siteId);
        }
        // Flat key/value pairs: each even index is a setting name and the odd index after it is
        // its value.
        final String[] settings = {"worker0.vizportal.maintenance.port", Integer.toString(s_maintenancePort),
            "features.MonolithGrpcAccess", "true", "features.PersonalSpace", "true", "features.CentralizedConnectionManagement", "true",
            "vizportal.authorization.server.enabled", "true", "vizportal.authentication.server.enabled", "true",
            "vizportal.monolith_grpc.server.enabled", "true",
            // the search index finds a view's project as the project refactoring does (the only way the code has)
            "features.RefactorProject", "true",
            // the published connections' ZooKeeper client, on the node's ZooKeeper (the feature is off on this node)
            "publishedconnections.zookeeper_hosts", "localhost:12181", "publishedconnections.zookeeper_session_timeout_millis", "15000",
            "publishedconnections.zookeeper_conn_timeout_millis", "15000", "publishedconnections.zookeeper_retry_delay_millis", "1000",
            "publishedconnections.zookeeper_retry_limit", "3"};
        // A LinkedHashMap keeps the settings in the order the array lists them.
        final Map<String, String> values = new java.util.LinkedHashMap<>();
        // Steps by two; an odd-length array would throw on settings[i + 1].
        for (int i = 0; i < settings.length; i += 2) {
            values.put(settings[i], settings[i + 1]);
        }
        // Passes the feature settings, overrides pgsql.port with the repository port from
        // RepositoryRows, and allows five minutes for startup.
        s_vizportal = TomcatWebApp.start("vizportal", values, Map.of("pgsql.port", PORT), Duration.ofMinutes(5));
    }

    @AfterAll
    static void stop() throws Exception {
        // Skipped when start() failed before the app was up.
        if (s_vizportal != null) {
            s_vizportal.close();
        }
        // The permission row is deleted first, then workbook, project, site user and system user,
        // so each row goes before the rows it refers to.
        try (Connection db = connect()) {
            for (String delete : new String[] {"DELETE FROM next_gen_permissions WHERE grantee_id = ? AND grantee_type = 'User'",
                    "DELETE FROM workbooks WHERE name = ?", "DELETE FROM projects WHERE name = ?", "DELETE FROM users WHERE id = ?",
                    "DELETE FROM system_users WHERE name = ?"}) {
                // Statements that contain "name" get USER as parameter; the others get s_userId.
                // For example, "DELETE FROM users WHERE id = ?" has no "name" and gets the user
                // id, while "DELETE FROM projects WHERE name = ?" gets USER.
                update(db, delete, delete.contains("name") ? USER : Integer.valueOf(s_userId));
            }
        }
    }

    /**
     * Plaintext channel to loopback. The ActorV1Context client interceptor carries the actor that
     * ActorV1Context.with sets, which the group service check relies on.
     */
    private static ManagedChannel channel(int port) {
        return NettyChannelBuilder.forAddress("127.0.0.1", port).usePlaintext().intercept(ActorV1Context.clientInterceptor()).build();
    }

    /**
     * A call with no parameters sends an empty JSON object.
     */
    private static HttpResponse<String> webClient(String method) throws IOException, InterruptedException {
        return webClient(method, "{}");
    }

    /**
     * Posts to /api/web/v1/<method> with the method name repeated in the body. params is spliced
     * in raw, so it must already be valid JSON; webClient("login", "{...}") posts
     * {"method":"login","params":{...}}.
     */
    private static HttpResponse<String> webClient(String method, String params) throws IOException, InterruptedException {
        return s_vizportal.post("/api/web/v1/" + method, "application/json", "{\"method\":\"" + method + "\",\"params\":" + params + "}");
    }

    @Test
    void answersItsStatusAndServerInfo() throws Exception {
        // A health check that answers 200 with status ok in its JSON.
        final HttpResponse<String> health = s_vizportal.get("/status/check/health");
        assertEquals(200, health.statusCode(), health.body());
        assertTrue(health.body().contains("\"status\":\"ok\""), health.body());
        final HttpResponse<String> ready = s_vizportal.get("/status/check/ready");
        assertEquals(200, ready.statusCode(), ready.body());
        // Each lookahead scans the same brace pair, which holds no nested braces. The match
        // therefore needs one object in which name Postgres and status ok both appear, in either
        // order.
        assertTrue(Pattern.compile("\\{(?=[^{}]*\"name\":\"Postgres\")(?=[^{}]*\"status\":\"ok\")").matcher(ready.body()).find(), ready.body());
        final HttpResponse<String> serverInfo = s_vizportal.get("/api/rest/3.15/serverInfo");
        assertEquals(200, serverInfo.statusCode(), serverInfo.body());
        // The build attribute of productVersion must be 20241.0, the version in the registration
        // path.
        assertTrue(serverInfo.body().contains("<productVersion build=\"20241.0\">"), serverInfo.body());
        // The legacy check answers plain text, compared exactly.
        assertEquals("vizportal is alive", s_vizportal.get("/check_status").body());
    }

    @Test
    void restSignInWithAWrongPasswordIsRefused() throws Exception {
        // An unknown user with a wrong password on the Default site, whose contentUrl is empty.
        final HttpResponse<String> signIn = s_vizportal.post("/api/rest/3.15/auth/signin", "application/xml",
                "<tsRequest><credentials name=\"nobody\" password=\"wrong\"><site contentUrl=\"\"/></credentials></tsRequest>");
        assertEquals(401, signIn.statusCode(), signIn.body());
        // 401001 is the REST API's sign-in failure code; the unlicensed-user test expects the same
        // code for a correct password.
        assertTrue(signIn.body().contains("<error code=\"401001\">"), signIn.body());
    }

    @Test
    void webClientGivesItsSettingsAndTheKeyToEncryptAPasswordWith() throws Exception {
        final HttpResponse<String> settings = webClient("getServerSettingsUnauthenticated");
        // This call needs no session and answers 200 with the server's default locale.
        assertEquals(200, settings.statusCode(), settings.body());
        assertTrue(settings.body().contains("\"defaultLocale\":\"en_US\""), settings.body());
        // the login key is kept in a new session: a transaction of a class built in source form
        final HttpResponse<String> key = webClient("generatePublicKey");
        assertEquals(200, key.statusCode(), key.body());
        // The modulus must be lowercase hex and the exponent hex 10001, which is 65537; keyId must
        // be word characters.
        assertTrue(key.body().matches("\\{\"result\":\\{\"keyId\":\"\\w+\",\"modulus\":\"[0-9a-f]+\",\"exponent\":\"10001\"}}"),
                key.body());
    }

    /** The password as hex RSA (PKCS#1 v1.5) under the public key of that modulus and exponent (hex), as the clients send it. */
    private static String encrypted(String modulus, String exponent, String password) throws Exception {
        // PKCS#1 v1.5 padding, as the comment above states the clients use.
        final Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
                new RSAPublicKeySpec(new BigInteger(modulus, 16), new BigInteger(exponent, 16))));
        // getBytes uses the platform charset, which gives the same bytes as ASCII for the ASCII
        // passwords used here. The output is lowercase hex, two characters per byte, so a 256-byte
        // modulus gives 512 characters.
        return HexFormat.of().formatHex(rsa.doFinal(password.getBytes()));
    }

    /**
     * Each call asks for a new key, so every login test gets its own keyId. Group 1 is the keyId,
     * group 2 the modulus and group 3 the exponent.
     */
    private static Matcher webClientKey() throws Exception {
        final Matcher key = Pattern.compile("\"keyId\":\"(\\w+)\",\"modulus\":\"(\\w+)\",\"exponent\":\"(\\w+)\"")
                .matcher(webClient("generatePublicKey").body());
        // Fails the calling test if the answer has no key, before any group is read.
        assertTrue(key.find());
        return key;
    }

    /** The Default site and the local domain are in the repository: initialization goes on to the licence, refused. */
    @Test
    void serverInitializationEndsInTheLicenceRefusal() throws Exception {
        // The keyId must go back with the ciphertext so the server can find the matching private
        // key.
        final Matcher key = webClientKey();
        final String password = encrypted(key.group(2), key.group(3), "secret123");
        final HttpResponse<String> initialized = webClient("initializeServerWithLocalUser", "{\"username\":\"admin\","
                + "\"displayName\":\"Admin\",\"encryptedPassword\":\"" + password + "\",\"keyId\":\"" + key.group(1) + "\"}");
        // The whole body is compared exactly. Initialization gets as far as the licence check,
        // which refuses the administrator with error code 50.
        assertEquals("{\"result\":{\"errors\":[{\"message\":\"No license is free for a system administrator (errorCode=50)\","
                + "\"code\":50}]}}", initialized.body());
    }

    /**
     * The viewer, left Unlicensed by vizportal's start, signs in with the right password: the web client's and the
     * client XML's login end in the program's unlicensed-user answer; the REST API answers every failed sign-in alike.
     */
    @Test
    void signInOfAnUnlicensedUserEndsInTheUnlicensedUserAnswer() throws Exception {
        // A new key per login; only the web client login below uses it.
        final Matcher key = webClientKey();
        final HttpResponse<String> login = webClient("login", "{\"username\":\"" + USER + "\",\"encryptedPassword\":\""
                + encrypted(key.group(2), key.group(3), PASSWORD) + "\",\"keyId\":\"" + key.group(1) + "\"}");
        // The right password still gets 401: the user has no licence, and the error code is 118.
        assertEquals(401, login.statusCode(), login.body());
        assertEquals("{\"result\":{\"errors\":[{\"message\":\"The user has no licence on the site (errorCode=118)\","
                + "\"code\":118}]}}", login.body());

        // the client XML's login key is the one its handshake keeps in the session of its cookies
        final HttpResponse<String> handshake = s_vizportal.get("/api/clientxml/auth");
        // The handshake's modulus and exponent come as XML elements in hex.
        final Matcher modulus = Pattern.compile("<modulus>(\\w+)</modulus><exponent>(\\w+)</exponent>").matcher(handshake.body());
        assertTrue(modulus.find(), handshake.body());
        // Each set-cookie header is cut down to its name=value part, and the parts are joined with
        // "; ". A header "a=b; Path=/" gives "a=b", which sends the login back to the session that
        // holds the key.
        final String cookies = String.join("; ", handshake.headers().allValues("set-cookie").stream()
                .map(cookie -> cookie.split(";")[0]).toArray(String[]::new));
        // The form values are not URL-encoded. USER is lowercase letters and digits, and the
        // ciphertext is hex, so neither contains a character that needs encoding.
        final HttpResponse<String> clientXml = s_vizportal.post("/api/clientxml/auth/login", "application/x-www-form-urlencoded",
                "username=" + USER + "&crypted=" + encrypted(modulus.group(1), modulus.group(2), PASSWORD), "Cookie", cookies);
        assertEquals(401, clientXml.statusCode(), clientXml.body());
        assertTrue(clientXml.body().contains("<code>118</code>"), clientXml.body());

        // REST takes the password in plain text. The answer is the same 401001 as for an unknown
        // user, so REST does not reveal that the user is unlicensed.
        final HttpResponse<String> rest = s_vizportal.post("/api/rest/3.15/auth/signin", "application/xml",
                "<tsRequest><credentials name=\"" + USER + "\" password=\"" + PASSWORD + "\"><site contentUrl=\"\"/></credentials></tsRequest>");
        assertEquals(401, rest.statusCode(), rest.body());
        assertTrue(rest.body().contains("<error code=\"401001\">"), rest.body());
    }

    /** Personal access tokens are off on this node: a REST sign-in with one gets the API's own refusal. */
    @Test
    void restSignInWithAPersonalAccessTokenIsRefusedWhileTheFeatureIsOff() throws Exception {
        // Token name and secret instead of name and password; the detail key in the answer names
        // the disabled feature.
        final HttpResponse<String> rest = s_vizportal.post("/api/rest/3.15/auth/signin", "application/xml",
                "<tsRequest><credentials personalAccessTokenName=\"pat1\" personalAccessTokenSecret=\"secret\"><site contentUrl=\"\"/>"
                        + "</credentials></tsRequest>");
        assertEquals(401, rest.statusCode(), rest.body());
        assertTrue(rest.body().contains("<detail>errors.signin_error.detail.personal_access_tokens_disabled</detail>"), rest.body());
    }

    @Test
    void clientXmlHandshakeAnswersTheServersAuthInfo() throws Exception {
        final HttpResponse<String> handshake = s_vizportal.get("/api/clientxml/auth");
        assertEquals(200, handshake.statusCode(), handshake.body());
        assertTrue(handshake.body().contains("<LoginUrl><ssl>no</ssl><url>/vizportal/api/clientxml/auth/login</url></LoginUrl>"),
                handshake.body());
        assertTrue(handshake.body().contains("<authentication_type>user-password</authentication_type>"), handshake.body());
    }

    /** OAuth's token endpoint is off on this node (access_token.enable=false); oEmbed is only for a public server. */
    @Test
    void oauthAndOEmbedAnswerAsTheNodeIsSet() throws Exception {
        // A refresh grant with an unknown token gets 400 with error "disabled", because the token
        // endpoint is turned off, not because the token is checked.
        final HttpResponse<String> token = s_vizportal.post("/oauth2/v1/token", "application/x-www-form-urlencoded",
                "grant_type=refresh_token&refresh_token=unknown&client_id=it&site_namespace=");
        assertEquals(400, token.statusCode(), token.body());
        assertTrue(token.body().contains("\"error\": \"disabled\""), token.body());
        // oEmbed answers 404 for any url on this node.
        assertEquals(404, s_vizportal.get("/oembed/v1?url=x").statusCode());
    }

    /**
     * vizportal's start leaves every site user as the licence allows: the viewer is Unlicensed, so the permission
     * check, which reads the user's site role, the permission rows and the capabilities of the repository, refuses
     * the read its row grants (the domain's own service and version 1).
     */
    @Test
    void authorizationServiceRefusesTheUnlicensedUserItsGrant() throws Exception {
        try (Connection db = connect()) {
            // The user was seeded with site role 5 (viewer). Finding 8 here shows that the app's
            // start has rewritten the role; the SELECT runs through insert, which returns the
            // first column.
            assertEquals(8, insert(db, "SELECT site_role_id FROM users WHERE id = ?", s_userId));
        }
        final ManagedChannel channel = channel(s_authorizationPort);
        try {
            // The domain's own authorization protobuf API: READ on the seeded workbook is refused
            // even though the permission row allows it.
            assertFalse(com.elverel.domain.authorization.protobuf.AuthorizationServiceGrpc.newBlockingStub(channel)
                    .withDeadlineAfter(1, TimeUnit.MINUTES).userHasCapabilityForResource(
                            com.elverel.domain.authorization.protobuf.AuthorizationServiceOuterClass.UserHasCapabilityForResourceRequest
                                    .newBuilder().setUserId(s_userId).setResourceId(s_workbookId)
                                    .setAuthorizableType(com.elverel.domain.authorization.protobuf.AuthorizableTypeOuterClass.AuthorizableType.WORKBOOK)
                                    .setCap(com.elverel.domain.authorization.protobuf.CapOuterClass.Cap.READ).build()).getHasPermission());
            // The same check through the v1 API with Capability.READ; both APIs must give the same
            // refusal.
            assertFalse(AuthorizationServiceGrpc.newBlockingStub(channel).withDeadlineAfter(1, TimeUnit.MINUTES)
                    .userHasCapabilityForResource(UserHasCapabilityForResourceRequest.newBuilder().setUserId(s_userId)
                            .setResourceId(s_workbookId).setAuthorizableType(AuthorizableType.WORKBOOK)
                            .setCapability(Capability.READ).build()).getHasPermission());
        } finally {
            // shutdownNow in finally closes the channel even when an assertion fails.
            channel.shutdownNow();
        }
    }

    @Test
    void authenticationServiceFindsNoUserForAnUnknownSession() {
        final ManagedChannel channel = channel(s_authenticationPort);
        try {
            // An unknown session token yields a reply without a user rather than an error status.
            assertFalse(com.vallalor.authentication.v1.AuthenticationServiceGrpc.newBlockingStub(channel)
                    .withDeadlineAfter(1, TimeUnit.MINUTES).authenticateUser(AuthenticateUserRequest.newBuilder()
                            .setSessionToken("unknown").setRemoteAddress("127.0.0.1").build()).hasUserV1());
        } finally {
            channel.shutdownNow();
        }
    }

    @Test
    void sharedServicesAnswerFromTheRepository() throws Exception {
        final ManagedChannel channel = channel(s_sharedPort);
        try {
            // The default passed is true, so a false answer shows the value comes from the
            // repository and not from the default.
            assertFalse(GlobalSettingsServiceGrpc.newBlockingStub(channel).withDeadlineAfter(1, TimeUnit.MINUTES)
                    .getBoolean(GetBooleanRequest.newBuilder().setName("remember_passwords_forever").setDef(true).build()).getValue());
            // The luid is looked up and the site's numeric id comes back as the vizportal id.
            assertEquals(s_siteId, SiteSettingsServiceGrpc.newBlockingStub(channel).withDeadlineAfter(1, TimeUnit.MINUTES)
                    .getSiteSettings(GetSiteSettingsRequest.newBuilder().setLuid(s_siteLuid).build()).getVizportalId());
            final DatasourceServiceGrpc.DatasourceServiceBlockingStub datasources =
                    DatasourceServiceGrpc.newBlockingStub(channel).withDeadlineAfter(1, TimeUnit.MINUTES);
            // The site is addressed as "sites/<id>"; the Default site holds no data sources, so
            // the first page of ten is empty.
            assertEquals(0, datasources.listDatasources(ListDatasourcesRequest.newBuilder().setSiteUri("sites/" + s_siteId)
                    .setPageSize(10).build()).getDatasourcesCount());
            // "site-1" does not have the "sites/<id>" form and is rejected with INVALID_ARGUMENT.
            assertEquals(Status.Code.INVALID_ARGUMENT, assertThrows(StatusRuntimeException.class, () -> datasources.listDatasources(
                    ListDatasourcesRequest.newBuilder().setSiteUri("site-1").setPageSize(10).build())).getStatus().getCode());
            // The site's numeric id is passed as the parent site luid string; the count of
            // published connections is 0.
            assertEquals(0, PublishedConnectionPersistenceSystemServiceGrpc.newBlockingStub(channel).withDeadlineAfter(1, TimeUnit.MINUTES)
                    .getTotalPublishedConnectionCount(GetTotalPublishedConnectionCountRequest.newBuilder()
                            .setParentSiteLuid(Integer.toString(s_siteId)).build()).getPublishedConnectionCount());
            // the group service acts for the caller's actor: the site's service process user here
            final GroupServiceGrpc.GroupServiceBlockingStub groups = GroupServiceGrpc.newBlockingStub(channel)
                    .withDeadlineAfter(1, TimeUnit.MINUTES);
            // A request for a group that does not exist in the local domain, marked as coming from
            // the service process user; it is shared by both calls below.
            final GetGroupByNameAndDomainRequest group = GetGroupByNameAndDomainRequest.newBuilder().setName("No such group")
                    .setDomain("local").setIsServiceProcessUser(true).build();
            // Without an actor on the call the service refuses the request with INVALID_ARGUMENT.
            assertEquals(Status.Code.INVALID_ARGUMENT,
                    assertThrows(StatusRuntimeException.class, () -> groups.getGroupByNameAndDomain(group)).getStatus().getCode());
            // With an actor for the Default site the lookup is carried out and ends in NOT_FOUND
            // for the missing group.
            assertEquals(Status.Code.NOT_FOUND, assertThrows(StatusRuntimeException.class, () -> ActorV1Context.with(
                    ProtobufActor.newBuilder().setSiteId(s_siteId).build()).call(() -> groups.getGroupByNameAndDomain(group)))
                    .getStatus().getCode());
        } finally {
            channel.shutdownNow();
        }
    }

    /** The rebuild indexes into Solr, started in this JVM on the node settings' search port 18983 (stubs/solr/StandaloneSolr). */
    @Test
    void rebuildSearchIndexIndexesASitesWorkbookIntoSolr() throws Exception {
        // Solr must be up before the rebuild writes into it.
        startSolr();
        // A random suffix makes the exact phrase query below match only this run's workbook, even
        // across repeated runs against the same repository.
        final String name = "Regional Sales " + UUID.randomUUID();
        final int siteId;
        try (Connection db = connect()) {
            // a site of its own, a copy of the Default site: the indexer takes each site's workbooks in pages, and a page
            // with a workbook that has no owner (the other tests' data) is skipped whole
            siteId = insert(db, "SELECT nextval('sites_id_seq')");
            // The copy gets a name and a url namespace of its own; "search" plus the id keeps the
            // namespace unique.
            copyOfDefaultSite(db, siteId, name, "search" + siteId);
            // The owner has site role 8 in the lowest-id domain; its display name Dana is checked
            // as owner_name.
            final int userId = siteUser(db, siteId, systemUser(db, "dana" + UUID.randomUUID(), "Dana",
                    insert(db, "SELECT min(id) FROM domains")), 8);
            // The project has the same name as the workbook and is checked as project_name; unlike
            // start()'s project it has an owner.
            final int projectId = insert(db, "INSERT INTO projects (id, created_at, updated_at, admin_insights_enabled,"
                    + " controlled_permissions_enabled, nested_projects_permissions_included, luid, name, lower_name, site_id, state,"
                    + " owner_id) VALUES (nextval('projects_id_seq'), now(), now(), false, false, false, ?, ?, lower(?), ?, 'active', ?)"
                    + " RETURNING id", UUID.randomUUID(), name, name, siteId, userId);
            // The workbook gets owner_id and modified_by_user_id, so the indexer does not skip its
            // page.
            final int workbookId = insert(db, "INSERT INTO workbooks (id, created_at, updated_at, first_published_at,"
                    + " last_published_at, name, repository_url, site_id, project_id, luid, state, revision, content_version,"
                    + " data_engine_extracts, display_tabs, default_view_index, extract_creation_pending, extract_encryption_state,"
                    + " incrementable_extracts, is_private, lock_version, published_all_sheets, refreshable_extracts, show_toolbar,"
                    + " size, view_count, is_deleted, owner_id, modified_by_user_id) VALUES (nextval('workbooks_id_seq'), now(), now(),"
                    + " now(), now(), ?, ?, ?, ?, ?, 'active', '1.0', 1, false, true, 0, 0, 0, false, false, 0, true, false, true, 0, 1,"
                    + " false, ?, ?) RETURNING id", name, name, siteId, projectId, UUID.randomUUID(), userId, userId);
            // One worksheet view for the workbook; per the RefactorProject setting's comment, the
            // index finds the view's project the way the project refactoring does.
            insert(db, "INSERT INTO views (id, created_at, updated_at, first_published_at, index, is_deleted, luid, name,"
                    + " repository_url, revision, sheet_id, sheettype, site_id, state, title, workbook_id, owner_id) VALUES"
                    + " (nextval('views_id_seq'), now(), now(), now(), 0, false, ?, ?, ?, '1.0', ?, 'worksheet', ?, 'active', ?, ?, ?)"
                    + " RETURNING id", UUID.randomUUID(), "Overview", name + "/sheets/Overview", "Overview", siteId, "Overview",
                    workbookId, userId);
        }

        // A binary Thrift protocol on a plain socket to the maintenance port. The query below runs
        // as soon as rebuildSearchIndex returns, with no wait.
        try (TSocket socket = new TSocket("127.0.0.1", s_maintenancePort)) {
            socket.open();
            new VizportalMaintenanceService.Client(new TBinaryProtocol(socket)).rebuildSearchIndex();
        }

        // The workbook core of the Solr started by startSolr.
        try (HttpSolrClient workbooks = new HttpSolrClient.Builder("http://127.0.0.1:18983/solr/workbook").build()) {
            // The name is quoted so Solr matches it as one phrase.
            final SolrDocumentList found = workbooks.query(new SolrQuery("name:\"" + name + "\"")).getResults();
            // On failure the assertion message is the app's log.
            assertEquals(1, found.getNumFound(), s_vizportal.log());
            // site_id is compared with an int, so the stored field must come back as an Integer.
            assertEquals(siteId, found.get(0).getFieldValue("site_id"));
            assertEquals(name, found.get(0).getFieldValue("project_name"));
            assertEquals("Dana", found.get(0).getFieldValue("owner_name"));
        }
    }

    /** A published data source and its connection get a document of the unified data source core in the rebuild. */
    @Test
    void rebuildSearchIndexIndexesASitesPublishedDatasourceIntoSolr() throws Exception {
        // The same in-JVM Solr; it starts only if the workbook search test has not started it
        // already.
        startSolr();
        final String name = "Orders " + UUID.randomUUID();
        final int datasourceId;
        try (Connection db = connect()) {
            // a site of its own, as the workbook's search test has it, with a project and a published data source
            final int siteId = insert(db, "SELECT nextval('sites_id_seq')");
            copyOfDefaultSite(db, siteId, name, "dssearch" + siteId);
            final int userId = siteUser(db, siteId, systemUser(db, "dana" + UUID.randomUUID(), "Dana",
                    insert(db, "SELECT min(id) FROM domains")), 8);
            final int projectId = insert(db, "INSERT INTO projects (id, created_at, updated_at, admin_insights_enabled,"
                    + " controlled_permissions_enabled, nested_projects_permissions_included, luid, name, lower_name, site_id, state,"
                    + " owner_id) VALUES (nextval('projects_id_seq'), now(), now(), false, false, false, ?, ?, lower(?), ?, 'active', ?)"
                    + " RETURNING id", UUID.randomUUID(), name, name, siteId, userId);
            // A connectable data source of db class postgres, owned and last modified by the new
            // user.
            datasourceId = insert(db, "INSERT INTO datasources (id, created_at, updated_at, first_published_at, last_published_at,"
                    + " name, repository_url, site_id, project_id, owner_id, modified_by_user_id, luid, state, revision, content_version,"
                    + " connectable, data_engine_extracts, db_class, extract_creation_pending, extract_encryption_state,"
                    + " incrementable_extracts, is_certified, is_hierarchical, lock_version, refreshable_extracts, size,"
                    + " using_remote_query_agent) VALUES (nextval('datasources_id_seq'), now(), now(), now(), now(), ?, ?, ?, ?, ?, ?,"
                    + " ?, 'active', '1.0', 1, true, false, 'postgres', 0, 0, false, false, false, 0, false, 0, false) RETURNING id",
                    name, "orders" + siteId, siteId, projectId, userId, userId, UUID.randomUUID());
            // The connection belongs to the data source: owner_type is Datasource and owner_id is
            // the data source id. Its dbname sales is checked as database_name.
            insert(db, "INSERT INTO data_connections (id, created_at, updated_at, dbclass, dbname, server, port, username, caption,"
                    + " name, datasource_id, owner_id, owner_type, site_id, luid, has_extract, password, query_tagging_enabled,"
                    + " using_remote_query_agent) VALUES (nextval('data_connections_id_seq'), now(), now(), 'postgres', 'sales',"
                    + " 'db.example', 5432, 'dana', 'sales', 'sales', ?, ?, 'Datasource', ?, ?, false, false, false, false) RETURNING id",
                    datasourceId, datasourceId, siteId, UUID.randomUUID());
        }

        // The same Thrift rebuild as in the workbook search test.
        try (TSocket socket = new TSocket("127.0.0.1", s_maintenancePort)) {
            socket.open();
            new VizportalMaintenanceService.Client(new TBinaryProtocol(socket)).rebuildSearchIndex();
        }

        // Published data sources are looked up in the unified_datasource core.
        try (HttpSolrClient datasources = new HttpSolrClient.Builder("http://127.0.0.1:18983/solr/unified_datasource").build()) {
            // Queried by the numeric data source id, which is unique.
            final SolrDocumentList found = datasources.query(new SolrQuery("datasource_id:" + datasourceId)).getResults();
            assertEquals(1, found.getNumFound(), s_vizportal.log());
            assertEquals(name, found.get(0).getFieldValue("project_name"));
            assertEquals("sales", found.get(0).getFieldValue("database_name"));
            assertEquals("Dana", found.get(0).getFieldValue("owner_name"));
        }
    }

    /** Solr in this JVM on the node settings' search port 18983 (stubs/solr/StandaloneSolr), once for the search tests. */
    private static void startSolr() throws Exception {
        // Without this guard a second call would try to start Solr again on the same port.
        if (!s_solrStarted) {
            // Port 18983 and a new temporary Solr home are passed as arguments.
            solr.StandaloneSolr.main(new String[] {"18983", Files.createTempDirectory("solr-home").toString()});
            s_solrStarted = true;
        }
    }
}
