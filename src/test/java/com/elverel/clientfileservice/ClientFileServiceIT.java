/*
 * Starts the client file service in a child JVM with the "run" argument, on a service folder laid
 * out in a temporary root, and drives its /files HTTP endpoint with the JDK client. The test
 * writes the environment, manifest and properties files, picks a free port for the service, posts
 * a body, reads it back by the id the POST returns, deletes it, and checks that both the deleted
 * id and a plain file name give 404. The child is destroyed whatever the outcome.
 */
package com.elverel.clientfileservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The client file service as its README row starts it: its control app's "run" in its own JVM,
 * on a service folder whose config folder holds the clientfileservice.properties that configure
 * writes.
 */
class ClientFileServiceIT {
    /**
     * One client is shared by every request in the test.
     */
    private final HttpClient http = HttpClient.newHttpClient();

    @Test
    void keepsAFileUnderANewIdUntilItIsDeleted(@TempDir Path root) throws Exception {
        // The port is chosen before the service starts because it has to be written into the
        // service's properties.
        int port = freePort();
        Path services = Files.createDirectories(root.resolve("services"));
        Files.write(services.resolve("environment.json"), String.format("{\"clusterId\":\"cluster1\",\"nodeId\":\"node1\","
                + "\"configName\":\"tabsvc\",\"roots\":{\"cache\":\"%1$s/cache\",\"configuration\":\"%1$s/config\","
                + "\"crashDump\":\"%1$s/crashdumps\",\"data\":\"%1$s/data\",\"log\":\"%1$s/logs\",\"temp\":\"%1$s/temp\","
                + "\"installDir\":\"%1$s\",\"enableLegacyPaths\":false}}", root).getBytes(StandardCharsets.UTF_8));
        Files.write(services.resolve("connections.properties"), new byte[0]);
        Path serviceDir = Files.createDirectories(services.resolve("clientfileservice_0.20241.0"));
        Files.write(serviceDir.resolve("manifest.json"),
                "{\"baseName\":\"clientfileservice\",\"displayName\":\"Client File Service\"}".getBytes(StandardCharsets.UTF_8));
        Path configDir = Files.createDirectories(root.resolve("config/clientfileservice_0.20241.0"));
        // The service is told to listen on the chosen port, the one the requests below go to.
        Files.write(configDir.resolve(ClientFileService.APPLICATION_PROPERTIES),
                ("host=localhost\nclientfileservice.port=" + port + "\n").getBytes(StandardCharsets.UTF_8));
        ProcessBuilder builder = new ProcessBuilder(Arrays.asList(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dservice_dir=" + serviceDir,
                "-cp", System.getProperty("java.class.path"),
                ClientFileService.class.getName(), "run"))
                .redirectErrorStream(true).redirectOutput(root.resolve("service.log").toFile());
        // DATA_DIR is set only in the child's environment and points at root/data.
        builder.environment().put("DATA_DIR", root.resolve("data").toString());
        Process service = builder.start();
        try {
            URI files = URI.create("http://127.0.0.1:" + port + "/files");
            HttpResponse<String> stored = null;
            // Polls up to 600 times, 100 ms apart (about 60 seconds), until the service accepts a
            // connection; the first answered POST ends the loop.
            for (int i = 0; i < 600 && stored == null; i++) {
                try {
                    stored = http.send(HttpRequest.newBuilder(files).POST(HttpRequest.BodyPublishers.ofString("idp metadata")).build(),
                            HttpResponse.BodyHandlers.ofString());
                } catch (java.net.ConnectException e) {
                    // A refused connection only means the service is not listening yet; if the
                    // process has already died, the test fails at once with the service log as its
                    // message.
                    assertTrue(service.isAlive(), new String(Files.readAllBytes(root.resolve("service.log")), StandardCharsets.UTF_8));
                    Thread.sleep(100);
                }
            }
            // A new file is answered with 201 and its id as the body.
            assertEquals(201, stored.statusCode());
            URI file = URI.create(files + "/" + stored.body());

            HttpResponse<String> fetched = http.send(HttpRequest.newBuilder(file).build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(200, fetched.statusCode());
            assertEquals("idp metadata", fetched.body());

            assertEquals(200, http.send(HttpRequest.newBuilder(file).DELETE().build(), HttpResponse.BodyHandlers.discarding()).statusCode());
            assertEquals(404, http.send(HttpRequest.newBuilder(file).build(), HttpResponse.BodyHandlers.discarding()).statusCode());
            // environment.json exists under the root but is not a stored id, so asking for it by
            // name still gives 404.
            assertEquals(404, http.send(HttpRequest.newBuilder(URI.create(files + "/environment.json")).build(),
                    HttpResponse.BodyHandlers.discarding()).statusCode());
        } finally {
            // Destroying the child in finally keeps its JVM from outliving a failed test.
            service.destroy();
        }
    }

    /**
     * Binding port 0 makes the system assign a free port; the socket is closed right away so the
     * service can bind the same port.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
