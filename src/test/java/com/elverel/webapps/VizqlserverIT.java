package com.elverel.webapps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Map;

import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.Test;

/**
 * vizqlserver's WAR in Tomcat 9 (under its vizqlserver.urlprefix): its root context and its dispatcher context
 * start on the repository and ZooKeeper that .ci/run starts (the shipped node settings), and it answers the
 * sessions' check_status to a worker host (loopback is one): the licensing library's stand-in refuses, so the
 * vizqlserver reports itself unlicensed.
 */
@Disabled("its context does not start yet: interfaces that its beans take have no implementation yet "
        + "(README, \"Web applications in Tomcat 9\")")
class VizqlserverIT {

    @Test
    void startsAndAnswersCheckStatus() throws Exception {
        try (TomcatWebApp vizqlserver = TomcatWebApp.start("vizqlserver", Map.of(), Map.of(), Duration.ofMinutes(5))) {
            assertTrue(vizqlserver.log().contains("FrameworkServlet 'mvc': initialization completed"), vizqlserver.log());
            final HttpResponse<String> status = vizqlserver.get("/sessions/check_status");
            assertEquals(200, status.statusCode(), status.body());
            assertEquals("vizql is unlicensed", status.body());
        }
    }
}
