package com.elverel.webapps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * dataserver's WAR in Tomcat 9 (under its dataserver.urlprefix): its root context and its dispatcher context
 * start on the repository and ZooKeeper that .ci/run starts (the shipped node settings), and it answers
 * check_status to a worker host (loopback is one): the licensing library's stand-in refuses, so the dataserver
 * reports itself unlicensed.
 */
class DataserverIT {

    @Test
    void startsAndAnswersCheckStatus() throws Exception {
        try (TomcatWebApp dataserver = TomcatWebApp.start("dataserver", Map.of(), Map.of(), Duration.ofMinutes(5))) {
            assertTrue(dataserver.log().contains("dataserver RequestMapper started successfully."), dataserver.log());
            final HttpResponse<String> status = dataserver.get("/check_status");
            assertEquals(200, status.statusCode(), status.body());
            assertEquals("dataserver is unlicensed", status.body());
        }
    }
}
