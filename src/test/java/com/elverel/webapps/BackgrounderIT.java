package com.elverel.webapps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Map;

import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.Test;

/**
 * backgrounder's WAR in Tomcat 9: its root context and its dispatcher context start on the repository and
 * ZooKeeper that .ci/run starts (the shipped node settings), and it answers check_status to a worker host
 * (loopback is one): the licensing library's stand-in refuses, so the backgrounder reports itself unlicensed.
 */
@Disabled("its context does not start yet: interfaces that its beans take have no implementation yet "
        + "(README, \"Web applications in Tomcat 9\")")
class BackgrounderIT {

    @Test
    void startsAndAnswersCheckStatus() throws Exception {
        try (TomcatWebApp backgrounder = TomcatWebApp.start("backgrounder", Map.of(), Map.of(), Duration.ofMinutes(5))) {
            assertTrue(backgrounder.log().contains("Backgrounder RequestMapper started successfully."), backgrounder.log());
            final HttpResponse<String> status = backgrounder.get("/check_status");
            assertEquals(200, status.statusCode(), status.body());
            assertEquals("backgrounder is unlicensed", status.body());
        }
    }
}
