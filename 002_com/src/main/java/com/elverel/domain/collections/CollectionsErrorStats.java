/*
 * Turns a collections service event into a flat attribute map and publishes it to the monitoring
 * shim under a single event type. Every non-null event contributes its event name. An event
 * carrying an exception also adds the exception's simple class name and message, and writes the
 * stack trace to the error log.
 */
package com.elverel.domain.collections;

import com.elverel.frameworks.monitoringshim.Monitoring;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

// Reports collections service errors as monitoring events.
@Component
public class CollectionsErrorStats implements ICollectionsStats {
    private static final String COLLECTIONS_SERVICE_ERRORS = "CollectionsServiceErrors";
    private static final Logger LOGGER = LoggerFactory.getLogger(CollectionsErrorStats.class);

    /**
     * Skips null names and values, so an exception with no message yields a map without
     * errorMessage rather than a null entry.
     */
    private void addAttribute(String name, Object object, Map<String, Object> collectionsStats) {
        if (name != null && object != null) {
            collectionsStats.put(name, object);
        }
    }

    @Override
    public void logEvents(CollectionsServiceNREvent collectionsServiceNREvent) {
        // A null event is ignored, and nothing is logged or sent.
        if (collectionsServiceNREvent != null) {
            Map<String, Object> collectionsStats = new HashMap<>();
            addAttribute("eventName", collectionsServiceNREvent.getCollectionsServiceStatsEvents().toString(), collectionsStats);
                if (collectionsServiceNREvent.getRuntimeException() != null) {
                    addAttribute("errorClass", collectionsServiceNREvent.getRuntimeException().getClass().getSimpleName(), collectionsStats);
                    addAttribute("errorMessage", collectionsServiceNREvent.getRuntimeException().getMessage(), collectionsStats);
                    LOGGER.error("Collections Service Error: ",collectionsServiceNREvent.getRuntimeException());
                }
            sendToNewRelic(collectionsStats);
        }
    }

    @Override
    public void sendToNewRelic(Map<String, Object> collectionsEventStats) {
        Monitoring.addEvent(COLLECTIONS_SERVICE_ERRORS, collectionsEventStats);
    }
}
