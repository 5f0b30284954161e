package com.elverel.backuprestore.app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elverel.backuprestore.endpoint.BackupRestore;
import com.elverel.backuprestore.endpoint.CleanupCounts;
import com.elverel.servers.ServerNode;
import com.elverel.service.StartupHelpers;

import java.nio.file.Path;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TSocket;
import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The backup/restore service run as its control app's "run" runs it, against the repository that .ci/run makes:
 * its Thrift service cleans the repository's HTTP request log.
 */
@Disabled("its context does not start yet: it stops at "
        + "the migration applicator, which reads the backuprestore.properties that its control app's configure writes "
        + "(README, \"Servers of a node\")")
class BackupRestoreServiceIT {

    @Test
    void servesItsThriftServiceOnTheRepository(@TempDir Path root) throws Exception {
        int port = ServerNode.freePort();
        try (ServerNode node = new ServerNode(root)) {
            node.service("backuprestore", "worker_id: 0\nworker0.backuprestore.port: " + port + "\n");
            BackupRestoreServiceControl app = new BackupRestoreServiceControl(StartupHelpers.inferTabServiceEnvironment());
            app.start();
            try (TSocket transport = ServerNode.openThrift(port)) {
                BackupRestore.Client client = new BackupRestore.Client(new TBinaryProtocol(transport));
                CleanupCounts counts = client.cleanupHttpRequests(0);
                assertEquals(0, counts.getFailures());
            } finally {
                app.stop();
            }
        }
    }
}
