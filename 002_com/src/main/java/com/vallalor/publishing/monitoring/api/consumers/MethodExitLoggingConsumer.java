/*
 * Writes one info log line per monitored call, naming the method, its duration and, when it threw,
 * the thrown class but not its message; it keeps no state, so its inherited close does nothing.
 */
package com.vallalor.publishing.monitoring.api.consumers;

import com.vallalor.publishing.monitoring.api.IMonitoredMethod;
import com.vallalor.publishing.monitoring.api.IMonitoringConsumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs each monitored call as it returns.
 */
public class MethodExitLoggingConsumer implements IMonitoringConsumer {

    private static final Logger LOGGER = LoggerFactory.getLogger(MethodExitLoggingConsumer.class);

    @Override
    public void accept(IMonitoredMethod method) {
        if (method.getException().isPresent()) {
            // E.g. "Repo.load threw java.io.IOException after 12 ms".
            LOGGER.info("{} threw {} after {} ms", method.getName(),
                    method.getException().get().getClass().getName(), method.getDurationInMs());
        } else {
            LOGGER.info("{} returned after {} ms", method.getName(), method.getDurationInMs());
        }
    }
}
