/*
 * Starts TabadminService in a child JVM on a free port with a temporary directory, and calls it
 * over HTTP as /?method=name. open retries on refused connections while the child is alive, call
 * requires status 200 and parses the JSON body, and data parses the JSON string held in a
 * response's data field. Two tests drive JettyServiceStarter in this JVM instead. Its started
 * state is shared across calls, so each of them stops it in finally.
 */
package com.elverel.tabadmin.service.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.core.util.RemoteIP;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.zip.ZipInputStream;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;

/**
 * The admin command server as its README row starts it (TabadminService --port --dir in its own
 * JVM, the node settings), with the stand-in of the embedded admin program (stubs/JarMain), called
 * from loopback, one of the node's worker hosts.
 */
class TabadminServiceIT {
    /**
     * The directory and port are set once in start and read by every helper; server.log in this
     * directory collects the child's output.
     */
    private static Path dir;
    private static Process server;
    private static int port;

    @BeforeAll
    static void start() throws Exception {
        dir = Files.createTempDirectory("tabadmin");
        port = freePort();
        // The child runs the same java binary and class path as the tests and reads the node
        // property files. Its stderr and stdout both go to server.log, which open prints when it
        // gives up.
        server = new ProcessBuilder(Arrays.asList(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dconfig.name=tabsvc",
                "-Dconfig.properties=" + Paths.get("002_com/src/main/node/workgroup.properties").toUri(),
                "-Dconnections.properties=" + Paths.get("002_com/src/main/node/connections.properties").toUri(),
                "-cp", System.getProperty("java.class.path"),
                TabadminService.class.getName(), "--port", "" + port, "--dir", dir.toString()))
                .redirectErrorStream(true).redirectOutput(dir.resolve("server.log").toFile()).start();
    }

    @AfterAll
    static void stop() {
        server.destroy();
    }

    @Test
    void zipsTheLogsAndHandsTheFileToATokenHolder() throws Exception {
        // ziplogs only starts the job; getZiplogFileInfo is polled every 100 ms, up to 300 times
        // (about 30 s), until its status reads "100".
        assertEquals("SUCCESS", call("ziplogs").get("exit_code"));
        String status = "";
        for (int i = 0; i < 300 && !status.equals("100"); i++) {
            Thread.sleep(100);
            status = (String) data(call("getZiplogFileInfo")).get("status");
        }
        assertEquals("100", status);

        // The token from getTrustedHostToken is passed as a query parameter to authorize the
        // download.
        String token = (String) call("getTrustedHostToken").get("data");
        HttpURLConnection download = open("downloadZiplogFile&trusted_host_token=" + token);
        assertEquals(200, download.getResponseCode());
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(download.getInputStream().readAllBytes()))) {
            // The zip's first entry must be ziplogs.txt, and its text begins with the command line
            // that was run.
            assertTrue(zip.getNextEntry().getName().equals("ziplogs.txt"));
            assertTrue(new String(zip.readAllBytes(), StandardCharsets.UTF_8).startsWith("ziplogs --force -c tabsvc"));
        }

        assertEquals("SUCCESS", call("deleteZiplogFile").get("exit_code"));
        // After the delete, the file info reports status "0" again.
        assertEquals("0", data(call("getZiplogFileInfo")).get("status"));
    }

    @Test
    void refusesADownloadWithoutAValidTokenAndFailsAnUnknownMethod() throws Exception {
        // A wrong token and a missing token both get 403. An unknown method still answers 200,
        // since call asserts that, and reports FAILURE in its body.
        assertEquals(403, open("downloadZiplogFile&trusted_host_token=guessed").getResponseCode());
        assertEquals(403, open("downloadZiplogFile").getResponseCode());
        assertEquals("FAILURE", call("restart").get("exit_code"));
    }

    @Test
    void refusesAPortOutOfRangeAndAMissingTempDirectory() {
        // 999 is refused and 1000 is accepted, so 1000 is the lowest port allowed; a valid port
        // without --dir is still refused.
        assertFalse(TabadminService.validateInputArgs(new String[] {"--port", "999", "--dir", dir.toString()}));
        assertFalse(TabadminService.validateInputArgs(new String[] {"--port", "1000"}));
        assertTrue(TabadminService.validateInputArgs(new String[] {"--port", "1000", "--dir", dir.toString()}));
    }

    @Test
    void refusesASecondStartAndKeepsTheRunningServer() throws Exception {
        // The starter takes a refreshed Spring context that holds a RemoteIP bean.
        GenericApplicationContext context = new GenericApplicationContext();
        context.registerBean(RemoteIP.class, () -> new RemoteIP(null));
        context.refresh();
        int running = freePort();
        // start runs on a daemon thread, so a start that does not return cannot keep the JVM alive
        // after the tests.
        Thread first = new Thread(() -> JettyServiceStarter.start(running, context));
        first.setDaemon(true);
        first.start();
        // Waits up to 600 × 100 ms (60 s) for the first start to report started.
        for (int i = 0; i < 600 && !JettyServiceStarter.isStarted(); i++) {
            Thread.sleep(100);
        }
        try {
            // A second start, even on another port, must throw and leave the first server running.
            assertThrows(IllegalStateException.class, () -> JettyServiceStarter.start(freePort(), context));
            assertTrue(JettyServiceStarter.isStarted());
        } finally {
            JettyServiceStarter.stop();
        }
    }

    @Test
    void aStartThatFailsOnABusyPortLetsALaterStartRun() throws Exception {
        GenericApplicationContext context = new GenericApplicationContext();
        context.registerBean(RemoteIP.class, () -> new RemoteIP(null));
        context.refresh();
        // ServerSocket(0) holds a port open, so a start on it fails; the socket closes before the
        // later start is tried.
        try (ServerSocket busy = new ServerSocket(0)) {
            assertThrows(IllegalStateException.class, () -> JettyServiceStarter.start(busy.getLocalPort(), context));
        }
        int free = freePort();
        Thread later = new Thread(() -> JettyServiceStarter.start(free, context));
        later.setDaemon(true);
        later.start();
        // The wait also ends if the later thread has died, so a start that throws is caught by the
        // assertion below instead of waiting the full 60 s.
        for (int i = 0; i < 600 && later.isAlive() && !JettyServiceStarter.isStarted(); i++) {
            Thread.sleep(100);
        }
        try {
            assertTrue(JettyServiceStarter.isStarted());
        } finally {
            JettyServiceStarter.stop();
        }
    }

    private static JSONObject call(String method) throws Exception {
        HttpURLConnection connection = open(method);
        assertEquals(200, connection.getResponseCode());
        return (JSONObject) new JSONParser().parse(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static JSONObject data(JSONObject response) throws Exception {
        return (JSONObject) new JSONParser().parse((String) response.get("data"));
    }

    private static HttpURLConnection open(String method) throws Exception {
        // getResponseCode forces the connection. A ConnectException means the child is not
        // listening yet. The loop retries every 100 ms and fails with the server log once the
        // process has exited or after 600 tries.
        for (int i = 0; ; i++) {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/?method=" + method).openConnection();
            try {
                connection.getResponseCode();
                return connection;
            } catch (java.net.ConnectException e) {
                assertTrue(server.isAlive() && i < 600, new String(Files.readAllBytes(dir.resolve("server.log")), StandardCharsets.UTF_8));
                Thread.sleep(100);
            }
        }
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
