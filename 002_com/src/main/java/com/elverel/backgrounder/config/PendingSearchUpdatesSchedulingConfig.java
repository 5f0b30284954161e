/*
 * Periodically recovers pending search index updates that were never executed, on its own
 * scheduler thread set up when this configuration bean is initialized. Each run goes through the
 * cross-site query handler, which receives a descriptive string and a callback, instead of calling
 * the recovery service directly. The delay between runs reuses the same sleep-interval key as the
 * background job runner.
 */
package com.elverel.backgrounder.config;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.core.search.IPendingSearchItemsService;
import com.elverel.instrumentation.Instrumented;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

@Configuration
public class PendingSearchUpdatesSchedulingConfig {

    @Autowired
    public IAppConfig m_app;

    @Autowired
    IPendingSearchItemsService m_pendingSearchItemsService;

    @Autowired
    ICrossSiteQueryHandler m_crossSiteQueryHandler;

    /**
     * Given in seconds; for example, 10 yields a 10000 ms fixed delay between the end of one
     * recovery pass and the start of the next.
     */
    static final String FREQUENCY_PARAM = "backgrounder.sleep_interval";

    /**
     * Recovers pending index update items according to the specified schedule.
     */
    @PostConstruct
    public void scheduleTask() {
        Long frequency = m_app.getLong(FREQUENCY_PARAM);

        TaskScheduler pendingSearchItemsScheduler = pendingSearchItemsServiceScheduler();
        pendingSearchItemsScheduler.scheduleWithFixedDelay(new Runnable() {
            @Override @Instrumented("scheduled.pendingSearchUpdates")
            public void run() {
              // The callback returns null because the handler takes a value-returning callback,
              // while recovery produces no result.
              m_crossSiteQueryHandler.makeCrossSiteQuery("PRLS TODO: Revisit this. This is called in a background thread to reindex Solr. Need cross-site access for now", () -> {
                  m_pendingSearchItemsService.recoverUnexecutedPendingUpdates();
                  return null;
              });
            }
        }, frequency * 1000L);
    }

    @Bean
    public ThreadPoolTaskScheduler pendingSearchItemsServiceScheduler() {
        ThreadPoolTaskScheduler taskScheduler = new ThreadPoolTaskScheduler();
        taskScheduler.setThreadNamePrefix("scheduled-pending-search-items-recover-");
        return taskScheduler;
    }
}
