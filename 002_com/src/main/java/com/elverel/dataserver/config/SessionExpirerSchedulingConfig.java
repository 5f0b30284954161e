/*
 * After injection, two repeating jobs are put on this configuration's own task scheduler. Session
 * expiry runs every poll_freq minutes. Dead extract session deletion runs every extract_delete
 * minutes, 60 when unset, and is skipped when that value is 0 or less. Fixed delay means each run
 * starts only after the previous one finishes.
 */
package com.elverel.dataserver.config;

import com.vallalor.core.config.IAppConfig;
import com.elverel.controller.dataserver.ExpireSessionsService;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

/**
 * Schedules and executes expire sessions work.
 */
@Configuration
public class SessionExpirerSchedulingConfig {

    protected Logger m_logger = LoggerFactory.getLogger(SessionExpirerSchedulingConfig.class);

    /**
     * 60,000 ms, used to turn minute settings into scheduler milliseconds.
     */
    private static final long ONE_MINUTE_MILLIS = 1000 * 60;

    private static final long ONE_HOUR_IN_MINUTES = 60;

    private static final String FREQUENCY_PARAM = "dataserver.session.expiry.poll_freq"; // unit is in mins
    private static final String FREQUENCY_OF_DEAD_EXTRACT_DELETE = "dataserver.session.extract_delete"; // unit is in mins

    @Autowired
    public IAppConfig m_app;

    @Autowired
    private ExpireSessionsService m_expireSessionsService;

    @PostConstruct
    public void scheduleTask() {
        final Long fixedDelay = m_app.getLong(FREQUENCY_PARAM);
        // This goes through the configuration proxy, so it returns the container-managed scheduler
        // bean, already initialized.
        final TaskScheduler scheduler = scheduleRunnerScheduler();
        // A poll_freq of 5 gives 5 * 60,000 = 300,000 ms between the end of one run and the start
        // of the next.
        scheduler.scheduleWithFixedDelay(() -> m_expireSessionsService.expireSessions(), fixedDelay * ONE_MINUTE_MILLIS);
        // An absent key yields 60 minutes, that is 3,600,000 ms.
        final long extractSessionsDeleteDelay = m_app.getProperty(FREQUENCY_OF_DEAD_EXTRACT_DELETE, Long.class).orElse(ONE_HOUR_IN_MINUTES);
        if (extractSessionsDeleteDelay > 0) {
            m_logger.info("Starting dead extract delete task every {} minutes", extractSessionsDeleteDelay);
            scheduler.scheduleWithFixedDelay(() -> m_expireSessionsService.deleteDeadExtractSessions(), extractSessionsDeleteDelay * ONE_MINUTE_MILLIS);
        } else {
            m_logger.info("Dead extract sessions delete task disabled.");
        }
    }

    @Bean
    public ThreadPoolTaskScheduler scheduleRunnerScheduler() {
        ThreadPoolTaskScheduler t = new ThreadPoolTaskScheduler();
        // Pool size is not set, so the scheduler keeps its default of one thread. Both jobs then
        // share that thread, and a long expiry run delays the delete job.
        t.setThreadNamePrefix("scheduled-expire-sessions-");
        return t;
    }
}
