package com.elverel.servers;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.apache.thrift.transport.TSocket;

/**
 * One server of the node started as the README starts it, by 002_com/src/main/node/server.sh in its own JVM, on the
 * shipped node settings: the repository PostgreSQL (127.0.0.1:15432) and ZooKeeper (127.0.0.1:12181) that .ci/run
 * starts, and the server's own port of the settings. Its folders are under target/node/&lt;service&gt; unless it shares
 * another service's.
 */
public final class NodeServer implements AutoCloseable {
    private final Process m_process;
    private final Path m_log;
    private TSocket m_thrift;

    /** Starts the service and returns once its Spring application has started (within 5 minutes). */
    public NodeServer(String service) throws IOException, InterruptedException {
        this(service, service);
    }

    /** Starts the service in the folders of another service, target/node/&lt;root&gt;, as one node's services share them. */
    public NodeServer(String service, String root) throws IOException, InterruptedException {
        m_log = Paths.get("target/node/" + service + ".log").toAbsolutePath();
        Files.createDirectories(m_log.getParent());
        ProcessBuilder start = new ProcessBuilder("bash", "002_com/src/main/node/server.sh", service);
        start.environment().put("ROOT", "target/node/" + root);
        m_process = start.redirectErrorStream(true).redirectOutput(m_log.toFile()).start();
        for (long end = System.nanoTime() + TimeUnit.MINUTES.toNanos(5); !log().contains("Application in "); ) {
            if (!m_process.isAlive() || System.nanoTime() > end) {
                close();
                throw new IllegalStateException(service + " did not start:\n" + log());
            }
            Thread.sleep(1000);
        }
    }

    /** A Thrift connection to the server's port, once it listens, reading for up to 10 minutes; closed with the server. */
    public TSocket openThrift(int port) throws Exception {
        m_thrift = ServerNode.openThrift(port);
        m_thrift.setTimeout(600_000);
        return m_thrift;
    }

    public String log() throws IOException {
        return Files.readString(m_log, StandardCharsets.UTF_8);
    }

    @Override
    public void close() throws InterruptedException {
        if (m_thrift != null) {
            m_thrift.close();
        }
        m_process.destroy();
        if (!m_process.waitFor(1, TimeUnit.MINUTES)) {
            m_process.destroyForcibly().waitFor();
        }
    }
}
