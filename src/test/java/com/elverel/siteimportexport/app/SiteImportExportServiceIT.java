package com.elverel.siteimportexport.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elverel.servers.NodeServer;
import com.elverel.servers.ServerNode;
import com.elverel.siteimportexport.endpoint.SiteImportExport;
import com.elverel.siteimportexport.endpoint.SiteImportExportException;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TSocket;
import org.junit.jupiter.api.Test;

/**
 * The site import/export service started by server.sh on the node settings, against the repository that .ci/run
 * makes (PostgreSQL on 127.0.0.1:15432): its Thrift service (worker0.siteimportexport.port, 19201) locks the default
 * site, refuses to lock it twice, and puts it back in the state it had.
 */
class SiteImportExportServiceIT {

    @Test
    void locksASiteAndPutsItBack() throws Exception {
        try (NodeServer server = new NodeServer("siteimportexport"); TSocket transport = ServerNode.openThrift(19201)) {
            SiteImportExport.Client client = new SiteImportExport.Client(new TBinaryProtocol(transport));
            String originalState = client.lockSite("");
            try {
                assertEquals("active", originalState);
                assertThrows(SiteImportExportException.class, () -> client.lockSite(""));
            } finally {
                client.unlockSite("", originalState);
            }
            assertEquals("active", client.lockSite(""));
            client.unlockSite("", "active");
        }
    }
}
