/*
 * Keeps the on-disk service state file in step with service state change events published on the
 * output state change bus. Construction resolves the state file under the data directory and lets
 * the base class load or create the content, then subscribes to the bus; shutdown unsubscribes.
 * Each event either removes the service's entry or stores its current state, requested state and
 * configuration mtime, and the base class rewrites the file after every change. A static helper
 * deletes the file for an environment without needing a sink instance.
 */
package com.elverel.tabadmin.agent.state;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceIdentity;
import com.elverel.tabadmin.agent.state.events.ServiceStateChangeEvent;
import com.elverel.tabadmin.service.ICurrentServiceInstanceProvider;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class ServiceStateFileSink extends ServiceStateFileSinkBase {
    private static Logger s_logger = LoggerFactory.getLogger(ServiceStateFileSink.class);

    private final EventBus m_stateChangeBus;

    @Autowired
    public ServiceStateFileSink(@Qualifier("outputStateChanges") EventBus stateChangeBus, ICurrentServiceInstanceProvider currentServiceInstanceProvider) {
        // The data directory comes from the current service environment, so the file is
        // <dataDir>/servicestate.json.
        this(stateChangeBus, currentServiceInstanceProvider.getCurrentServiceEnvironment().getDataDir());
    }

    public ServiceStateFileSink(EventBus stateChangeBus, Path dataDir) {
        super(dataDir.resolve(STATE_FILE));
        m_stateChangeBus = stateChangeBus;
        // Registration comes after the base constructor has finished loading, so events are only
        // handled once m_content is set.
        m_stateChangeBus.register(this);
    }

    @PreDestroy
    void shutdown() {
        m_stateChangeBus.unregister(this);
    }

    /**
     * Deletes the service state file
     * Used for service environment cleanup
     */
    public static void cleanup(ServiceEnvironment environment) {
        // Resolves the same file name the sink uses; a file that does not exist is not treated as
        // an error.
        Path serviceStateFile = environment.getDataDir().resolve(STATE_FILE);
        try {
            Files.deleteIfExists(serviceStateFile);
        } catch (IOException e) {
            s_logger.error("Failed to delete {}. Subsequent installations may end up in an incorrect state. Investigate and try to remove the file manually.", serviceStateFile, e);
            // Rethrows unchecked so the cleanup caller sees the failure after it is logged.
            throw new RuntimeException(e);
        }
    }

    @Subscribe
    public void handleServiceStateChangeEvent(ServiceStateChangeEvent event) {
        // Exceptions are logged here instead of being passed on to the event bus
        try {
            ServiceIdentity key = event.getData().getChange().getServiceIdentity();
            if (event.isDeleteEvent()) {
                deleteService(key);
            } else {
                // Builds the stored value from the event's state, requested state and
                // configuration mtime; the base class then keeps the larger of the old and new
                // mtime.
                updateServiceState(key, new ServiceStates(event));
            }
        } catch (Exception exc) {
            s_logger.warn("Exception raised while trying to handle service state changed event.", exc);
        }
    }
}
