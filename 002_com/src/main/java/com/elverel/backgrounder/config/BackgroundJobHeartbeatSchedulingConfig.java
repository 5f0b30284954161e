/*
 * Present only when backgrounder.cleanup_jobs_with_heartbeat_enabled is set. After construction it
 * schedules the job runner's heartbeat check on its own scheduler, and passes the same interval,
 * read from backgrounder.heartbeat_interval_seconds, both as the heartbeat argument and as the
 * fixed delay.
 */
package com.elverel.backgrounder.config;

import com.vallalor.core.config.IAppConfig;
import com.elverel.backgrounder.runner.BackgroundJobRunner;
import com.elverel.core.spring.ConditionalOnAppConfiguration;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

@Configuration
@ConditionalOnAppConfiguration(key = "backgrounder.cleanup_jobs_with_heartbeat_enabled")
public class BackgroundJobHeartbeatSchedulingConfig {

    static final String FREQUENCY_PARAM = "backgrounder.heartbeat_interval_seconds";

    @Autowired
    public IAppConfig m_app;

    @Autowired
    private BackgroundJobRunner m_backgroundJobRunner;

    @PostConstruct
    public void scheduleTask(){
        // The interval in seconds is reused twice: a setting of 60 calls
        // checkForJobAndDoHeartbeat(60) and waits 60000 ms after each run ends before starting the
        // next one.
        Long fixedDelay = m_app.getLong(FREQUENCY_PARAM);
        // Resolved through the configuration proxy to the initialized scheduler bean, a
        // single-threaded pool by default, kept separate from the cancel scheduler.
        TaskScheduler scheduler = backgroundJobHeartbeatScheduler();
        scheduler.scheduleWithFixedDelay(() -> m_backgroundJobRunner.checkForJobAndDoHeartbeat(fixedDelay.intValue()),
            fixedDelay*1000L);
    }

    @Bean
    public ThreadPoolTaskScheduler backgroundJobHeartbeatScheduler() {
        ThreadPoolTaskScheduler t = new ThreadPoolTaskScheduler();
        t.setThreadNamePrefix("scheduled-background-job-Heartbeat-runner-");
        return t;
    }

}
