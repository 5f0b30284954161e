package com.elverel.tabadmin.startup;

import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * Tells whether the Spring context it is registered in has finished starting (been refreshed),
 * so a status handler can report the service active only once it is.
 */
public class ApplicationContextStartupListener implements ApplicationListener<ContextRefreshedEvent> {

    private volatile boolean m_initialized;

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        m_initialized = true;
    }

    public boolean isApplicationContextInitialized() {
        return m_initialized;
    }
}
