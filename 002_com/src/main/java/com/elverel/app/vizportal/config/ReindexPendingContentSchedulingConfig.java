/*
 * When the enabled property is true, schedules a repeating flush of the usage stats service at
 * startup, with the delay read in seconds. When it is false, nothing is scheduled, although the
 * scheduler bean below is still created.
 */
package com.elverel.app.vizportal.config;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.content.usagestats.IUsageStatsService;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

/**
 * Schedules the job to reindex 'pending' content, periodically flushing the usage stats service when enabled.
 *
 */
@Configuration
public class ReindexPendingContentSchedulingConfig {

    /**
     * Value is in seconds.
     */
    static final String FREQUENCY_PARAM = "vizqlserver.reindex_pending_content_frequency_s";
    static final String ENABLED_PARAM = "vizqlserver.reindex_pending_content.enabled";

    @Autowired
    public IAppConfig m_app;

    @Autowired private IUsageStatsService m_usageStatsService;

    @PostConstruct
    public void scheduleTask() {
        // With the flag false, this method does nothing and no flush ever runs.
        if (m_app.getBool(ENABLED_PARAM)) {
            // No default is supplied here, unlike the purge job; for example, a value of 60 gives
            // 60 × 1000 = 60,000 ms.
            Long fixedDelay = m_app.getLong(FREQUENCY_PARAM);

            TaskScheduler scheduler = reindexPendingContentScheduler();
            // Fixed delay means the next flush starts only after the previous one finishes plus
            // the delay.
            scheduler.scheduleWithFixedDelay(() -> m_usageStatsService.flush(), fixedDelay * 1000L);
        }
    }

    @Bean
    public ThreadPoolTaskScheduler reindexPendingContentScheduler() {
        // The thread name prefix makes this job's threads identifiable in thread dumps and logs.
        final ThreadPoolTaskScheduler taskScheduler = new ThreadPoolTaskScheduler();
        taskScheduler.setThreadNamePrefix("scheduled-reindex-pending-content-");
        return taskScheduler;
    }
}
