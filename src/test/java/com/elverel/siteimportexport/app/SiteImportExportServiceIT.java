package com.elverel.siteimportexport.app;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.servers.ServerNode;
import com.elverel.service.StartupHelpers;
import com.elverel.siteimportexport.endpoint.SiteImportExport;

import java.nio.file.Path;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TSocket;
import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The site import/export service run as its control app's "run" runs it, against the repository that .ci/run makes. */
@Disabled("its context does not start yet: it stops at "
        + "the migration applicator, which reads the siteimportexport.properties that its control app's configure writes "
        + "(README, \"Servers of a node\")")
class SiteImportExportServiceIT {

    @Test
    void servesItsThriftService(@TempDir Path root) throws Exception {
        int port = ServerNode.freePort();
        try (ServerNode node = new ServerNode(root)) {
            node.service("siteimportexport", "worker_id: 0\nworker0.siteimportexport.port: " + port + "\n");
            SiteImportExportServiceControl app = new SiteImportExportServiceControl(StartupHelpers.inferTabServiceEnvironment());
            app.start();
            try (TSocket transport = ServerNode.openThrift(port)) {
                assertTrue(new SiteImportExport.Client(new TBinaryProtocol(transport)).isServing());
            } finally {
                app.stop();
            }
        }
    }
}
