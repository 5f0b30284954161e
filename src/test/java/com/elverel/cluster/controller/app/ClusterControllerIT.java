package com.elverel.cluster.controller.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.cluster.status.ControllerState;
import com.elverel.cluster.status.ControllerStatus;
import com.elverel.cluster.status.FileStoreNodeState;
import com.elverel.cluster.status.StatusClient;
import com.elverel.servers.ServerNode;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.AbstractApplicationContext;

/**
 * The cluster controller started as its Main starts it, with the registration.json its control app writes and
 * ZooKeeper of its own: it takes the lead, finds the file store node registered in ZooKeeper and its status server
 * answers the tree's status client with the controller's and the file store's state.
 */
class ClusterControllerIT {

    @Test
    void leadsTheNodeAndReportsTheFileStoreItMonitors(@TempDir Path root) throws Exception {
        try (ServerNode node = new ServerNode(root)) {
            node.service("filestore", "worker_id: 0\n");
            AbstractApplicationContext fileStore = com.elverel.tdfs.filestore.app.Main.loadApplicationContext();
            node.service("clustercontroller", "worker_id: 0\n");
            node.write("config/clustercontroller_0.20241.0/registration.json",
                    "{\"service\":\"clustercontroller\",\"host\":\"localhost\",\"ports\":{\"primary\":19230,\"status\":19231}}");
            AbstractApplicationContext controller = Main.loadApplicationContext();
            try {
                ControllerStatus status = null;
                FileStoreNodeState fileStoreState = null;
                for (int i = 0; i < 80 && (status == null || !status.isLeader()
                        || fileStoreState == FileStoreNodeState.STATUS_NOT_AVAILABLE); i++) {
                    Thread.sleep(250);
                    try (StatusClient.IClientStatusConnection connection = StatusClient.connect("127.0.0.1", 19231)) {
                        status = connection.getControllerStatus();
                        fileStoreState = connection.getFileStoreStatus().getState();
                    }
                }
                assertEquals(ControllerState.ACTIVE, status.getState());
                assertTrue(status.isLeader());
                assertEquals(FileStoreNodeState.ACTIVE_SYNCING, fileStoreState);
            } finally {
                controller.close();
                fileStore.close();
            }
        }
    }
}
