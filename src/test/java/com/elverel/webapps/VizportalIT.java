package com.elverel.webapps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * vizportal's WAR in Tomcat 9 (one start for the class): its root context and its four dispatcher contexts start on
 * the repository and ZooKeeper that .ci/run starts (the shipped node settings; the maintenance service on a free
 * port), and each API answers through the program's own code.
 */
class VizportalIT {

    private static TomcatWebApp s_vizportal;

    @BeforeAll
    static void start() throws Exception {
        final int maintenancePort;
        try (ServerSocket socket = new ServerSocket(0)) {
            maintenancePort = socket.getLocalPort();
        }
        s_vizportal = TomcatWebApp.start("vizportal", Map.of("worker0.vizportal.maintenance.port", Integer.toString(maintenancePort)),
                Map.of(), Duration.ofMinutes(5));
    }

    @AfterAll
    static void stop() throws InterruptedException {
        if (s_vizportal != null) {
            s_vizportal.close();
        }
    }

    private static HttpResponse<String> webClient(String method) throws IOException, InterruptedException {
        return s_vizportal.post("/api/web/v1/" + method, "application/json", "{\"method\":\"" + method + "\",\"params\":{}}");
    }

    @Test
    void answersItsStatusAndServerInfo() throws Exception {
        final HttpResponse<String> health = s_vizportal.get("/status/check/health");
        assertEquals(200, health.statusCode(), health.body());
        assertTrue(health.body().contains("\"status\":\"ok\""), health.body());
        final HttpResponse<String> serverInfo = s_vizportal.get("/api/rest/3.15/serverInfo");
        assertEquals(200, serverInfo.statusCode(), serverInfo.body());
        assertTrue(serverInfo.body().contains("<productVersion build=\"20241.0\">"), serverInfo.body());
    }

    @Test
    void restSignInWithAWrongPasswordIsRefused() throws Exception {
        final HttpResponse<String> signIn = s_vizportal.post("/api/rest/3.15/auth/signin", "application/xml",
                "<tsRequest><credentials name=\"nobody\" password=\"wrong\"><site contentUrl=\"\"/></credentials></tsRequest>");
        assertEquals(401, signIn.statusCode(), signIn.body());
        assertTrue(signIn.body().contains("<error code=\"401001\">"), signIn.body());
    }

    @Test
    void webClientGivesItsSettingsAndTheKeyToEncryptAPasswordWith() throws Exception {
        final HttpResponse<String> settings = webClient("getServerSettingsUnauthenticated");
        assertEquals(200, settings.statusCode(), settings.body());
        assertTrue(settings.body().contains("\"defaultLocale\":\"en_US\""), settings.body());
        // the login key is kept in a new session: a transaction of a class built in source form
        final HttpResponse<String> key = webClient("generatePublicKey");
        assertEquals(200, key.statusCode(), key.body());
        assertTrue(key.body().matches("\\{\"result\":\\{\"keyId\":\"\\w+\",\"modulus\":\"[0-9a-f]+\",\"exponent\":\"10001\"}}"),
                key.body());
    }

    @Test
    void clientXmlHandshakeAnswersTheServersAuthInfo() throws Exception {
        final HttpResponse<String> handshake = s_vizportal.get("/api/clientxml/auth");
        assertEquals(200, handshake.statusCode(), handshake.body());
        assertTrue(handshake.body().contains("<LoginUrl><ssl>no</ssl><url>/vizportal/api/clientxml/auth/login</url></LoginUrl>"),
                handshake.body());
        assertTrue(handshake.body().contains("<authentication_type>user-password</authentication_type>"), handshake.body());
    }
}
