/*
 * At startup, schedules a repeating job that asks the usage service to clear outdated usage
 * history entries. The call is wrapped in a cross-site query, so it runs across all sites rather
 * than one. The delay comes from configuration in minutes, defaulting to 30, and the scheduler
 * comes from this class's own @Bean method.
 */
package com.elverel.app.vizportal.config;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.domain.content.IUsageService;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

/**
 * Schedules the periodic purging of outdated usage history entries across all sites.
 *
 */
@Configuration
public class PurgeMruHistorySchedulingConfig {

    /**
     * Value is in minutes.
     */
    static final String FREQUENCY_PARAM = "vizportal.recent_used.purge_frequency_m";
    /**
     * Converts minutes to the milliseconds the scheduler expects: 60 × 1000 = 60000.
     */
    static final int MILLISECONDS_IN_MINUTE = 60 * 1000;

    @Autowired
    public IAppConfig m_app;

    @Autowired private IUsageService m_usageService;

    @Autowired private ICrossSiteQueryHandler m_crossSiteQueryHandler;

    @PostConstruct
    public void scheduleTask() {
        // When the property is absent the delay is 30 minutes, which is 30 × 60000 = 1,800,000 ms
        // below.
        Long fixedDelay = m_app.getProperty(FREQUENCY_PARAM, Long.class).orElse(30L);

        // Called inside a @Configuration class, this returns the container-managed scheduler,
        // which Spring has already initialised and which is ready to accept tasks.
        TaskScheduler scheduler = purgeMruHistoryScheduler();
        // With a fixed delay, each run starts that long after the previous run finishes, so runs
        // never overlap.
        scheduler.scheduleWithFixedDelay(
                () -> m_crossSiteQueryHandler.makeCrossSiteQuery("Goes across sites periodically and clears outdated entries",
                        () -> {
                            // Runs inside the cross-site query callback, so the clearing applies
                            // across sites.
                            m_usageService.clearOutdatedUsageHistoryEntries();
                        }),
                fixedDelay * MILLISECONDS_IN_MINUTE);
    }

    @Bean
    public ThreadPoolTaskScheduler purgeMruHistoryScheduler() {
        final ThreadPoolTaskScheduler taskScheduler = new ThreadPoolTaskScheduler();
        taskScheduler.setThreadNamePrefix("scheduled-purge-mru-history-");
        return taskScheduler;
    }
}
