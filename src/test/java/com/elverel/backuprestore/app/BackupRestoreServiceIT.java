package com.elverel.backuprestore.app;

import static com.elverel.testsupport.RepositoryRows.connect;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.backuprestore.endpoint.BackupRestore;
import com.elverel.backuprestore.endpoint.CallbackInfo;
import com.elverel.backuprestore.endpoint.CleanupCounts;
import com.elverel.servers.NodeServer;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Instant;
import java.time.temporal.ChronoUnit;

import org.apache.commons.io.FileUtils;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The backup/restore service started by server.sh on the node settings, against the repository that .ci/run makes
 * (PostgreSQL on 127.0.0.1:15432), answering the tree's Thrift client on worker0.backuprestore.port (19200), with the
 * database maintenance service of its node (databasemaintenance.port, 19000) in its folders.
 */
class BackupRestoreServiceIT {
    private static NodeServer s_databaseMaintenance;
    private static NodeServer s_server;
    private static BackupRestore.Client s_client;

    @BeforeAll
    static void start() throws Exception {
        s_databaseMaintenance = new NodeServer("databasemaintenance", "backuprestore");
        s_server = new NodeServer("backuprestore");
        s_client = new BackupRestore.Client(new TBinaryProtocol(s_server.openThrift(19200)));
    }

    @AfterAll
    static void stop() throws Exception {
        s_server.close();
        s_databaseMaintenance.close();
    }

    /**
     * The repository (an external PostgreSQL) backed up by pg_dump into the staging folder of a controller on this
     * node, and the backup verified: restored into a temporary database of the database maintenance service
     * (pgsql.verify_restore.port, 19202), which is then dropped.
     */
    @Test
    void backsUpTheRepository() throws Exception {
        Path staging = Paths.get("target/node/backuprestore/temp/backuprestore_0.20241.0/backup_staging/pgsql_0.20241.0");
        FileUtils.deleteDirectory(staging.toFile());
        String jobParams = "{\"description\":\"test\",\"node\":\"node1\",\"origin\":\"USER\",\"skipVerification\":false,\"postgresOnly\":true}";

        assertTrue(s_client.backup("pgsql_0.20241.0", jobParams, "tabadmincontroller_0.20241.0",
                new CallbackInfo(InetAddress.getLocalHost().getHostName(), 0)));

        assertEquals("PGDMP", new String(Files.readAllBytes(staging.resolve("workgroup.pg_dump")), 0, 5, StandardCharsets.US_ASCII));
        assertTrue(Files.readString(staging.resolve("pg_backup_metadata.json")).contains("\"rolename\":\"rails\""));
        assertTrue(s_server.log().contains("Backup verification succeeded"));
    }

    /** The HTTP request log cleaned of the rows older than the retention period, and only of those. */
    @Test
    void cleansTheHttpRequestLog() throws Exception {
        try (Connection db = connect();
             Statement sql = db.createStatement()) {
            sql.execute("delete from http_requests where id in (-2, -1)");
            sql.execute("insert into http_requests (id, action, created_at) values (-2, 'old', '2000-01-01'), (-1, 'kept', '2000-01-03')");

            CleanupCounts counts = s_client.cleanupHttpRequests(Instant.parse("2000-01-02T00:00:00Z").until(Instant.now(), ChronoUnit.SECONDS));

            assertEquals(new CleanupCounts(1, 0), counts);
            try (ResultSet rows = sql.executeQuery("select action from http_requests where id in (-2, -1)")) {
                assertTrue(rows.next());
                assertEquals("kept", rows.getString(1));
                assertFalse(rows.next());
            }
            sql.execute("delete from http_requests where id = -1");
        }
    }
}
