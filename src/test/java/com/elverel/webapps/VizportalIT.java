package com.elverel.webapps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Map;

import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.Test;

/**
 * vizportal's WAR in Tomcat 9: its root context and its four dispatcher contexts start on the repository and
 * ZooKeeper that .ci/run starts (the shipped node settings), and it answers its status controller and the
 * REST API's server info.
 */
@Disabled("its context does not start yet: interfaces that its beans take have no implementation yet "
        + "(README, \"Web applications in Tomcat 9\")")
class VizportalIT {

    @Test
    void startsAndAnswersItsStatusAndServerInfo() throws Exception {
        try (TomcatWebApp vizportal = TomcatWebApp.start("vizportal", Map.of(), Map.of(), Duration.ofMinutes(5))) {
            assertTrue(vizportal.log().contains("Root WebApplicationContext initialized"), vizportal.log());
            final HttpResponse<String> health = vizportal.get("/status/check/health");
            assertEquals(200, health.statusCode(), health.body());
            final HttpResponse<String> serverInfo = vizportal.get("/api/rest/3.15/serverInfo");
            assertEquals(200, serverInfo.statusCode(), serverInfo.body());
            assertTrue(serverInfo.body().contains("productVersion"), serverInfo.body());
        }
    }
}
