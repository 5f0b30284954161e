/*
 * Seeds the repository with a site, an administrator, a viewer, a project and a published data
 * source, puts the source's file in the storage folder, and starts the dataserver app in Tomcat
 * with a gRPC port named in a registration file. Its HTTP and gRPC answers are then checked: an
 * unknown user is refused, an unknown source is not found, and a known one reaches the engine and
 * fails as unavailable. All tests share the app and port that start sets once; the file and rows
 * must exist before the app starts, and stop removes them after Tomcat closes.
 */
package com.elverel.webapps;

import static com.elverel.testsupport.RepositoryRows.PORT;
import static com.elverel.testsupport.RepositoryRows.execute;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.zip.CRC32;

import com.vallalor.DataserverGrpcService.protobuf.DataServerServiceGrpc;
import com.vallalor.DataserverGrpcService.protobuf.DataServerServiceOuterClass.QueryRequest;

import io.grpc.ManagedChannel;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.netty.shaded.io.grpc.netty.NettyChannelBuilder;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * dataserver's WAR in Tomcat 9 (under its dataserver.urlprefix), on the repository and ZooKeeper that .ci/run starts
 * (the shipped node settings; -Drepository.port picks another PostgreSQL): its contexts start, it answers check_status
 * to a worker host (loopback is one), and its sessions are created the way the program creates them: the user a worker names, the published data source
 * looked up in the repository, then the data engine, whose stand-in is unavailable. Its gRPC DataServerService runs
 * (features.DataserverGrpcAccess, on the port of the registration file its control app would write) and answers the
 * generated client the same way. The repository gets a site, a
 * site administrator, a viewer and a published data source (its file in the storage object service's folder) for the
 * run, and loses them afterwards.
 */
class DataserverIT {

    private static final String FORM = "application/x-www-form-urlencoded";

    /**
     * The same value is the file's name under the storage folder and the datasources row's
     * data_id, so finding the row by name leads to this file.
     */
    private static final String DATA_ID = "dsit-sales.tds";

    private static TomcatWebApp s_dataserver;
    private static int s_grpcPort;

    @BeforeAll
    static void start() throws Exception {
        // This folder is passed to the app as sos.provider.fileSystem.dir.
        final Path sos = Paths.get("target/it-tomcat/dataserver-sos").toAbsolutePath();
        final CRC32 crc = new CRC32();
        crc.update(DATA_ID.getBytes(StandardCharsets.UTF_8));
        // %08x pads the CRC to eight hex digits, so both two-character folder slices always exist;
        // a CRC of 0x1a2b gives 00001a2b and the folder datasource/00/00.
        final String hash = String.format("%08x", crc.getValue());
        final Path tds = sos.resolve("datasource").resolve(hash.substring(0, 2)).resolve(hash.substring(2, 4)).resolve(DATA_ID);
        Files.createDirectories(tds.getParent());
        Files.writeString(tds, "<?xml version='1.0' encoding='utf-8' ?><datasource formatted-name='Sales' version='18.1'>"
                + "<connection class='postgres' dbname='sales' server='127.0.0.1' port='15432' username='sales' /></datasource>");
        // The first do block sets every boolean, smallint, integer or bigint column of the new
        // site that is still null to false or 0; the last does the same for the boolean columns of
        // the project and data source.
        execute(
            "insert into domains (id, name, short_name, family) values (9101, 'dsit.local', 'dsit', 'local')",
            "insert into sites (id, name, url_namespace, luid, status, created_at, updated_at) values (9101, 'dsit', 'dsit', gen_random_uuid(), 'active', now(), now())",
            "do $$ declare c record; begin for c in select column_name, data_type from information_schema.columns"
                + " where table_schema = 'public' and table_name = 'sites' and data_type in ('boolean', 'smallint', 'integer', 'bigint') loop"
                + " execute format('update sites set %I = %s where id = 9101 and %I is null', c.column_name,"
                + " case when c.data_type = 'boolean' then 'false' else '0' end, c.column_name); end loop; end $$",
            "insert into system_users (id, name, friendly_name, admin_level, state, domain_id) values"
                + " (9101, 'dsadmin', 'DS Admin', 0, 'active', 9101), (9102, 'dsviewer', 'DS Viewer', 0, 'active', 9101)",
            "insert into users (id, system_user_id, site_id, site_role_id, luid, domain_id) values"
                + " (9101, 9101, 9101, 11, gen_random_uuid(), 9101), (9102, 9102, 9101, 5, gen_random_uuid(), 9101)",
            "insert into projects (id, name, site_id, owner_id, luid, created_at, updated_at) values (9101, 'dsit', 9101, 9101, gen_random_uuid(), now(), now())",
            "insert into datasources (id, name, repository_url, site_id, owner_id, project_id, connectable, is_hierarchical, luid, created_at, updated_at, db_class, data_id)"
                + " values (9101, 'Sales', 'Sales', 9101, 9101, 9101, true, false, gen_random_uuid(), now(), now(), 'postgres', '" + DATA_ID + "')",
            "do $$ declare c record; begin for c in select table_name, column_name from information_schema.columns"
                + " where table_schema = 'public' and table_name in ('projects', 'datasources') and data_type = 'boolean' loop"
                + " execute format('update %I set %I = false where id = 9101 and %I is null', c.table_name, c.column_name, c.column_name);"
                + " end loop; end $$");
        // freePort never returns a port twice in this JVM, so this port cannot clash with the HTTP
        // and shutdown ports TomcatWebApp.start takes later.
        s_grpcPort = TomcatWebApp.freePort();
        final Path registration = Paths.get("target/it-tomcat/dataserver/config/dataserver_0.20241.0/registration.json");
        Files.createDirectories(registration.getParent());
        // The port goes under ports.dataServerService; the gRPC test connects to this same port,
        // so the service has to listen on it.
        Files.writeString(registration, "{\"service\":\"dataserver\",\"host\":\"localhost\",\"ports\":{\"dataServerService\":" + s_grpcPort + "}}");
        // The connections map points the app's PostgreSQL setting at the repository port the
        // seeded rows were written to.
        s_dataserver = TomcatWebApp.start("dataserver", Map.of("sos.provider.fileSystem.dir", sos.toString(),
                "features.DataserverGrpcAccess", "true", "dataserver.dataServerService.server.enabled", "true"), Map.of("pgsql.port", PORT),
                Duration.ofMinutes(5));
    }

    @AfterAll
    static void stop() throws Exception {
        // If start threw before the app was assigned, nothing is closed, but the rows are still
        // deleted.
        if (s_dataserver != null) {
            s_dataserver.close();
        }
        // Dependent rows go first: data source and project, then users, system users, site and
        // domain, so no deletion hits a row still referenced.
        execute("delete from datasources where id = 9101", "delete from projects where id = 9101",
            "delete from users where id in (9101, 9102)", "delete from system_users where id in (9101, 9102)",
            "delete from sites where id = 9101", "delete from domains where id = 9101");
    }

    @Test
    void startsAndAnswersCheckStatus() throws Exception {
        final HttpResponse<String> status = s_dataserver.get("/check_status");
        assertEquals(200, status.statusCode(), status.body());
        assertEquals("dataserver is unlicensed", status.body());
    }

    @Test
    void createNeedsAUserOfTheRepository() throws Exception {
        // An empty username with no server-userid, and a server-userid with no user row, both get
        // 403.
        assertAnswer(403, "type=\"DataServerNoAuth\"", s_dataserver.post("/create.xml", FORM, "dbname=Sales&username="));
        assertAnswer(403, "type=\"DataServerNoAuth\"", s_dataserver.post("/create.xml", FORM, "dbname=Sales&username=&server-userid=9999"));
    }

    @Test
    void createLooksUpThePublishedDatasourceAndHandsItToTheEngine() throws Exception {
        // User 9101 is the site administrator: an unknown source name gives 404, while Sales is
        // found and fails at the engine with 503.
        assertAnswer(404, "datasource not found in repository", s_dataserver.post("/create.xml", FORM, "dbname=Nothing&username=&server-userid=9101"));
        assertAnswer(503, "type=\"DataServerUnavailable\"", s_dataserver.post("/create.xml", FORM, "dbname=Sales&username=&server-userid=9101"));
    }

    @Test
    void routedCallsNeedTheirSession() throws Exception {
        // Each of these routes reads the session from the form's session-id; for the unknown
        // session abc every one answers 404.
        for (String call : new String[] {"results.dat", "cancel.xml", "commitInsertData.xml", "dropTable.xml",
                "lastmodified.xml", "makeDataInserter.xml", "metadata.xml", "progress.xml", "release.xml"}) {
            assertAnswer(404, "Session does not exist or is expired", s_dataserver.post("/abc-1/" + call, FORM, "session-id=abc"));
        }
        // A minimal multipart body with boundary b and a single query part, for the calls that
        // take the query as a form-data part.
        final String part = "--b\r\nContent-Disposition: form-data; name=\"query\"\r\n\r\n<query/>\r\n--b--\r\n";
        for (String call : new String[] {"executeQuery.xml", "createTable.xml", "insertData.xml", "prepare.xml", "prepareExtendedQuery.xml"}) {
            assertAnswer(404, "Session does not exist or is expired", s_dataserver.post("/abc-1/" + call, "multipart/form-data; boundary=b", part));
        }
        // Deleting a session that does not exist still answers 204.
        assertEquals(204, s_dataserver.post("/abc-1/delete.xml", FORM, "session-id=abc").statusCode());
        assertAnswer(404, "<resource-not-found/>", s_dataserver.get("/abc-1/nothing.xml"));
        assertEquals(200, s_dataserver.get("/health_check").statusCode());
    }

    @Test
    void grpcQueriesLookUpThePublishedDatasourceAndReachTheEngine() throws Exception {
        // Plaintext matches a server with no TLS; shutdownNow in finally releases the channel even
        // when an assertion fails.
        final ManagedChannel channel = NettyChannelBuilder.forAddress("127.0.0.1", s_grpcPort).usePlaintext().build();
        try {
            final DataServerServiceGrpc.DataServerServiceBlockingStub stub = DataServerServiceGrpc.newBlockingStub(channel);
            // The builder is reused, and each setPublishedId overwrites the previous id before
            // build.
            final QueryRequest.Builder query = QueryRequest.newBuilder().setQuery("<query/>").setSiteId(9101);
            // The blocking stub's executeQuery returns an iterator and the call's failure surfaces
            // when it is read, so hasNext is called inside the lambda.
            StatusRuntimeException failure = assertThrows(StatusRuntimeException.class,
                () -> stub.executeQuery(query.setPublishedId(9999).build()).hasNext());
            assertEquals(Status.Code.NOT_FOUND, failure.getStatus().getCode(), failure.toString());
            failure = assertThrows(StatusRuntimeException.class, () -> stub.executeQuery(query.setPublishedId(9101).build()).hasNext());
            assertEquals(Status.Code.UNAVAILABLE, failure.getStatus().getCode(), failure.toString());
            assertTrue(failure.getStatus().getDescription().contains("no data engine"), failure.toString());
        } finally {
            channel.shutdownNow();
        }
    }

    /**
     * The body is the message of both assertions, so a failure shows what the app actually
     * answered.
     */
    private static void assertAnswer(int status, String part, HttpResponse<String> answer) {
        assertEquals(status, answer.statusCode(), answer.body());
        assertTrue(answer.body().contains(part), answer.body());
    }
}
