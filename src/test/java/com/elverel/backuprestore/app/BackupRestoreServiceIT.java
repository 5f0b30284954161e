package com.elverel.backuprestore.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.backuprestore.endpoint.BackupRestore;
import com.elverel.backuprestore.endpoint.CleanupCounts;
import com.elverel.servers.NodeServer;
import com.elverel.servers.ServerNode;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.time.Instant;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TSocket;
import org.junit.jupiter.api.Test;

/**
 * The backup/restore service started by server.sh on the node settings, against the repository that .ci/run makes
 * (PostgreSQL on 127.0.0.1:15432): its Thrift service (worker0.backuprestore.port, 19200) cleans the repository's HTTP
 * request log of the rows older than the retention period, and only of those.
 */
class BackupRestoreServiceIT {

    @Test
    void cleansTheRepositorysHttpRequestLog() throws Exception {
        try (Connection db = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:15432/workgroup", "postgres", "");
             Statement sql = db.createStatement();
             NodeServer server = new NodeServer("backuprestore");
             TSocket transport = ServerNode.openThrift(19200)) {
            sql.execute("delete from http_requests where id in (-2, -1)");
            sql.execute("insert into http_requests (id, action, created_at) values (-2, 'old', '2000-01-01'), (-1, 'kept', '2000-01-03')");
            long retentionSeconds = Instant.parse("2000-01-02T00:00:00Z").until(Instant.now(), java.time.temporal.ChronoUnit.SECONDS);

            CleanupCounts counts = new BackupRestore.Client(new TBinaryProtocol(transport)).cleanupHttpRequests(retentionSeconds);

            assertEquals(new CleanupCounts(1, 0), counts);
            try (var rows = sql.executeQuery("select action from http_requests where id in (-2, -1)")) {
                assertTrue(rows.next());
                assertEquals("kept", rows.getString(1));
                assertFalse(rows.next());
            }
            sql.execute("delete from http_requests where id = -1");
        }
    }
}
