package com.elverel.gateway;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elverel.servers.ServerNode;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The gateway's context as its Main starts it: it renders httpd.conf from the package's template with the
 * vizportal instance of the settings, runs httpd (Debian's apache2 through stubs/apache) and httpd proxies
 * a request to that instance.
 */
class GatewayIT {

    @Test
    void httpdProxiesToTheWatchedServiceInstance(@TempDir Path root) throws Exception {
        // Port 0 lets the OS pick a free loopback port, which is read back below for the settings.
        HttpServer vizportal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        vizportal.createContext("/vizportal/", exchange -> {
            byte[] body = ("vizportal " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        vizportal.start();
        int gatewayPort = ServerNode.freePort();
        try (ServerNode node = new ServerNode(root)) {
            // Only APPEND is passed, so the write fails unless ServerNode has already created
            // workgroup.properties. The worker0 lines are added after whatever that file already
            // holds.
            Files.write(root.resolve("workgroup.properties"), ("worker0.gateway.port=" + gatewayPort
                    + "\nworker0.vizportal.port=" + vizportal.getAddress().getPort() + "\n").getBytes(StandardCharsets.UTF_8),
                    java.nio.file.StandardOpenOption.APPEND);
            Path service = node.service("gateway", "worker_id: 0\n");
            FileUtils.copyDirectory(Paths.get("002_com/src/main/package/packages/gateway/templates").toFile(),
                    service.resolve("templates").toFile());
            FileUtils.copyDirectory(Paths.get("stubs/apache").toFile(), service.resolve("apache").toFile());
            // The execute bit is set explicitly rather than relying on the directory copy to carry
            // it over.
            service.resolve("apache/bin/httpd").toFile().setExecutable(true);
            Files.createDirectories(root.resolve("logs/gateway_0"));

            try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(AppContext.class)) {
                HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + gatewayPort + "/vizportal/home")).build();
                HttpResponse<String> response = null;
                // The loop makes up to 60 tries with 500 ms before each, about 30 seconds, and
                // stops at the first 200. A refused connection while httpd is still starting is
                // treated as no answer.
                for (int i = 0; i < 60 && (response == null || response.statusCode() != 200); i++) {
                    Thread.sleep(500);
                    try {
                        response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
                    } catch (java.io.IOException notYetListening) {
                        response = null;
                    }
                }
                // If the gateway never answered, null is compared with the expected body, so the
                // test fails instead of throwing a NullPointerException.
                assertEquals("vizportal /vizportal/home", response == null ? null : response.body());
            }
        } finally {
            vizportal.stop(0);
        }
    }
}
