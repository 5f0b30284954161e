package com.elverel.cluster.controller.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.cluster.status.ControllerState;
import com.elverel.cluster.status.ControllerStatus;
import com.elverel.cluster.status.StatusClient;
import com.elverel.servers.ServerNode;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.AbstractApplicationContext;

/**
 * The cluster controller started as its Main starts it, with the registration.json its control app writes and
 * ZooKeeper of its own: it takes the lead and its status server answers the tree's status client.
 */
class ClusterControllerIT {

    @Test
    void leadsTheNodeAndAnswersItsStatus(@TempDir Path root) throws Exception {
        try (ServerNode node = new ServerNode(root)) {
            node.service("clustercontroller", "worker_id: 0\n");
            node.write("config/clustercontroller_0.20241.0/registration.json",
                    "{\"service\":\"clustercontroller\",\"host\":\"localhost\",\"ports\":{\"primary\":19230,\"status\":19231}}");
            AbstractApplicationContext context = Main.loadApplicationContext();
            try {
                ControllerStatus status = null;
                for (int i = 0; i < 40 && (status == null || !status.isLeader()); i++) {
                    Thread.sleep(250);
                    try (StatusClient.IClientStatusConnection connection = StatusClient.connect("127.0.0.1", 19231)) {
                        status = connection.getControllerStatus();
                    }
                }
                assertEquals(ControllerState.ACTIVE, status.getState());
                assertTrue(status.isLeader());
            } finally {
                context.close();
            }
        }
    }
}
