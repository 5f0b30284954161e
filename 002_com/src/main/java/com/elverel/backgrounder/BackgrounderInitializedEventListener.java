package com.elverel.backgrounder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.event.EventListener;

/**
 * <p>Tracks whether the {@link BackgrounderInitializedEvent} has been received,
 * so subclasses can tell when the backgrounder has finished initializing.</p>
 */
public abstract class BackgrounderInitializedEventListener {

    /**
     * Volatile because the event thread writes it while other threads, such as HTTP request
     * threads, read it.
     */
    private volatile boolean m_backgrounderInitialized = false;

    private static final Logger S_LOGGER = LoggerFactory.getLogger(BackgrounderInitializedEventListener.class);

    @EventListener
    public void handleBackgrounderInitializedEvent(BackgrounderInitializedEvent event) {
        S_LOGGER.info("Received " + event.getClass().getSimpleName());

        // Only ever set to true and never reset.
        m_backgrounderInitialized = true;
    }

    public boolean getBackgrounderHasInitialized() {
        return m_backgrounderInitialized;
    }
}
