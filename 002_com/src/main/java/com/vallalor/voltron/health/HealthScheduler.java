/*
 * Health state is built in two phases: pingDependencies writes one Outcome per check name into a
 * concurrent map, and answer reads that map to build a JSON body and an HTTP status. The map is
 * the only shared state, so pings and answers may run on different threads. A dependency with no
 * outcome yet is unknown, which healthcheck tolerates and ready treats as failure. Instances come
 * only from the Builder, which fixes the check list.
 */
package com.vallalor.voltron.health;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the health of a service's dependencies. {@link #pingDependencies()}, called on a schedule,
 * pings every check and records the outcome; {@link #healthcheck()} and {@link #ready()} answer
 * from the recorded outcomes:
 * <ul>
 * <li>healthy unless a dependency's last ping failed;</li>
 * <li>ready once every dependency's last ping succeeded.</li>
 * </ul>
 * Answers carry JSON: {@code {"status": "ok"|"error", "dependencies": [{"name", "status":
 * "ok"|"error"|"unknown", "lastChecked", "message"}]}}.
 */
public final class HealthScheduler {
    private static final Logger LOGGER = LoggerFactory.getLogger(HealthScheduler.class);
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final List<IServiceCheck> m_checks;
    /**
     * Keyed by check name, so two checks with the same name overwrite each other's outcome and
     * both report the latest one.
     */
    private final Map<String, Outcome> m_outcomes = new ConcurrentHashMap<>();

    private static final class Outcome {
        private final boolean m_ok;
        private final Instant m_checkedAt;
        private final String m_message;

        private Outcome(boolean ok, Instant checkedAt, String message) {
            m_ok = ok;
            m_checkedAt = checkedAt;
            m_message = message;
        }
    }

    private HealthScheduler(List<IServiceCheck> checks) {
        // List.copyOf snapshots the builder's list so later withServiceCheck calls do not change
        // this instance; it rejects null elements.
        m_checks = List.copyOf(checks);
    }

    public void pingDependencies() {
        for (IServiceCheck check : m_checks) {
            try {
                check.ping();
                m_outcomes.put(check.getName(), new Outcome(true, Instant.now(), null));
            } catch (Exception e) {
                LOGGER.warn("Dependency {} failed its check", check.getName(), e);
                m_outcomes.put(check.getName(), new Outcome(false, Instant.now(), e.toString()));
            }
        }
    }

    public HealthStatus healthcheck() {
        return answer(false);
    }

    public HealthStatus ready() {
        return answer(true);
    }

    /**
     * unknownFails decides the answer for a check with no outcome yet: healthcheck passes false,
     * ready passes true.
     */
    private HealthStatus answer(boolean unknownFails) {
        boolean ok = true;
        final ObjectNode root = MAPPER.createObjectNode();
        final ArrayNode dependencies = MAPPER.createArrayNode();
        for (IServiceCheck check : m_checks) {
            final Outcome outcome = m_outcomes.get(check.getName());
            final ObjectNode dependency = dependencies.addObject().put("name", check.getName());
            if (outcome == null) {
                dependency.put("status", "unknown");
                // Example: with checks db pinged ok and cache never pinged, healthcheck answers
                // 200 with status ok while ready answers 503.
                ok &= !unknownFails;
            } else {
                dependency.put("status", outcome.m_ok ? "ok" : "error");
                dependency.put("lastChecked", outcome.m_checkedAt.toString());
                if (outcome.m_message != null) {
                    dependency.put("message", outcome.m_message);
                }
                ok &= outcome.m_ok;
            }
        }
        root.put("status", ok ? "ok" : "error");
        root.set("dependencies", dependencies);
        try {
            return new HealthStatus(ok ? HttpStatus.OK : HttpStatus.SERVICE_UNAVAILABLE,
                    new HealthStatus.StatusOutput(MAPPER.writeValueAsString(root)));
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private final List<IServiceCheck> m_checks = new ArrayList<>();

        public Builder withServiceCheck(IServiceCheck check) {
            m_checks.add(check);
            return this;
        }

        public HealthScheduler build() {
            return new HealthScheduler(m_checks);
        }
    }
}
