package com.elverel.newrelic.jmx;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

/** Without a New Relic configuration (no agent here) the client is still built and sends events, but collects nothing. */
class JMXClientTest {

    @Test
    void anIncompleteConfigurationGivesAClientThatSendsEventsButDoesNotCollect() {
        JMXClient client = JMXClient.getJMXClient();
        assertNotNull(client);
        assertTrue(client.createEvent(new HashMap<>()));

        JMXClient.startJMXCollection();
        assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("JMXClientThread")));
    }
}
