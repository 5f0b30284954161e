/*
 * At startup, schedules the deletion of dead extract sessions on this class's own scheduler. The
 * interval in minutes comes from config and defaults to 60. Each run executes the session
 * service's delete as a cross-site query, and an interval of zero or less disables the task.
 */
package com.elverel.vqlweb.config;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.vizql.service.session.VizqlSessionService;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

@Configuration
public class SessionExpirerSchedulingConfig
{
    protected Logger m_logger = LoggerFactory.getLogger(SessionExpirerSchedulingConfig.class);
    private static final long ONE_MINUTE_MILLIS = 60000;

    /* Default minutes between runs of deleting dead extract sessions */
    private static final long ONE_HOUR_IN_MINUTES = 60;

    /**
     * The configured value is in minutes, not milliseconds.
     */
    private static final String FREQUENCY_OF_DEAD_EXTRACT_DELETE  = "vizqlserver.session.extract_delete";

    @Autowired
    public IAppConfig m_app;

    @Autowired
    VizqlSessionService m_vizqlSessionService;

    @Autowired
    ICrossSiteQueryHandler m_crossSiteQueryHandler;

    @PostConstruct
    public void scheduleTask() {
        TaskScheduler scheduler = scheduleRunnerScheduler();
        // When the property is absent, the one-hour default applies.
        long extractSessionsDeleteDelay = m_app.getProperty(FREQUENCY_OF_DEAD_EXTRACT_DELETE, Long.class).orElse(ONE_HOUR_IN_MINUTES);
        // Zero or a negative value turns the task off; for example, 0 only logs that the task is
        // disabled.
        if(extractSessionsDeleteDelay > 0) {
            m_logger.info("Starting dead extract delete task every {} minutes", extractSessionsDeleteDelay);

            // Fixed delay: the next run starts one interval after the previous run ends, so runs
            // never overlap on this scheduler.
            scheduler.scheduleWithFixedDelay(new Runnable() {
                @Override
                @Instrumented("scheduled.deleteDeadExtractSessions")
                public void run() {
                    // Running the delete inside makeCrossSiteQuery applies it across all sites
                    // rather than one.
                    m_crossSiteQueryHandler.makeCrossSiteQuery("Delete dead extract sessions cross all sites", () -> m_vizqlSessionService.deleteDeadExtractSessions());
                }
            }, extractSessionsDeleteDelay * ONE_MINUTE_MILLIS);
        }
        else {
            m_logger.info("Dead extract sessions delete task disabled.");
        }
    }

    @Bean
    public ThreadPoolTaskScheduler scheduleRunnerScheduler() {
        ThreadPoolTaskScheduler t = new ThreadPoolTaskScheduler();
        t.setThreadNamePrefix("scheduled-delete-dead-extract-sessions-");
        return t;
    }
}
