package com.elverel.backgrounder;

import org.springframework.context.ApplicationEvent;

/**
 * This event signals that the NativeAPI bus has been started and
 * we can safely interact with backgrounder.
 */
public class BackgrounderInitializedEvent extends ApplicationEvent {
    /**
     * AppLifecycle passes itself as the source.
     */
    public BackgrounderInitializedEvent(Object source) {
        super(source);
    }
}
