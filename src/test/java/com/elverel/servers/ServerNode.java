package com.elverel.servers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransportException;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;

/**
 * One node on loopback for the server tests: the service layout of the README under a temporary
 * root, the node settings of 002_com/src/main/node with ZooKeeper (started here) and the file store on
 * free ports of their own (a file store's Thrift server holds its port until the JVM ends), and the
 * repository PostgreSQL that .ci/run starts (PGPORT, when set, names another port).
 */
public final class ServerNode implements AutoCloseable {
    public final Path root;
    public final int zooKeeperPort;
    private final ServerCnxnFactory m_zooKeeper;

    public ServerNode(Path root) throws Exception {
        this.root = root;
        zooKeeperPort = freePort();
        System.setProperty("zookeeper.4lw.commands.whitelist", "ruok,srvr"); // the cluster controller asks ruok
        m_zooKeeper = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", zooKeeperPort), 60);
        m_zooKeeper.startup(new ZooKeeperServer(root.resolve("zk").toFile(), root.resolve("zk").toFile(), 2000));
        write("services/environment.json", "{\"clusterId\":\"cluster1\",\"nodeId\":\"node1\",\"configName\":\"tabsvc\","
                + "\"roots\":{\"cache\":\"" + root + "/cache\",\"configuration\":\"" + root + "/config\",\"crashDump\":\""
                + root + "/crashdumps\",\"data\":\"" + root + "/data\",\"log\":\"" + root + "/logs\",\"temp\":\"" + root
                + "/temp\",\"installDir\":\"" + root + "\",\"enableLegacyPaths\":false}}");
        Path node = Paths.get("002_com/src/main/node");
        String pgsqlPort = System.getenv("PGPORT") == null ? "" : "\npgsql.port=" + System.getenv("PGPORT") + "\n";
        write("services/connections.properties", Files.readString(node.resolve("connections.properties")) + pgsqlPort);
        write("workgroup.properties", Files.readString(node.resolve("workgroup.properties")) + pgsqlPort
                + "\ncoordinationservice.hosts=127.0.0.1:" + zooKeeperPort + "\nfilestore.root=" + root.resolve("filestore")
                + "\nfilestore.port=" + freePort() + "\nfilestore.status.port=" + freePort() + "\npgsql.connections.properties=" + root.resolve("pgsql-connections.properties") + "\n");
        System.setProperty("config.properties", "file:" + root.resolve("workgroup.properties"));
        System.setProperty("connections.properties", "file:" + root.resolve("services/connections.properties"));
    }

    /** The service's folder (its manifest written), its config folder holding the given workgroup.yml; set as service_dir. */
    public Path service(String baseName, String workgroupYml) throws IOException {
        String name = baseName + "_0.20241.0";
        write("services/" + name + "/manifest.json", "{\"baseName\":\"" + baseName + "\",\"displayName\":\"" + baseName + "\"}");
        write("config/" + name + "/workgroup.yml", workgroupYml);
        System.setProperty("service_dir", root.resolve("services/" + name).toString());
        return root.resolve("services/" + name);
    }

    public void write(String path, String text) throws IOException {
        Files.createDirectories(root.resolve(path).getParent());
        Files.write(root.resolve(path), text.getBytes(StandardCharsets.UTF_8));
    }

    /** A transport open to the Thrift server on the port, once it listens (within 30 s). */
    public static TSocket openThrift(int port) throws Exception {
        for (int i = 0; ; i++) {
            TSocket transport = new TSocket("127.0.0.1", port);
            try {
                transport.open();
                return transport;
            } catch (TTransportException notYetListening) {
                if (i == 120) {
                    throw notYetListening;
                }
                Thread.sleep(250);
            }
        }
    }

    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Override
    public void close() {
        m_zooKeeper.shutdown();
    }
}
