package com.elverel.webapps;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * One web application's WAR (target/&lt;app&gt;.war, made by package) started in a forked Tomcat 9 by
 * 002_com/src/main/node/webapp.sh, the way the README starts it, on free loopback ports. The node settings
 * are the shipped ones (002_com/src/main/node) with the test's own values written after them.
 */
public final class TomcatWebApp implements AutoCloseable {

    private final Process m_process;
    private final Path m_log;
    private final int m_port;
    private final String m_app;

    private TomcatWebApp(Process process, Path log, int port, String app) {
        m_process = process;
        m_log = log;
        m_port = port;
        m_app = app;
    }

    /**
     * Starts the app and returns once Tomcat has deployed it (its contexts started or failed: see the log).
     *
     * @param settings      values written after the shipped workgroup.properties
     * @param connections   values written after the shipped connections.properties
     */
    public static TomcatWebApp start(String app, Map<String, String> settings, Map<String, String> connections,
                                     Duration timeout) throws IOException, InterruptedException {
        return start(app, freePort(), settings, connections, timeout);
    }

    /** As above, on the given HTTP port (for settings that name the app's own address). */
    public static TomcatWebApp start(String app, int port, Map<String, String> settings, Map<String, String> connections,
                                     Duration timeout) throws IOException, InterruptedException {
        return start(app, app, port, settings, connections, timeout);
    }

    /** As above, in Tomcat's folder target/it-tomcat/&lt;base&gt; (a second one of the app, started beside the first). */
    public static TomcatWebApp start(String app, String baseName, int port, Map<String, String> settings, Map<String, String> connections,
                                     Duration timeout) throws IOException, InterruptedException {
        final Path root = Paths.get("").toAbsolutePath();
        final Path base = root.resolve("target/it-tomcat/" + baseName);
        final Path node = base.resolve("node");
        Files.createDirectories(node);
        writeSettings(root.resolve("002_com/src/main/node/workgroup.properties"), node.resolve("workgroup.properties"), settings);
        writeSettings(root.resolve("002_com/src/main/node/connections.properties"), node.resolve("connections.properties"), connections);
        final Path log = base.resolve("tomcat.log");
        final ProcessBuilder builder = new ProcessBuilder("bash", root.resolve("002_com/src/main/node/webapp.sh").toString(),
                app, Integer.toString(port), Integer.toString(freePort()))
                .redirectErrorStream(true)
                .redirectOutput(log.toFile());
        builder.environment().put("CATALINA_BASE", base.toString());
        builder.environment().put("NODE_DIR", node.toString());
        final TomcatWebApp webApp = new TomcatWebApp(builder.start(), log, port, app);
        final long end = System.nanoTime() + timeout.toNanos();
        while (!webApp.log().contains("Server startup in")) {
            if (!webApp.m_process.isAlive() || System.nanoTime() > end) {
                webApp.close();
                throw new IllegalStateException("Tomcat did not start " + app + ":\n" + webApp.log());
            }
            Thread.sleep(250);
        }
        return webApp;
    }

    /** GET on loopback: the app's path under its context, e.g. /status/check/health. */
    public HttpResponse<String> get(String path) throws IOException, InterruptedException {
        final HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + m_port + "/" + m_app + path))
                .timeout(Duration.ofMinutes(1)).GET().build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }

    /** GET on loopback with the header names and values (e.g. a session's cookies). */
    public HttpResponse<String> getWith(String path, String... headers) throws IOException, InterruptedException {
        final HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + m_port + "/" + m_app + path))
                .timeout(Duration.ofMinutes(1));
        for (int i = 0; i < headers.length; i += 2) {
            builder.header(headers[i], headers[i + 1]);
        }
        return HttpClient.newHttpClient().send(builder.GET().build(), HttpResponse.BodyHandlers.ofString());
    }

    /** POST on loopback of the body, with its content type (and header names and values), to the app's path under its context. */
    public HttpResponse<String> post(String path, String contentType, String body, String... headers)
            throws IOException, InterruptedException {
        final HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + m_port + "/" + m_app + path))
                .timeout(Duration.ofMinutes(1)).header("Content-Type", contentType);
        for (int i = 0; i < headers.length; i += 2) {
            builder.header(headers[i], headers[i + 1]);
        }
        final HttpRequest request = builder.POST(HttpRequest.BodyPublishers.ofString(body)).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }

    /** What Tomcat and the app wrote so far. */
    public String log() throws IOException {
        return Files.exists(m_log) ? Files.readString(m_log, StandardCharsets.UTF_8) : "";
    }

    @Override
    public void close() throws InterruptedException {
        m_process.destroy();
        if (!m_process.waitFor(1, TimeUnit.MINUTES)) {
            m_process.destroyForcibly().waitFor();
        }
    }

    private static void writeSettings(Path shipped, Path copy, Map<String, String> values) throws IOException {
        Files.copy(shipped, copy, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        final StringBuilder lines = new StringBuilder("\n# the test's own values\n");
        values.forEach((key, value) -> lines.append(key).append('=').append(value).append('\n'));
        Files.writeString(copy, lines, StandardCharsets.UTF_8, StandardOpenOption.APPEND);
    }

    /** Ports handed out in this JVM: a port freed again may come back from the system before the first taker binds it. */
    private static final java.util.Set<Integer> GIVEN_PORTS = java.util.concurrent.ConcurrentHashMap.newKeySet();

    static int freePort() throws IOException {
        while (true) {
            try (ServerSocket socket = new ServerSocket(0)) {
                if (GIVEN_PORTS.add(socket.getLocalPort())) {
                    return socket.getLocalPort();
                }
            }
        }
    }
}
