/*
 * Starts the webapp once under Tomcat with three gRPC servers on free ports, then calls its
 * services over plaintext channels and checks each answer or gRPC status code. start() writes the
 * port registration file and the repository rows, starts the webapp, sets the site roles and signs
 * both users in through REST. It leaves ids, luids and session tokens in static fields, which the
 * tests read to build actors. Each test opens its own channel and shuts it down in a finally
 * block. stop() closes the webapp before deleting the rows, children before parents. Tests share
 * one server and repository, so grants and rows one test writes are visible to the others until
 * stop() runs.
 */
package com.elverel.webapps;

import static com.elverel.testsupport.RepositoryRows.PORT;
import static com.elverel.testsupport.RepositoryRows.connect;
import static com.elverel.testsupport.RepositoryRows.insert;
import static com.elverel.testsupport.RepositoryRows.siteUser;
import static com.elverel.testsupport.RepositoryRows.systemUser;
import static com.elverel.testsupport.RepositoryRows.update;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.domain.authentication.protobuf.AuthenticationServiceGrpc;
import com.elverel.domain.authentication.protobuf.AuthenticationServiceOuterClass.AuthenticateGuestRequest;
import com.elverel.domain.authentication.protobuf.AuthenticationServiceOuterClass.AuthenticateUserRequest;
import com.elverel.domain.authorization.protobuf.AuthorizableTypeOuterClass.AuthorizableType;
import com.elverel.domain.authorization.protobuf.AuthorizationServiceOuterClass.PermissionsMatrixRequest;
import com.elverel.domain.authorization.protobuf.AuthorizationServiceOuterClass.PermissionsMatrixResponse;
import com.elverel.domain.authorization.protobuf.CapOuterClass.Cap;
import com.elverel.domain.user.auth.EncryptionService;
import com.google.protobuf.ByteString;
import com.google.protobuf.BoolValue;
import com.google.protobuf.Int32Value;
import com.google.protobuf.StringValue;
import com.vallalor.publishedconnection.v1.ExtractPropertiesProtobuf.ExtractProperties;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.ActivatePublishedConnectionRevisionRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.CheckEditPconnPermissionRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.CreatePublishedConnectionRevisionRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.DeletePublishedConnectionRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.DeletePublishedConnectionRevisionRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.GetPublishedConnectionInflightRevisionLuidRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.GetPublishedConnectionRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.ListPublishedConnectionsRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.UpdatePublishedConnectionRevisionRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceSystemServiceProtobuf.GetExtractPropertiesRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceSystemServiceProtobuf.GetPublishedConnectionSystemRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceSystemServiceProtobuf.GetTotalPublishedConnectionCountRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceSystemServiceProtobuf.UpdateExtractPropertiesRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionProtobuf.PublishedConnection;
import com.vallalor.publishedconnection.v1.PublishedConnectionProtobuf.PublishedConnectionRevisableProperties;
import com.vallalor.publishedconnection.v1.TableProtobuf;
import com.vallalor.authorization.v2.AreResourcesPrivateRequest;
import com.vallalor.authorization.v2.Capability;
import com.vallalor.authorization.v2.GetUserCapabilitiesForContentsRequest;
import com.vallalor.authorization.v2.GetUserCapabilitiesForContentsResponse;
import com.vallalor.authorization.v2.PermissionDataForResourceRequest;
import com.vallalor.authorization.v2.PermissionDataForUserRequest;
import com.vallalor.authorization.v2.UserHasCapabilitiesRequest;
import com.vallalor.authorization.v2.UserHasCapabilityForResourceRequest;
import com.vallalor.common.resource.v1.TableauResourceIdentifier;
import com.vallalor.extensions.monolith.settings.ExtensionsMonolithSettingsServiceGrpc;
import com.vallalor.extensions.monolith.settings.MonolithExtensionSettingService.Empty;
import com.vallalor.extensions.monolith.settings.MonolithExtensionSettingService.ExtensionsMonolithSettings;
import com.vallalor.extensions.referencedextensions.ReferencedExtensionsServiceGrpc;
import com.vallalor.extensions.referencedextensions.ReferencedExtensionsServiceOuterClass.ReferencedExtensionsRequest;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.microservices.common.v1.Actor;
import com.vallalor.nlp.vizportalstate.askdatavizportalstateservice.AskDataVizportalStateServiceGrpc;
import com.vallalor.nlp.vizportalstate.askdatavizportalstateservice.AskDataVizportalStateServiceProtobuf.GetAskDataVizportalStateRequest;
import com.vallalor.usernotifications.api.UserNotificationsAttachmentServiceGrpc;
import com.vallalor.usernotifications.api.UserNotificationsAttachmentServiceProtobuf.CreateAttachmentRequest;
import com.vallalor.workbookcontent.protobuf.WorkbookContentServiceGrpc;
import com.vallalor.workbookcontent.protobuf.WorkbookContentServiceOuterClass.ListViewsRequest;
import com.vallalor.workbookcontent.protobuf.WorkbookContentServiceOuterClass.ListViewsResponse;
import io.grpc.ManagedChannel;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.netty.shaded.io.grpc.netty.NettyChannelBuilder;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * vizportal's gRPC services that VizportalIT doesn't call, in one Tomcat start with its three gRPC servers enabled (the
 * registration file and settings of the README's "gRPC servers"), called through the generated stubs with the caller's
 * actor as the services' callers send it. The test writes a user of the Default site with a password, two workbooks
 * and a read grant on the first; once vizportal has started (which leaves every site user Unlicensed) it makes the
 * user a Viewer with parameterised SQL and signs in through the REST API, whose session the actor carries. It removes
 * its rows afterwards.
 */
class VizportalGrpcIT {

    /**
     * Base-36 nanoTime makes the name new on each run, so rows left by an earlier run never
     * collide. The same string names the project and, with 0 and 1 appended, the two workbooks,
     * which is how stop() finds them.
     */
    private static final String USER = "grpc" + Long.toString(System.nanoTime(), 36);
    /**
     * Derived from USER, so the administrator is just as unique per run; stop() deletes its system
     * user by this name.
     */
    private static final String ADMIN = USER + "a";
    /**
     * Hashed into both system users in start() and sent in the sign-in XML, so both users sign in
     * with it.
     */
    private static final String PASSWORD = "secret123";

    /**
     * Stays null if start() fails before Tomcat is up, which is why stop() checks it before
     * closing.
     */
    private static TomcatWebApp s_vizportal;
    /**
     * The three ports are chosen before the registration file is written, and each test dials the
     * one that serves its service.
     */
    private static int s_authorizationPort;
    private static int s_authenticationPort;
    private static int s_sharedPort;
    /**
     * The Default site's numeric id. The actors carry it with the luid, and some system calls take
     * it as a decimal string in their site luid field.
     */
    private static int s_siteId;
    private static String s_siteLuid;
    /**
     * The users row id of the viewer, returned by siteUser. Requests address the user by it or by
     * s_userLuid, read back after the insert.
     */
    private static int s_userId;
    private static String s_userLuid;
    /**
     * Index 0 is the workbook the viewer holds a READ grant on, index 1 the one without a grant;
     * tests rely on that split.
     */
    private static final int[] s_workbookIds = new int[2];
    private static final String[] s_workbookLuids = new String[2];
    /**
     * Token parsed from the REST sign-in response; actor() carries it and the authentication test
     * resolves it.
     */
    private static String s_sessionId;
    /**
     * Random luid of the test's own project, given as parent project when creating published
     * connections.
     */
    private static String s_projectLuid;
    /**
     * One view per workbook at the same index, so s_viewIds[0] belongs to the readable workbook.
     */
    private static final int[] s_viewIds = new int[2];
    /**
     * Site user id of the administrator, also the owner id by which stop() removes published
     * connections a failed run left behind.
     */
    private static int s_adminId;
    private static String s_adminSessionId;

    /**
     * The order of steps matters: the registration file and the rows must exist before Tomcat
     * starts, and the role update and sign-ins must follow the start. Any assertion failure here
     * aborts the whole class.
     */
    @BeforeAll
    static void start() throws Exception {
        s_authorizationPort = TomcatWebApp.freePort();
        s_authenticationPort = TomcatWebApp.freePort();
        s_sharedPort = TomcatWebApp.freePort();
        // The versioned path under target/it-tomcat is where this test places the registration;
        // createDirectories tolerates a directory left by an earlier run.
        final Path registration = Paths.get("target/it-tomcat/vizportal/config/vizportal_0.20241.0/registration.json");
        Files.createDirectories(registration.getParent());
        // With ports 41000, 41001 and 41002, the file reads
        // {"service":"vizportal","host":"localhost","ports":{"authorization":41000,"authentication":41001,"monolith_grpc":41002}},
        // matching the three server flags enabled in the settings below.
        Files.writeString(registration, "{\"service\":\"vizportal\",\"host\":\"localhost\",\"ports\":{\"authorization\":"
                + s_authorizationPort + ",\"authentication\":" + s_authenticationPort + ",\"monolith_grpc\":" + s_sharedPort + "}}");
        try (Connection db = connect()) {
            // The Default site is the row with an empty url_namespace; its id and luid are read
            // once and reused by every actor and request.
            try (ResultSet site = db.createStatement().executeQuery("SELECT id, luid FROM sites WHERE url_namespace = ''")) {
                assertTrue(site.next(), "the repository holds no Default site");
                s_siteId = site.getInt(1);
                s_siteLuid = site.getString(2);
            }
            // Built with all-null arguments; the test calls only its salt and password-hash
            // methods so the stored hash matches what the sign-in checks.
            final EncryptionService encryption = new EncryptionService(null, null, null, null, null, null);
            // One salt serves both users; since they share a password, both rows get the same salt
            // and hash.
            final String salt = encryption.generateSalt();
            // The insert helper also runs plain SELECTs: its int result here is the smallest id of
            // a domain of family 'local', which becomes the new system user's domain.
            final int systemUserId = systemUser(db, USER, USER, insert(db, "SELECT min(id) FROM domains WHERE family = ?", "local"));
            update(db, "UPDATE system_users SET salt = ?, hashed_password = ? WHERE id = ?", salt,
                    encryption.calculatePasswordHash(PASSWORD, salt), systemUserId);
            // siteUser links the system user to the Default site with role id 5 and returns the
            // users row id; the same role id is written again after the start.
            s_userId = siteUser(db, s_siteId, systemUserId, 5);
            // The administrator is made the same way as the viewer, with ADMIN as both names and
            // the same local domain.
            final int adminSystemUserId = systemUser(db, ADMIN, ADMIN, insert(db, "SELECT min(id) FROM domains WHERE family = ?", "local"));
            update(db, "UPDATE system_users SET salt = ?, hashed_password = ? WHERE id = ?", salt,
                    encryption.calculatePasswordHash(PASSWORD, salt), adminSystemUserId);
            // Role id 11 here and again after the start; this is the user that creates and deletes
            // published connections in the revisions test.
            s_adminId = siteUser(db, s_siteId, adminSystemUserId, 11);
            // siteUser returns only the id, so the luid the row received is read back; the id is
            // an int, so concatenating it into the SQL is enough here.
            try (ResultSet luid = db.createStatement().executeQuery("SELECT luid FROM users WHERE id = " + s_userId)) {
                luid.next();
                s_userLuid = luid.getString(1);
            }
            // The project is named USER, which is how stop() later finds it and the workbooks
            // inside it.
            final UUID projectLuid = UUID.randomUUID();
            s_projectLuid = projectLuid.toString();
            // Controlled permissions are off, and the project id the insert returns is used as the
            // parent of both workbooks.
            final int projectId = insert(db, "INSERT INTO projects (id, created_at, updated_at, admin_insights_enabled,"
                    + " controlled_permissions_enabled, nested_projects_permissions_included, luid, name, lower_name, site_id, state)"
                    + " VALUES (nextval('projects_id_seq'), now(), now(), false, false, false, ?, ?, ?, ?, 'active') RETURNING id",
                    projectLuid, USER, USER, s_siteId);
            // Two rounds give workbooks USER0 and USER1, each with one active worksheet view named
            // Overview at index 0 and URL USERi/sheets/Overview.
            for (int i = 0; i < 2; i++) {
                final UUID luid = UUID.randomUUID();
                s_workbookLuids[i] = luid.toString();
                // The luid is stored before the insert so the luid and id arrays stay aligned by
                // index.
                s_workbookIds[i] = insert(db, "INSERT INTO workbooks (id, created_at, updated_at, first_published_at,"
                        + " last_published_at, name, repository_url, site_id, project_id, luid, state, revision, content_version,"
                        + " data_engine_extracts, display_tabs, default_view_index, extract_creation_pending, extract_encryption_state,"
                        + " incrementable_extracts, is_private, lock_version, published_all_sheets, refreshable_extracts, show_toolbar,"
                        + " size, view_count, is_deleted) VALUES (nextval('workbooks_id_seq'), now(), now(), now(), now(), ?, ?, ?, ?,"
                        + " ?, 'active', '1.0', 1, false, true, 0, 0, 0, false, false, 0, true, false, true, 0, 0, false) RETURNING id",
                        USER + i, USER + i, s_siteId, projectId, luid);
                // The view's own luid is random and never kept; tests address views only by id.
                s_viewIds[i] = insert(db, "INSERT INTO views (id, created_at, updated_at, first_published_at, index, is_deleted, luid, name,"
                        + " repository_url, revision, sheet_id, sheettype, site_id, state, title, workbook_id) VALUES"
                        + " (nextval('views_id_seq'), now(), now(), now(), 0, false, ?, ?, ?, '1.0', ?, 'worksheet', ?, 'active', ?, ?)"
                        + " RETURNING id", UUID.randomUUID(), "Overview", USER + i + "/sheets/Overview", "Overview", s_siteId, "Overview",
                        s_workbookIds[i]);
            }
            // the user may read the first workbook (mode 3: allowed to the user)
            insert(db, "INSERT INTO next_gen_permissions (id, authorizable_type, authorizable_id, grantee_id, grantee_type,"
                    + " capability_id, permission, site_id) VALUES (nextval('next_gen_permissions_id_seq'), 'Workbook', ?, ?, 'User',"
                    + " (SELECT id FROM capabilities WHERE name = 'read'), 3, ?) RETURNING id", s_workbookIds[0], s_userId, s_siteId);
        }
        // Flat name/value pairs: fourteen settings that turn on the three gRPC servers, the
        // features the services check and the published connections' ZooKeeper client; the
        // maintenance port gets a free port of its own.
        final String[] settings = {"worker0.vizportal.maintenance.port", Integer.toString(TomcatWebApp.freePort()),
            "features.MonolithGrpcAccess", "true", "features.PersonalSpace", "true", "features.CentralizedConnectionManagement", "true",
            "features.DeployCollections", "true", "features.RefactorProject", "true",
            "vizportal.authorization.server.enabled", "true", "vizportal.authentication.server.enabled", "true",
            "vizportal.monolith_grpc.server.enabled", "true",
            "publishedconnections.zookeeper_hosts", "localhost:12181", "publishedconnections.zookeeper_session_timeout_millis", "15000",
            "publishedconnections.zookeeper_conn_timeout_millis", "15000", "publishedconnections.zookeeper_retry_delay_millis", "1000",
            "publishedconnections.zookeeper_retry_limit", "3"};
        // LinkedHashMap keeps the pairs in their written order. The loop steps by two, so the
        // array must stay of even length or settings[i + 1] overruns.
        final Map<String, String> values = new LinkedHashMap<>();
        for (int i = 0; i < settings.length; i += 2) {
            values.put(settings[i], settings[i + 1]);
        }
        // The second map passes the repository's port to the webapp. The five-minute limit bounds
        // how long start waits before giving up.
        s_vizportal = TomcatWebApp.start("vizportal", values, Map.of("pgsql.port", PORT), Duration.ofMinutes(5));
        // behind the licence: the start left the user Unlicensed; a Viewer now, then signed in
        try (Connection db = connect()) {
            // Plain parameterised updates: the viewer gets role id 5 and the administrator 11, the
            // ids given at insert time.
            update(db, "UPDATE users SET site_role_id = ? WHERE id = ?", 5, s_userId);
            update(db, "UPDATE users SET site_role_id = ? WHERE id = ?", 11, s_adminId);
        }
        // Both sign-ins come after the role update; each token is kept for building the two users'
        // actors.
        s_sessionId = signIn(USER);
        s_adminSessionId = signIn(ADMIN);
    }

    /**
     * Posts an XML credentials request to the REST 3.15 sign-in with an empty contentUrl, which
     * targets the Default site. The name is placed in the XML as is; USER and ADMIN hold only
     * letters and digits.
     */
    private static String signIn(String name) throws Exception {
        final HttpResponse<String> signIn = s_vizportal.post("/api/rest/3.15/auth/signin", "application/xml",
                "<tsRequest><credentials name=\"" + name + "\" password=\"" + PASSWORD + "\"><site contentUrl=\"\"/></credentials></tsRequest>");
        // The first token="..." attribute in the body is taken as the session id; if none is
        // found, the assertion message shows the status and body.
        final Matcher token = Pattern.compile("token=\"([^\"]+)\"").matcher(signIn.body());
        assertTrue(token.find(), signIn.statusCode() + " " + signIn.body());
        return token.group(1);
    }

    /**
     * The webapp is closed before any row is deleted, so deletion happens after the server has
     * stopped.
     */
    @AfterAll
    static void stop() throws Exception {
        if (s_vizportal != null) {
            s_vizportal.close();
        }
        try (Connection db = connect()) {
            // the administrator's published connections, if a failed run left them
            final String pconns = "SELECT id FROM published_connections WHERE owner_id = ?";
            for (String delete : new String[] {"DELETE FROM published_connection_revision_tables WHERE revision_id IN (SELECT id FROM"
                    + " published_connection_revisions WHERE published_connection_id IN (" + pconns + "))",
                    "DELETE FROM published_connection_revisions WHERE published_connection_id IN (" + pconns + ")",
                    "DELETE FROM published_connection_tables WHERE published_connection_id IN (" + pconns + ")",
                    "DELETE FROM projects_contents WHERE content_type = 'pub_conn' AND content_id IN (" + pconns + ")",
                    "DELETE FROM published_connections WHERE owner_id = ?"}) {
                update(db, delete, s_adminId);
            }
            // Deletion order follows the references: grants and sessions, views, workbooks, the
            // project, the users row and the system user. Grants include any READ on workbooks or
            // connections given during the tests.
            for (String delete : new String[] {"DELETE FROM next_gen_permissions WHERE grantee_id = ? AND grantee_type = 'User'",
                    "DELETE FROM sessions WHERE user_id = ?", "DELETE FROM views WHERE workbook_id IN (SELECT w.id FROM workbooks w JOIN projects p ON p.id = w.project_id WHERE p.name = ?)",
                    "DELETE FROM workbooks WHERE project_id IN (SELECT id FROM projects WHERE name = ?)",
                    "DELETE FROM projects WHERE name = ?", "DELETE FROM users WHERE id = ?", "DELETE FROM system_users WHERE name = ?"}) {
                // Statements mentioning "name" bind USER, the others the viewer's id. For example,
                // the views delete joins on p.name = USER, and the sessions delete uses s_userId.
                update(db, delete, delete.contains("name") ? USER : Integer.valueOf(s_userId));
            }
            // The administrator has no grants or workbooks of its own, so only its session, users
            // row and system user remain to remove.
            update(db, "DELETE FROM sessions WHERE user_id = ?", s_adminId);
            update(db, "DELETE FROM users WHERE id = ?", s_adminId);
            update(db, "DELETE FROM system_users WHERE name = ?", ADMIN);
        }
    }

    /**
     * The interceptor sends whatever actor ActorV1Context.with(...).call(...) has set around a
     * call. Calls made outside such a scope reach the server with no actor, and the tests use them
     * to get the failure codes.
     */
    private static ManagedChannel channel(int port) {
        return NettyChannelBuilder.forAddress("127.0.0.1", port).usePlaintext().intercept(ActorV1Context.clientInterceptor()).build();
    }

    /** The signed-in user as the authentication service gives it to its callers. */
    private static ProtobufActor actor() {
        // Carries both ids and luids of the user and site plus the session token, so services
        // resolving the caller either way find the viewer.
        return ProtobufActor.newBuilder().setUserId(s_userId).setUserLuid(s_userLuid).setSiteId(s_siteId).setSiteLuid(s_siteLuid)
                .setUsername(USER).setSessionId(s_sessionId).build();
    }

    /**
     * Fails the test if the call returns normally or throws anything else; otherwise it yields the
     * code of the StatusRuntimeException.
     */
    private static Status.Code code(org.junit.jupiter.api.function.Executable call) {
        return assertThrows(StatusRuntimeException.class, call).getStatus().getCode();
    }

    /** The site's service process user, as a site-wide caller sends it: no user in the actor. */
    private static ProtobufActor siteActor() {
        // Only the site's id and luid are set; the tests send this actor where the viewer is
        // refused, such as granting permissions and listing private resources.
        return ProtobufActor.newBuilder().setSiteId(s_siteId).setSiteLuid(s_siteLuid).build();
    }

    @Test
    void authenticationV0ResolvesTheSignedInSession() {
        // The authentication server has its own port, separate from the authorization and shared
        // servers.
        final ManagedChannel channel = channel(s_authenticationPort);
        try {
            final AuthenticationServiceGrpc.AuthenticationServiceBlockingStub authentication =
                    AuthenticationServiceGrpc.newBlockingStub(channel).withDeadlineAfter(1, TimeUnit.MINUTES);
            // The v1 user in the response must match the rows start() wrote, which shows the REST
            // session resolves to the same user.
            final Actor user = authentication.authenticateUser(AuthenticateUserRequest.newBuilder().setSessionToken(s_sessionId)
                    .setRemoteAddress("127.0.0.1").build()).getUserV1();
            assertEquals(s_userId, user.getUserId());
            assertEquals(s_userLuid, user.getUserLuid());
            assertEquals(s_siteLuid, user.getSiteLuid());
            assertEquals(USER, user.getUsername());
            // An unknown token is not an error: the response comes back without a user.
            assertFalse(authentication.authenticateUser(AuthenticateUserRequest.newBuilder().setSessionToken("unknown")
                    .setRemoteAddress("127.0.0.1").build()).hasUserV1());
            // a guest of the Default site, where guest access is off: nobody; of an unknown site: the site service's NotFoundException
            assertFalse(authentication.authenticateGuest(AuthenticateGuestRequest.newBuilder().setSite("").setRemoteAddress("127.0.0.1")
                    .setXforwardedHeader("10.0.0.1, 10.0.0.2").build()).hasUserV1());
            // The site lookup's exception reaches the client as INTERNAL rather than NOT_FOUND.
            assertEquals(Status.Code.INTERNAL, code(() -> authentication.authenticateGuest(AuthenticateGuestRequest.newBuilder()
                    .setSite("nosuchsite").setRemoteAddress("127.0.0.1").build())));
        } finally {
            channel.shutdownNow();
        }
    }

    /**
     * The matrix is asked for two workbooks and two capabilities, and four combinations are
     * possible. Only the two rows of workbook 0 come back, because the viewer can see only that
     * workbook: READ allowed, WRITE not.
     */
    @Test
    void authorizationV0GivesTheActorsPermissionsMatrix() throws Exception {
        final ManagedChannel channel = channel(s_authorizationPort);
        try {
            final com.elverel.domain.authorization.protobuf.AuthorizationServiceGrpc.AuthorizationServiceBlockingStub authorization =
                    com.elverel.domain.authorization.protobuf.AuthorizationServiceGrpc.newBlockingStub(channel)
                            .withDeadlineAfter(1, TimeUnit.MINUTES);
            final PermissionsMatrixRequest request = PermissionsMatrixRequest.newBuilder().setAuthorizableType(AuthorizableType.WORKBOOK)
                    .addResourceIds(s_workbookIds[0]).addResourceIds(s_workbookIds[1]).addCaps(Cap.READ).addCaps(Cap.WRITE).build();
            // The actor is attached only around this call; the same request without it is the one
            // expected to fail below.
            final PermissionsMatrixResponse matrix = ActorV1Context.with(actor()).call(() -> authorization.getPermissionsMatrix(request));
            // Two entries, both for workbook 0: READ true and WRITE false, as the loop checks.
            assertEquals(2, matrix.getPermissionsCount(), matrix.toString());
            for (com.elverel.domain.authorization.protobuf.PermissionsOuterClass.Permissions permission : matrix.getPermissionsList()) {
                assertEquals(s_workbookIds[0], permission.getResourceId());
                assertEquals(permission.getCap() == Cap.READ, permission.getHasPermission(), permission.toString());
            }
            // Without an actor the server fails with UNKNOWN rather than returning an empty
            // matrix.
            assertEquals(Status.Code.UNKNOWN, code(() -> authorization.getPermissionsMatrix(request)));
        } finally {
            channel.shutdownNow();
        }
    }

    /**
     * Several steps change workbook 1's grants and must stay in order: grant, check, delete,
     * check. Reordering them would make the capability assertions read the wrong state.
     */
    @Test
    void authorizationV2AnswersForTheUsersGrants() throws Exception {
        final ManagedChannel channel = channel(s_authorizationPort);
        try {
            final com.vallalor.authorization.v2.AuthorizationServiceGrpc.AuthorizationServiceBlockingStub authorization =
                    com.vallalor.authorization.v2.AuthorizationServiceGrpc.newBlockingStub(channel).withDeadlineAfter(1, TimeUnit.MINUTES);
            // This call names the user by id in the request and needs no actor. The type must be
            // the upper-case "WORKBOOK"; "Workbook" fails below with UNKNOWN.
            assertTrue(authorization.userHasCapabilityForResource(UserHasCapabilityForResourceRequest.newBuilder().setUserId(s_userId)
                    .setCapability(Capability.READ).setAuthorizableType("WORKBOOK").setContentName(s_workbookLuids[0]).build())
                    .getHasPermission());
            assertFalse(authorization.userHasCapabilityForResource(UserHasCapabilityForResourceRequest.newBuilder().setUserId(s_userId)
                    .setCapability(Capability.READ).setAuthorizableType("WORKBOOK").setContentName(s_workbookLuids[1]).build())
                    .getHasPermission());
            assertEquals(Status.Code.UNKNOWN, code(() -> authorization.userHasCapabilityForResource(UserHasCapabilityForResourceRequest
                    .newBuilder().setUserId(s_userId).setCapability(Capability.READ).setAuthorizableType("Workbook")
                    .setContentName(s_workbookLuids[0]).build())));
            // Reused four times: before the grant, after the grant, after the delete, and once
            // without an actor.
            final GetUserCapabilitiesForContentsRequest readAndWrite = GetUserCapabilitiesForContentsRequest.newBuilder()
                    .setAuthorizableType("WORKBOOK").addResourceLuids(s_workbookLuids[0]).addResourceLuids(s_workbookLuids[1])
                    .addCapabilities(Capability.READ).addCapabilities(Capability.WRITE).build();
            GetUserCapabilitiesForContentsResponse contents = ActorV1Context.with(actor()).call(() ->
                    authorization.getUserCapabilitiesForContents(readAndWrite));
            // keyed by the domain capability's ordinal: READ 0
            assertTrue(contents.getContentEffectivePermissionsOrThrow(s_workbookLuids[0]).getCapabilitiesOrThrow(0), contents.toString());
            assertFalse(contents.getContentEffectivePermissionsOrThrow(s_workbookLuids[1]).getCapabilitiesOrThrow(0), contents.toString());
            assertEquals(Status.Code.UNKNOWN, code(() -> authorization.getUserCapabilitiesForContents(readAndWrite)));
            // An unknown user luid is rejected as INVALID_ARGUMENT even with a valid actor
            // present.
            assertEquals(Status.Code.INVALID_ARGUMENT, code(() -> ActorV1Context.with(actor()).call(() ->
                    authorization.userHasCapabilities(UserHasCapabilitiesRequest.newBuilder().setUserLuid("nobody")
                            .addCapabilities(Capability.READ).build()))));
            // a viewer may not see which resources are private; the site's service process user grants and revokes
            final AreResourcesPrivateRequest arePrivate = AreResourcesPrivateRequest.newBuilder().setAuthorizableType("WORKBOOK")
                    .addResourceLuids(s_workbookLuids[0]).addResourceLuids(s_workbookLuids[1]).build();
            assertEquals(Status.Code.UNKNOWN, code(() -> ActorV1Context.with(actor()).call(() -> authorization.areResourcesPrivate(arePrivate))));
            // The site actor gets one privacy entry per requested luid, two here.
            assertEquals(2, ActorV1Context.with(siteActor()).call(() -> authorization.areResourcesPrivate(arePrivate)).getIsPrivateCount());
            // Grants the viewer READ on workbook 1 only, as an explicit USER permission with value
            // ALLOW.
            final com.vallalor.authorization.v2.AssignPermissionsToResourcesRequest assign =
                    com.vallalor.authorization.v2.AssignPermissionsToResourcesRequest.newBuilder().setSiteLuid(s_siteLuid)
                            .setAuthorizableType("WORKBOOK").addResourceLuids(s_workbookLuids[1])
                            .addPermissions(com.vallalor.authorization.v2.GranteeExplicitPermission.newBuilder()
                                    .setGranteeType(com.vallalor.authorization.v2.GranteeType.USER).setGranteeLuid(s_userLuid)
                                    .addPermissions(com.vallalor.authorization.v2.Permission.newBuilder().setCapability(Capability.READ)
                                            .setPermissionValue(com.vallalor.authorization.v2.PermissionValue.ALLOW))).build();
            // The viewer may not grant; the refusal reaches the caller as INTERNAL.
            assertEquals(Status.Code.INTERNAL, code(() -> ActorV1Context.with(actor()).call(() -> authorization.assignPermissionsToResources(assign))));
            ActorV1Context.with(siteActor()).call(() -> authorization.assignPermissionsToResources(assign));
            contents = ActorV1Context.with(actor()).call(() -> authorization.getUserCapabilitiesForContents(readAndWrite));
            assertTrue(contents.getContentEffectivePermissionsOrThrow(s_workbookLuids[1]).getCapabilitiesOrThrow(0), contents.toString());
            // Removes the explicit permissions on workbook 1, which here is only the grant just
            // made, so READ goes back to false.
            ActorV1Context.with(siteActor()).call(() -> authorization.deletePermissionsForResources(
                    com.vallalor.authorization.v2.DeletePermissionsForResourcesRequest.newBuilder().setSiteLuid(s_siteLuid)
                            .setAuthorizableType("WORKBOOK").addResourceLuids(s_workbookLuids[1]).build()));
            contents = ActorV1Context.with(actor()).call(() -> authorization.getUserCapabilitiesForContents(readAndWrite));
            assertFalse(contents.getContentEffectivePermissionsOrThrow(s_workbookLuids[1]).getCapabilitiesOrThrow(0), contents.toString());
            // The same delete without an actor is refused as INVALID_ARGUMENT.
            assertEquals(Status.Code.INVALID_ARGUMENT, code(() -> authorization.deletePermissionsForResources(
                    com.vallalor.authorization.v2.DeletePermissionsForResourcesRequest.newBuilder().setSiteLuid(s_siteLuid)
                            .setAuthorizableType("WORKBOOK").addResourceLuids(s_workbookLuids[1]).build())));
            // Called without an actor and expected to succeed, since a failure would throw and
            // fail the test.
            authorization.notifyOwnerChangedForResources(com.vallalor.authorization.v2.NotifyOwnerChangedForResourcesRequest.newBuilder()
                    .setSiteLuid(s_siteLuid).setAuthorizableType("WORKBOOK").addResourceLuids(s_workbookLuids[0])
                    .addResourceLuids(s_workbookLuids[1]).build());
            final PermissionDataForUserRequest forUser = PermissionDataForUserRequest.newBuilder().setSiteLuid(s_siteLuid)
                    .setUserLuid(s_userLuid).build();
            // Without a use case the request is invalid; with VIEW it succeeds with zero
            // permission sets.
            assertEquals(Status.Code.INVALID_ARGUMENT, code(() -> authorization.getPermissionDataForUser(forUser)));
            // the user's grants are rows of their own, in no permission set
            assertEquals(0, authorization.getPermissionDataForUser(forUser.toBuilder()
                    .setUsecase(com.vallalor.authorization.v2.PermissionSetUseCase.VIEW).build()).getPermissionSetIdsCount());
            // a resource's permission data (its project looked up as the project refactoring does, on in this node): no permission sets
            assertEquals(0, authorization.getPermissionDataForResource(PermissionDataForResourceRequest
                    .newBuilder().setResource(TableauResourceIdentifier.newBuilder().setSiteLuid(s_siteLuid).setResourceType("WORKBOOK")
                            .setResourceLuid(s_workbookLuids[0])).build()).getDirectPermissionSetIdsCount());
            // Role data is requested for both workbooks; one entry per resource is expected,
            // matched by luid set rather than order.
            final com.vallalor.authorization.v2.PermissionDataForResourcesResponse both = authorization.getPermissionDataForResources(
                    com.vallalor.authorization.v2.PermissionDataForResourcesRequest.newBuilder().addResources(TableauResourceIdentifier.newBuilder()
                            .setSiteLuid(s_siteLuid).setResourceType("WORKBOOK").setResourceLuid(s_workbookLuids[0])).addResources(
                            TableauResourceIdentifier.newBuilder().setSiteLuid(s_siteLuid).setResourceType("WORKBOOK").setResourceLuid(s_workbookLuids[1]))
                            .setIncludeRoleData(true).build());
            assertEquals(2, both.getResourcePermissionDataCount(), both.toString());
            assertEquals(java.util.Set.of(s_workbookLuids), both.getResourcePermissionDataList().stream()
                    .map(data -> data.getResource().getResourceLuid()).collect(java.util.stream.Collectors.toSet()));
            // A random site luid makes the resource lookup fail with NOT_FOUND.
            assertEquals(Status.Code.NOT_FOUND, code(() -> authorization.getPermissionDataForResource(PermissionDataForResourceRequest
                    .newBuilder().setResource(TableauResourceIdentifier.newBuilder().setSiteLuid(UUID.randomUUID().toString())
                            .setResourceType("WORKBOOK").setResourceLuid(s_workbookLuids[0])).build())));
        } finally {
            channel.shutdownNow();
        }
    }

    /** Ask data's state, the extensions settings, a workbook's referenced extensions and a notification's attachment. */
    @Test
    void sharedServicesActForTheSignedInUser() throws Exception {
        // All four services are served on the shared monolith port.
        final ManagedChannel channel = channel(s_sharedPort);
        try {
            // the viewer may query other users (the site's setting)
            assertTrue(ActorV1Context.with(actor()).call(() -> AskDataVizportalStateServiceGrpc.newBlockingStub(channel)
                    .withDeadlineAfter(1, TimeUnit.MINUTES).getAskDataVizportalState(GetAskDataVizportalStateRequest.getDefaultInstance()))
                    .getUserCanViewOtherUsers());
            final ExtensionsMonolithSettingsServiceGrpc.ExtensionsMonolithSettingsServiceBlockingStub extensions =
                    ExtensionsMonolithSettingsServiceGrpc.newBlockingStub(channel).withDeadlineAfter(1, TimeUnit.MINUTES);
            // Asked without an actor, the server settings report extensions as disabled.
            assertFalse(extensions.getMonolithServerSettings(Empty.getDefaultInstance()).getEnabled());
            // only a server administrator may change them
            assertEquals(Status.Code.PERMISSION_DENIED, code(() -> ActorV1Context.with(actor()).call(() ->
                    extensions.setMonolithServerSettings(ExtensionsMonolithSettings.newBuilder().setEnabled(true).build()))));
            final ReferencedExtensionsServiceGrpc.ReferencedExtensionsServiceBlockingStub referenced =
                    ReferencedExtensionsServiceGrpc.newBlockingStub(channel).withDeadlineAfter(1, TimeUnit.MINUTES);
            // an unknown workbook: the workbook service's NotFoundException, which reaches the caller as UNKNOWN
            assertEquals(Status.Code.UNKNOWN, code(() -> referenced.getReferencedExtensionsForWorkbook(ReferencedExtensionsRequest
                    .newBuilder().setSiteLuid(s_siteLuid).setWorkbookLuid(UUID.randomUUID().toString()).build())));
            // the workbook's file is read by the native workbook reader, which can't be had: not found either
            assertEquals(Status.Code.NOT_FOUND, code(() -> referenced.getReferencedExtensionsForWorkbook(ReferencedExtensionsRequest
                    .newBuilder().setSiteId(s_siteId).setWorkbookLuid(s_workbookLuids[0]).build())));
            final UserNotificationsAttachmentServiceGrpc.UserNotificationsAttachmentServiceBlockingStub attachments =
                    UserNotificationsAttachmentServiceGrpc.newBlockingStub(channel).withDeadlineAfter(1, TimeUnit.MINUTES);
            // Two CSV payloads, each stored as a new attachment; UUID.fromString throws if an id
            // isn't a UUID, which fails the test.
            for (String data : new String[] {"a,b\n1,2\n", "a,b\n3,4\n"}) {
                UUID.fromString(ActorV1Context.with(actor()).call(() -> attachments.createAttachment(CreateAttachmentRequest.newBuilder()
                        .setAttachmentData(ByteString.copyFromUtf8(data)).build())).getAttachmentId());
            }
            // A default request, with no data and no actor, is rejected as INVALID_ARGUMENT.
            assertEquals(Status.Code.INVALID_ARGUMENT, code(() -> attachments.createAttachment(CreateAttachmentRequest.getDefaultInstance())));
        } finally {
            channel.shutdownNow();
        }
    }

    /** The recommendations server's view lookup: of the two views, the one the signed-in user may read, with its workbook's URI. */
    @Test
    void workbookContentListsTheViewsTheActorMayRead() throws Exception {
        final ManagedChannel channel = channel(s_sharedPort);
        try {
            final WorkbookContentServiceGrpc.WorkbookContentServiceBlockingStub content =
                    WorkbookContentServiceGrpc.newBlockingStub(channel).withDeadlineAfter(1, TimeUnit.MINUTES);
            // Views are named by their numeric ids as strings. Only view 0, whose workbook the
            // viewer may read, is expected back.
            final ListViewsRequest request = ListViewsRequest.newBuilder().addVizportalId(Integer.toString(s_viewIds[0]))
                    .addVizportalId(Integer.toString(s_viewIds[1])).build();
            final ListViewsResponse views = ActorV1Context.with(actor()).call(() -> content.listViews(request));
            assertEquals(1, views.getSheetsCount(), views.toString());
            assertEquals(Integer.toString(s_viewIds[0]), views.getSheets(0).getVizportalId());
            // For site 3 and workbook 17, the expected URI would be "sites/3/workbooks/17".
            assertEquals("sites/" + s_siteId + "/workbooks/" + s_workbookIds[0], views.getSheets(0).getParentWorkbookUri());
            // The same request without an actor is INVALID_ARGUMENT.
            assertEquals(Status.Code.INVALID_ARGUMENT, code(() -> content.listViews(request)));
        } finally {
            channel.shutdownNow();
        }
    }

    /** Each audit call writes a historical event of the collection for the actor's site; without an actor it fails. */
    @Test
    void collectionAuditWritesHistoricalEvents() throws Exception {
        final ManagedChannel channel = channel(s_sharedPort);
        try (Connection db = connect()) {
            final com.vallalor.content.collections.v1.CollectionAuditServiceGrpc.CollectionAuditServiceBlockingStub audit =
                    com.vallalor.content.collections.v1.CollectionAuditServiceGrpc.newBlockingStub(channel).withDeadlineAfter(1, TimeUnit.MINUTES);
            // A fresh collection luid makes the rename's details string unique, so exactly one row
            // can match it.
            final String collection = UUID.randomUUID().toString();
            // Run through the insert helper, whose int result is the count; only events tied to a
            // collection are counted.
            final String count = "SELECT count(*) FROM historical_events WHERE hist_collection_id IS NOT NULL";
            // before + 6 holds only while nothing else writes collection events between the two
            // counts.
            final int before = insert(db, count);
            ActorV1Context.with(actor()).call(() -> audit.auditCreateCollection(
                    com.vallalor.content.collections.v1.CollectionAuditServiceOuterClass.AuditCreateCollectionRequest.newBuilder()
                            .setActionUserId(s_userId).setCollectionName("Sales").setCollectionLuid(collection).build()));
            // The new name is the luid, so the details string asserted below is "new name: <luid>,
            // former name: Sales".
            ActorV1Context.with(actor()).call(() -> audit.auditRenameCollection(
                    com.vallalor.content.collections.v1.CollectionAuditServiceOuterClass.AuditRenameCollectionRequest.newBuilder()
                            .setActionUserId(s_userId).setCollectionName("Sales").setCollectionLuid(collection).setFormerName("Sales")
                            .setNewName(collection).build()));
            ActorV1Context.with(actor()).call(() -> audit.auditAddItemToCollection(
                    com.vallalor.content.collections.v1.CollectionAuditServiceOuterClass.AuditAddItemToCollectionRequest.newBuilder()
                            .setActionUserId(s_userId).setCollectionName("Sales 2024").setCollectionLuid(collection).setItemName(USER + 0).build()));
            ActorV1Context.with(actor()).call(() -> audit.auditRemoveItemFromCollection(
                    com.vallalor.content.collections.v1.CollectionAuditServiceOuterClass.AuditRemoveItemFromCollectionRequest.newBuilder()
                            .setActionUserId(s_userId).setCollectionName("Sales 2024").setCollectionLuid(collection).setItemName(USER + 1).build()));
            ActorV1Context.with(actor()).call(() -> audit.auditChangeCollectionDescription(
                    com.vallalor.content.collections.v1.CollectionAuditServiceOuterClass.AuditChangeCollectionDescriptionRequest.newBuilder()
                            .setActionUserId(s_userId).setCollectionName("Sales 2024").setCollectionLuid(collection).build()));
            ActorV1Context.with(actor()).call(() -> audit.auditUpdateCollectionSetting(
                    com.vallalor.content.collections.v1.CollectionAuditServiceOuterClass.AuditUpdateCollectionSettingRequest.newBuilder()
                            .setActionUserId(s_userId).setCollectionName("Sales 2024").setCollectionLuid(collection).setNewSetting("public")
                            .setFormerSetting("private").build()));
            assertEquals(before + 6, insert(db, count));
            assertEquals(1, insert(db, "SELECT count(*) FROM historical_events WHERE details = ?", "new name: " + collection + ", former name: Sales"));
            // The delete audit without an actor fails as UNKNOWN and, run after the count, adds
            // nothing to it.
            assertEquals(Status.Code.UNKNOWN, code(() -> audit.auditDeleteCollection(
                    com.vallalor.content.collections.v1.CollectionAuditServiceOuterClass.AuditDeleteCollectionRequest.newBuilder()
                            .setActionUserId(s_userId).setCollectionName("Sales 2024").setCollectionLuid(collection).build())));
        } finally {
            channel.shutdownNow();
        }
    }

    /** Data acceleration, admin insights and published connections, for the signed-in viewer. */
    @Test
    void contentServicesAnswerForTheViewer() throws Exception {
        final ManagedChannel channel = channel(s_sharedPort);
        try {
            final com.vallalor.dataacceleration.v1.DataAccelerationServiceGrpc.DataAccelerationServiceBlockingStub acceleration =
                    com.vallalor.dataacceleration.v1.DataAccelerationServiceGrpc.newBlockingStub(channel).withDeadlineAfter(1, TimeUnit.MINUTES);
            // The viewer's readable workbook and its view have no cached entries, so zero entries
            // are expected.
            assertEquals(0, ActorV1Context.with(actor()).call(() -> acceleration.prefetchMaterializedViewCatalogEntries(
                    com.vallalor.dataacceleration.v1.PrefetchMaterializedViewCatalogEntriesRequest.newBuilder().setWorkbookId(s_workbookIds[0])
                            .setViewId(s_viewIds[0]).build())).getEntriesCount());
            // Each view's refresh time is saved under the viewer's actor, the unreadable
            // workbook's view included, and success is expected both times.
            for (int viewId : s_viewIds) {
                assertTrue(ActorV1Context.with(actor()).call(() -> acceleration.saveRefreshedAt(com.vallalor.dataacceleration.v1
                        .SaveRefreshedAtRequest.newBuilder().setViewId(viewId).setRefreshedAtMs(System.currentTimeMillis()).build())).getSuccess());
            }
            // Without an actor, and with a timestamp of 1 ms, the save is rejected as
            // INVALID_ARGUMENT.
            assertEquals(Status.Code.INVALID_ARGUMENT, code(() -> acceleration.saveRefreshedAt(
                    com.vallalor.dataacceleration.v1.SaveRefreshedAtRequest.newBuilder().setViewId(s_viewIds[0]).setRefreshedAtMs(1).build())));

            final com.vallalor.admininsights.v1.AdminInsightsServiceGrpc.AdminInsightsServiceBlockingStub insights =
                    com.vallalor.admininsights.v1.AdminInsightsServiceGrpc.newBlockingStub(channel).withDeadlineAfter(1, TimeUnit.MINUTES);
            final com.vallalor.admininsights.v1.AdminInsightsServiceProtobuf.CreateAdminInsightsProjectRequest project =
                    com.vallalor.admininsights.v1.AdminInsightsServiceProtobuf.CreateAdminInsightsProjectRequest.newBuilder()
                            .setProjectName("Admin Insights").setProjectDescription("insights").build();
            // A viewer may not create the project (PERMISSION_DENIED); with no actor at all the
            // server fails with INTERNAL.
            assertEquals(Status.Code.PERMISSION_DENIED, code(() -> ActorV1Context.with(actor()).call(() -> insights.createAdminInsightsProject(project))));
            assertEquals(Status.Code.INTERNAL, code(() -> insights.createAdminInsightsProject(project)));
            // the Default project is no admin insights project
            assertEquals(Status.Code.INVALID_ARGUMENT, code(() -> ActorV1Context.with(actor()).call(() -> insights.changeAdminInsightsProjectOwner(
                    com.vallalor.admininsights.v1.AdminInsightsServiceProtobuf.ChangeAdminInsightsProjectOwnerRequest.newBuilder()
                            .setProjectId(1).setOwnerId(s_userId).build()))));

            final com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceGrpc.PublishedConnectionPersistenceServiceBlockingStub
                    pconns = com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceGrpc.newBlockingStub(channel)
                            .withDeadlineAfter(1, TimeUnit.MINUTES);
            // Zero holds only while no published connection exists on the site; the revisions test
            // deletes the one it creates.
            assertEquals(0, ActorV1Context.with(actor()).call(() -> pconns.listPublishedConnections(com.vallalor.publishedconnection.v1
                    .PublishedConnectionPersistenceServiceProtobuf.ListPublishedConnectionsRequest.newBuilder().setParentSiteLuid(s_siteLuid)
                    .build())).getTotalCount());
            // the viewer has no view grant on the project
            assertEquals(Status.Code.PERMISSION_DENIED, code(() -> ActorV1Context.with(actor()).call(() ->
                    pconns.createPublishedConnectionRevision(com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf
                            .CreatePublishedConnectionRevisionRequest.newBuilder().setParentSiteLuid(s_siteLuid).setParentProjectLuid(s_projectLuid)
                            .setPublishedConnectionProperties(com.vallalor.publishedconnection.v1.PublishedConnectionProtobuf
                                    .PublishedConnectionRevisableProperties.newBuilder().setDisplayName(com.google.protobuf.StringValue.of("Orders")))
                            .build()))));
            assertEquals(Status.Code.NOT_FOUND, code(() -> ActorV1Context.with(actor()).call(() -> pconns.getPublishedConnection(
                    com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.GetPublishedConnectionRequest.newBuilder()
                            .setParentSiteLuid(s_siteLuid).setPconnLuid(UUID.randomUUID().toString()).build()))));
            // the system service, as a system process calls it: the site by its id, no actor
            final com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceSystemServiceGrpc.PublishedConnectionPersistenceSystemServiceBlockingStub
                    system = com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceSystemServiceGrpc.newBlockingStub(channel)
                            .withDeadlineAfter(1, TimeUnit.MINUTES);
            // The system service takes the site's numeric id, as a string, in its parent site luid
            // field; page size 10 is plenty for zero.
            assertEquals(0, system.getAllPublishedConnectionIds(com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceSystemServiceProtobuf
                    .GetAllPublishedConnectionIdsRequest.newBuilder().setParentSiteLuid(Integer.toString(s_siteId)).setPageSize(10).build())
                    .getPconnLuidsCount());
            // The system lookup of a random connection luid is NOT_FOUND, as it is for the viewer
            // just above.
            assertEquals(Status.Code.NOT_FOUND, code(() -> system.getPublishedConnection(com.vallalor.publishedconnection.v1
                    .PublishedConnectionPersistenceSystemServiceProtobuf.GetPublishedConnectionSystemRequest.newBuilder().setSiteLuid(s_siteLuid)
                    .setPconnLuid(UUID.randomUUID().toString()).build())));
        } finally {
            channel.shutdownNow();
        }
    }
    /** The site administrator creates a published connection, edits, activates, clones and deletes it; the system reads it. */
    @Test
    void publishedConnectionsLiveThroughTheirRevisions() throws Exception {
        // Everything after the create depends on the created connection's luid and revision luid,
        // so the steps run in this order.
        final ManagedChannel channel = channel(s_sharedPort);
        // The administrator's actor has no user luid, only its id, site, name and session.
        final ProtobufActor admin = ProtobufActor.newBuilder().setUserId(s_adminId).setSiteId(s_siteId).setSiteLuid(s_siteLuid)
                .setUsername(ADMIN).setSessionId(s_adminSessionId).build();
        try {
            final com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceGrpc.PublishedConnectionPersistenceServiceBlockingStub
                    pconns = com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceGrpc.newBlockingStub(channel)
                            .withDeadlineAfter(1, TimeUnit.MINUTES);
            // no connection attributes: a change of them asks the query gateway (a server that can't be had) for its connectors
            final PublishedConnectionRevisableProperties.Builder properties = PublishedConnectionRevisableProperties.newBuilder()
                    .setDisplayName(StringValue.of("Orders")).setExtractEnabled(BoolValue.of(false))
                    .setTables(TableProtobuf.TableCollection.newBuilder()
                            .addTables(table("orders")).addTables(table("customers")));
            // A new connection in the test's project, with two tables and extracts off, comes back
            // as an in-flight revision.
            final PublishedConnection created = ActorV1Context.with(admin).call(() -> pconns.createPublishedConnectionRevision(
                    CreatePublishedConnectionRevisionRequest.newBuilder().setParentSiteLuid(s_siteLuid).setParentProjectLuid(s_projectLuid)
                            .setPublishedConnectionProperties(properties).build()));
            assertEquals(PublishedConnection.RevisionType.IN_FLIGHT, created.getRevisionType(), created.toString());
            assertEquals(s_projectLuid, created.getParentProjectLuid());
            assertEquals(2, created.getRevisableProperties().getTables().getTablesCount(), created.toString());
            // The in-flight lookup must name the revision just created.
            assertEquals(created.getRevisionLuid(), ActorV1Context.with(admin).call(() -> pconns.getPublishedConnectionInflightRevisionLuid(
                    GetPublishedConnectionInflightRevisionLuidRequest.newBuilder().setPconnLuid(created.getLuid()).build())).getRevisionLuid().getValue());
            // An update sends the whole connection with only the display name changed, and the
            // returned revision carries the new name.
            final PublishedConnection updated = ActorV1Context.with(admin).call(() -> pconns.updatePublishedConnectionRevision(
                    UpdatePublishedConnectionRevisionRequest.newBuilder().setPconn(created.toBuilder().setRevisableProperties(
                            created.getRevisableProperties().toBuilder().setDisplayName(StringValue.of("Orders 2024")))).build()));
            assertEquals("Orders 2024", updated.getRevisableProperties().getDisplayName().getValue(), updated.toString());
            assertTrue(ActorV1Context.with(admin).call(() -> pconns.checkEditPconnRevisionPermission(
                    CheckEditPconnPermissionRequest.newBuilder().setRevisionLuid(created.getRevisionLuid()).build())).getPermissionGranted());
            // Activating the in-flight revision turns it ACTIVE; a random revision luid is
            // NOT_FOUND.
            final PublishedConnection active = ActorV1Context.with(admin).call(() -> pconns.activatePublishedConnectionRevision(
                    ActivatePublishedConnectionRevisionRequest.newBuilder().setRevisionLuid(created.getRevisionLuid()).build()));
            assertEquals(PublishedConnection.RevisionType.ACTIVE, active.getRevisionType(), active.toString());
            assertEquals(Status.Code.NOT_FOUND, code(() -> ActorV1Context.with(admin).call(() -> pconns.activatePublishedConnectionRevision(
                    ActivatePublishedConnectionRevisionRequest.newBuilder().setRevisionLuid(UUID.randomUUID().toString()).build()))));
            // The one connection just created is the only one on the site.
            assertEquals(1, ActorV1Context.with(admin).call(() -> pconns.listPublishedConnections(ListPublishedConnectionsRequest.newBuilder()
                    .setParentSiteLuid(s_siteLuid).build())).getTotalCount());
            // the site grants the viewer READ on the connection, as the permissions page would
            final ManagedChannel authorizationChannel = channel(s_authorizationPort);
            try {
                final com.vallalor.authorization.v2.AuthorizationServiceGrpc.AuthorizationServiceBlockingStub authorization =
                        com.vallalor.authorization.v2.AuthorizationServiceGrpc.newBlockingStub(authorizationChannel).withDeadlineAfter(1, TimeUnit.MINUTES);
                // Connections are checked under the authorizable type "VIRTUALCONNECTION", with
                // READ at index 0 of the capabilities map.
                final GetUserCapabilitiesForContentsRequest read = GetUserCapabilitiesForContentsRequest.newBuilder()
                        .setAuthorizableType("VIRTUALCONNECTION").addResourceLuids(created.getLuid()).addCapabilities(Capability.READ).build();
                assertFalse(ActorV1Context.with(actor()).call(() -> authorization.getUserCapabilitiesForContents(read))
                        .getContentEffectivePermissionsOrThrow(created.getLuid()).getCapabilitiesOrThrow(0));
                // The site actor's grant stays in place after this test; stop() removes it with
                // the viewer's other grants.
                ActorV1Context.with(siteActor()).call(() -> authorization.assignPermissionsToResources(
                        com.vallalor.authorization.v2.AssignPermissionsToResourcesRequest.newBuilder().setSiteLuid(s_siteLuid)
                                .setAuthorizableType("VIRTUALCONNECTION").addResourceLuids(created.getLuid())
                                .addPermissions(com.vallalor.authorization.v2.GranteeExplicitPermission.newBuilder()
                                        .setGranteeType(com.vallalor.authorization.v2.GranteeType.USER).setGranteeLuid(s_userLuid)
                                        .addPermissions(com.vallalor.authorization.v2.Permission.newBuilder().setCapability(Capability.READ)
                                                .setPermissionValue(com.vallalor.authorization.v2.PermissionValue.ALLOW))).build()));
                final GetUserCapabilitiesForContentsResponse granted = ActorV1Context.with(actor()).call(() ->
                        authorization.getUserCapabilitiesForContents(read));
                assertTrue(granted.getContentEffectivePermissionsOrThrow(created.getLuid()).getCapabilitiesOrThrow(0), granted.toString());
            } finally {
                authorizationChannel.shutdownNow();
            }
            // a clone of the active revision, in flight, with the connection moved to the site's default project; then dropped
            final String defaultProject;
            // The site's default project is the projects row with special = 1, read as text so it
            // compares with the luid strings.
            try (Connection db = connect(); ResultSet luid = db.createStatement().executeQuery(
                    "SELECT CAST(luid AS text) FROM projects WHERE special = 1 AND site_id = " + s_siteId)) {
                assertTrue(luid.next());
                defaultProject = luid.getString(1);
            }
            // Giving the connection's luid makes this a new in-flight revision cloned from the
            // active one, in another project, with a revision luid of its own.
            final PublishedConnection clone = ActorV1Context.with(admin).call(() -> pconns.createPublishedConnectionRevision(
                    CreatePublishedConnectionRevisionRequest.newBuilder().setParentSiteLuid(s_siteLuid).setPconnLuid(created.getLuid())
                            .setParentProjectLuid(defaultProject).build()));
            assertEquals(PublishedConnection.RevisionType.IN_FLIGHT, clone.getRevisionType(), clone.toString());
            assertEquals(defaultProject, clone.getParentProjectLuid());
            assertFalse(clone.getRevisionLuid().equals(created.getRevisionLuid()));
            // Only the clone's revision is deleted; the active revision stays for the system
            // checks below.
            assertTrue(ActorV1Context.with(admin).call(() -> pconns.deletePublishedConnectionRevision(DeletePublishedConnectionRevisionRequest
                    .newBuilder().setParentSiteLuid(s_siteLuid).setPconnLuid(created.getLuid()).setRevisionLuid(clone.getRevisionLuid()).build()))
                    .getSuccess());
            // the system's side: the connection, its extract properties, the count
            final com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceSystemServiceGrpc.PublishedConnectionPersistenceSystemServiceBlockingStub
                    system = com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceSystemServiceGrpc.newBlockingStub(channel)
                            .withDeadlineAfter(1, TimeUnit.MINUTES);
            // The system service sees the active revision's name, "Orders 2024".
            assertEquals("Orders 2024", system.getPublishedConnection(GetPublishedConnectionSystemRequest.newBuilder().setSiteLuid(s_siteLuid)
                    .setPconnLuid(created.getLuid()).build()).getRevisableProperties().getDisplayName().getValue());
            // The count also takes the site's numeric id as a string, like
            // getAllPublishedConnectionIds.
            assertEquals(1, system.getTotalPublishedConnectionCount(GetTotalPublishedConnectionCountRequest.newBuilder()
                    .setParentSiteLuid(Integer.toString(s_siteId)).build()).getPublishedConnectionCount());
            // an extract refresh's result, as the backgrounder records it for its site
            final ExtractProperties extract = ActorV1Context.with(siteActor()).call(() -> system.updateExtractProperties(
                    UpdateExtractPropertiesRequest.newBuilder().setSiteLuid(s_siteLuid).setRevisionLuid(created.getRevisionLuid())
                            .setExtractId(StringValue.of("extract-1")).setExtractResultVersion(Int32Value.of(2)).setExtractSize(4096).build()));
            assertEquals("extract-1", extract.getExtractId(), extract.toString());
            final List<com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceSystemServiceProtobuf.ExtractResult> results =
                    new java.util.ArrayList<>();
            // A server stream: the iterator is drained into the list, and one result is expected,
            // that of the active revision.
            system.listExtractResults(com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceSystemServiceProtobuf
                    .ListExtractResultsRequest.newBuilder().setSiteLuid(StringValue.of(s_siteLuid)).build()).forEachRemaining(results::add);
            assertEquals(1, results.size(), results.toString());
            assertEquals("extract-1", results.get(0).getExtractId());
            assertTrue(results.get(0).getIsActiveRevision());
            // the connection's resource name, as the content services name it
            assertEquals(List.of("sites/" + s_siteLuid + "/virtualConnections/" + created.getLuid()), system.getAllPublishedConnectionIds(
                    com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceSystemServiceProtobuf.GetAllPublishedConnectionIdsRequest
                            .newBuilder().setParentSiteLuid(Integer.toString(s_siteId)).setPageSize(10).build()).getPconnLuidsList());
            assertEquals(extract, system.getExtractProperties(GetExtractPropertiesRequest.newBuilder().setSiteLuid(s_siteLuid)
                    .setRevisionLuid(created.getRevisionLuid()).build()));
            // an unknown site: the site service's NotFoundException, before the service's own translation
            assertEquals(Status.Code.UNKNOWN, code(() -> system.getExtractProperties(GetExtractPropertiesRequest.newBuilder()
                    .setSiteLuid(UUID.randomUUID().toString()).setRevisionLuid(created.getRevisionLuid()).build())));
            // Deleting the whole connection succeeds, and a later get of its luid is NOT_FOUND; if
            // the test stops earlier, stop() removes the rows by owner.
            assertTrue(ActorV1Context.with(admin).call(() -> pconns.deletePublishedConnection(DeletePublishedConnectionRequest.newBuilder()
                    .setParentSiteLuid(s_siteLuid).setPconnLuid(created.getLuid()).build())).getSuccess());
            assertEquals(Status.Code.NOT_FOUND, code(() -> ActorV1Context.with(admin).call(() -> pconns.getPublishedConnection(
                    GetPublishedConnectionRequest.newBuilder().setParentSiteLuid(s_siteLuid).setPconnLuid(created.getLuid()).build()))));
        } finally {
            channel.shutdownNow();
        }
    }

    /**
     * Builds a visible table in schema "public" whose alias and caption are the name; for "orders"
     * the qualified name is "[public].[orders]".
     */
    private static TableProtobuf.Table table(String name) {
        return TableProtobuf.Table.newBuilder().setRevisableProperties(TableProtobuf.TableRevisableProperties.newBuilder()
                .setAlias(StringValue.of(name)).setVisible(BoolValue.of(true)).setPhysicalIdentifier(TableProtobuf.TablePhysicalIdentifier
                        .newBuilder().setSchemaName(StringValue.of("public")).setCaption(name).setQualifiedName("[public].[" + name + "]"))).build();
    }
}
