/*
 * Publishes a PackageCleanerEvent on the "inputStateChanges" event bus on a cron schedule. It does
 * no cleaning itself: whatever is subscribed to that bus for this event type does the work.
 */
package com.elverel.tabadmin.agent.services;

import com.google.common.eventbus.EventBus;
import com.elverel.tabadmin.agent.services.events.PackageCleanerEvent;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import java.time.Instant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * Spring creates the bean only when the expression "saas.enabled or public.enabled" evaluates to
 * true, so with both false nothing is scheduled.
 */
@Component
@ConditionalOnExpression("${saas.enabled} or ${public.enabled}")
public class PackageCleanerCronJob {
    private static final Logger LOGGER = LoggerFactory.getLogger(PackageCleanerCronJob.class);
    private final EventBus m_eventBus;
    private final IConfiguration m_configuration;

    @Autowired
    public PackageCleanerCronJob(IConfiguration configuration,
            @Qualifier("inputStateChanges") EventBus eventBus) {
        LOGGER.info("Initializing PackageCleanerCronJob at {}", Instant.now());

        m_eventBus = eventBus;
        m_configuration = configuration;
    }

    /**
     * The property can override the schedule. The default, Spring cron "0 0 3 * * ?", fires at
     * second 0, minute 0, hour 3, every day.
     */
    @Scheduled(cron = "${tabadminagent.tsm_package_cleaner.cron_schedule:0 0 3 * * ?}")
    public void firePackageCleanerEvent() {
        LOGGER.info("Pushing PackageCleanerEvent at {}", Instant.now());
        m_eventBus.post(new PackageCleanerEvent());
    }
}
