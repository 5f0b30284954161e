package com.elverel.webapps;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * backgrounder's WAR in Tomcat 9, started once for the class, on the repository and ZooKeeper that .ci/run starts
 * (the shipped node settings): its root context and its dispatcher context start; it answers check_status to a
 * worker host (loopback is one): the licensing library's stand-in refuses, so the backgrounder reports itself
 * unlicensed; its health check answers 200 once the backgrounder has started.
 */
class BackgrounderIT {

    private static TomcatWebApp s_backgrounder;

    @BeforeAll
    static void start() throws Exception {
        s_backgrounder = TomcatWebApp.start("backgrounder", Map.of(), Map.of(), Duration.ofMinutes(5));
    }

    @AfterAll
    static void stop() throws Exception {
        s_backgrounder.close();
    }

    @Test
    void answersCheckStatusAndHealthCheck() throws Exception {
        final HttpResponse<String> status = s_backgrounder.get("/check_status");
        assertEquals(200, status.statusCode(), status.body() + s_backgrounder.log());
        assertEquals("backgrounder is unlicensed", status.body());
        assertEquals(200, s_backgrounder.get("/health_check").statusCode(), s_backgrounder.log());
    }
}
