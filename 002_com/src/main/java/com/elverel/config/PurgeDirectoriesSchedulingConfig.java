/*
 * Schedules a recurring directory purge: after construction it reads a delay in seconds from
 * purge_directories.frequency_s and registers a task on the scheduler bean that calls
 * purgeConfiguredAndTempDirectories.
 */
package com.elverel.config;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.service.IPurgeDirectoryService;
import com.elverel.instrumentation.Instrumented;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

/**
 * Periodically remove files from disk which are not required anymore.
 */
@Configuration
public class PurgeDirectoriesSchedulingConfig {
    @Autowired
    public IAppConfig m_app;

    @Autowired
    private IPurgeDirectoryService m_purgeDirectoryService;

    static final String FREQUENCY_PARAM = "purge_directories.frequency_s";

    @PostConstruct
    public void scheduleTask() {
        // The value is in seconds and is multiplied by 1000 below because scheduleWithFixedDelay
        // takes milliseconds; for example 3600 becomes 3600000, one hour between the end of one
        // run and the start of the next.
        final Long fixedDelay = m_app.getLong(FREQUENCY_PARAM);
        TaskScheduler scheduler = purgeDirectoryServiceScheduler();
        scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            @Instrumented("scheduled.purgeConfiguredAndTempDirectories")
            public void run() {
                m_purgeDirectoryService.purgeConfiguredAndTempDirectories();
            }
        }, fixedDelay * 1000);
    }

    @Bean
    public ThreadPoolTaskScheduler purgeDirectoryServiceScheduler() {
        ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler();
        // The prefix marks this pool's worker threads in thread dumps and logs.
        scheduler.setThreadNamePrefix("scheduled-purge-temp-directories-");
        return scheduler;
    }
}
