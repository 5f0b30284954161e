/*
 * Runs the cluster controller inside the test JVM through its Main's context loader on a temporary
 * node, and checks two of its servers. The first test also loads the file store, registers the
 * controller with fixed primary and status ports, and polls the status server until the controller
 * leads and the file store reports a state. The second turns the gateway log settings on in
 * workgroup.properties, gives the controller free ports including tsig.logs, and sends accepted
 * and refused messages to the gRPC log service there. Each test closes its contexts, then the
 * node.
 */
package com.elverel.cluster.controller.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.cluster.status.ControllerState;
import com.elverel.cluster.status.ControllerStatus;
import com.elverel.cluster.status.FileStoreNodeState;
import com.elverel.cluster.status.StatusClient;
import com.elverel.servers.ServerNode;

import com.google.protobuf.ByteString;
import com.vallalor.standalonegateway.v1.GatewayLogsServiceGrpc;
import com.vallalor.standalonegateway.v1.GatewayLogsServiceProtobuf.GatewayLogsMessage;

import io.grpc.ManagedChannel;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.netty.shaded.io.grpc.netty.NettyChannelBuilder;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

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
        // The node is closed by try-with-resources only after the inner finally has closed both
        // contexts.
        try (ServerNode node = new ServerNode(root)) {
            node.service("filestore", "worker_id: 0\n");
            // The file store's context is loaded before the controller's, and both run in this
            // JVM.
            AbstractApplicationContext fileStore = com.elverel.tdfs.filestore.app.Main.loadApplicationContext();
            node.service("clustercontroller", "worker_id: 0\n");
            // The registration must be written before the controller's context loads; 19231 is the
            // status port the client below connects to.
            node.write("config/clustercontroller_0.20241.0/registration.json",
                    "{\"service\":\"clustercontroller\",\"host\":\"localhost\",\"ports\":{\"primary\":19230,\"status\":19231}}");
            AbstractApplicationContext controller = Main.loadApplicationContext();
            try {
                ControllerStatus status = null;
                FileStoreNodeState fileStoreState = null;
                // Polls every 250 ms, at most 80 times (about 20 seconds), until the controller
                // reports itself leader and the file store's state is no longer
                // STATUS_NOT_AVAILABLE; the assertions then check the last values read.
                for (int i = 0; i < 80 && (status == null || !status.isLeader()
                        || fileStoreState == FileStoreNodeState.STATUS_NOT_AVAILABLE); i++) {
                    Thread.sleep(250);
                    // Each round opens a new connection and closes it before the next sleep.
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

    /**
     * With the independent gateway on (gateway.tsig.enabled), the controller serves the gateways' logs on its
     * registration's tsig.logs port: a configured gateway with the session token sends gzipped lines; a wrong token, an
     * unknown gateway and a payload that isn't gzip are refused.
     */
    @Test
    void takesTheLogsOfAConfiguredIndependentGateway(@TempDir Path root) throws Exception {
        try (ServerNode node = new ServerNode(root)) {
            // Appends to the workgroup.properties the node already holds; the ids are configured
            // as GW-A and gw-b, while the messages below use gw-a and GW-B.
            node.write("workgroup.properties", Files.readString(root.resolve("workgroup.properties")) + "gateway.tsig.enabled=true\n"
                    + "gateway.tsig.logs.session_token=t0ken\ngateway.tsig.gateways_ids=[GW-A, gw-b]\n");
            node.service("clustercontroller", "worker_id: 0\n");
            // Unlike the first test, all three ports come from free ports; the logs port is kept
            // for the channel.
            int logsPort = ServerNode.freePort();
            node.write("config/clustercontroller_0.20241.0/registration.json", "{\"service\":\"clustercontroller\",\"host\":\"localhost\","
                    + "\"ports\":{\"primary\":" + ServerNode.freePort() + ",\"status\":" + ServerNode.freePort() + ",\"tsig.logs\":" + logsPort + "}}");
            AbstractApplicationContext controller = Main.loadApplicationContext();
            // The channel uses plaintext, with no TLS, to reach the logs port.
            ManagedChannel channel = NettyChannelBuilder.forAddress("127.0.0.1", logsPort).usePlaintext().build();
            try {
                // The deadline is fixed one minute after the stub is made and covers every call
                // sent through it.
                GatewayLogsServiceGrpc.GatewayLogsServiceBlockingStub logs =
                        GatewayLogsServiceGrpc.newBlockingStub(channel).withDeadlineAfter(1, TimeUnit.MINUTES);
                ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
                // Closing the gzip stream writes its trailer, so the bytes read afterwards form a
                // complete gzip payload.
                try (GZIPOutputStream gzip = new GZIPOutputStream(gzipped)) {
                    gzip.write("GET /views/Sales 200\nGET /views/Orders 404\n".getBytes(StandardCharsets.UTF_8));
                }
                // One valid message is built, and each case below copies it with toBuilder,
                // changing a single field.
                GatewayLogsMessage access = GatewayLogsMessage.newBuilder().setStandaloneGatewayId("gw-a").setAuthToken("t0ken")
                        .setLogsFileName("access").setLogs(ByteString.copyFrom(gzipped.toByteArray())).build();
                logs.sendLogs(access);
                // Both calls return normally even though the ids differ in case from the
                // configured GW-A and gw-b, so ids are matched regardless of case.
                logs.sendLogs(access.toBuilder().setStandaloneGatewayId("GW-B").build());
                // A wrong session token is refused as UNAUTHENTICATED.
                assertEquals(Status.Code.UNAUTHENTICATED, assertThrows(StatusRuntimeException.class,
                        () -> logs.sendLogs(access.toBuilder().setAuthToken("other").build())).getStatus().getCode());
                // A gateway id missing from the configured list is refused as INVALID_ARGUMENT.
                assertEquals(Status.Code.INVALID_ARGUMENT, assertThrows(StatusRuntimeException.class,
                        () -> logs.sendLogs(access.toBuilder().setStandaloneGatewayId("gw-c").build())).getStatus().getCode());
                // A payload that is not gzip fails as INTERNAL.
                assertEquals(Status.Code.INTERNAL, assertThrows(StatusRuntimeException.class,
                        () -> logs.sendLogs(access.toBuilder().setLogs(ByteString.copyFromUtf8("not gzip")).build())).getStatus().getCode());
            } finally {
                // The channel is shut down before the controller's context is closed.
                channel.shutdownNow();
                controller.close();
            }
        }
    }
}
