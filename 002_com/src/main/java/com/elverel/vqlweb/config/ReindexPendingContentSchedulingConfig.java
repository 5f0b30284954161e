/*
 * Once the configuration bean is initialized, and only if the enabled flag is true, it schedules a
 * repeated flush of the usage stats service. The flush runs on this class's own scheduler bean,
 * with a delay between runs taken from a seconds setting.
 */
package com.elverel.vqlweb.config;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.content.usagestats.IUsageStatsService;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

@Configuration
public class ReindexPendingContentSchedulingConfig {

    static final String FREQUENCY_PARAM = "vizqlserver.reindex_pending_content_frequency_s";
    static final String ENABLED_PARAM = "vizqlserver.reindex_pending_content.enabled";

    @Autowired
    public IAppConfig m_app;

    @Autowired
    private IUsageStatsService m_usageStatsService;


    @PostConstruct
    public void scheduleTask() {
        // When disabled, nothing is scheduled, but the scheduler bean is still created by the
        // container.
        if (m_app.getBool(ENABLED_PARAM)) {
            Long fixedDelay = m_app.getLong(FREQUENCY_PARAM);
            // Calling the @Bean method here yields the container's scheduler singleton, not a new
            // unmanaged one.
            TaskScheduler scheduler = reindexPendingContentScheduler();
            // Multiplying by 1000 converts seconds to milliseconds; a setting of 30 gives a 30000
            // ms gap, measured from the end of one flush to the start of the next.
            scheduler.scheduleWithFixedDelay(() -> m_usageStatsService.flush(), fixedDelay * 1000);
        }
    }

    @Bean
    public ThreadPoolTaskScheduler reindexPendingContentScheduler() {
        ThreadPoolTaskScheduler t = new ThreadPoolTaskScheduler();
        t.setThreadNamePrefix("scheduled-reindex-pending-content-");
        return t;
    }
}
