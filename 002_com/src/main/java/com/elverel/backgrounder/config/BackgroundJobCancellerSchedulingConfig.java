/*
 * Present only when backgrounder.job_cancellation_enabled is set. Right after construction it
 * schedules the job runner's cancel-request check on its own scheduler, repeating with a fixed
 * delay taken from backgrounder.cancel_sleep_interval_seconds.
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
@ConditionalOnAppConfiguration(key = "backgrounder.job_cancellation_enabled")
public class BackgroundJobCancellerSchedulingConfig {

    static final String FREQUENCY_PARAM = "backgrounder.cancel_sleep_interval_seconds";

    @Autowired
    public IAppConfig m_app;

    @Autowired
    private BackgroundJobRunner m_backgroundJobRunner;

    @PostConstruct
    public void scheduleTask(){
        // Configured in seconds and scaled to milliseconds below, so 30 becomes a 30000 ms delay
        // between the end of one check and the start of the next.
        Long fixedDelay = m_app.getLong(FREQUENCY_PARAM);
        // The call goes through the configuration proxy and yields the container-managed scheduler
        // bean, which Spring initializes as a bean; ThreadPoolTaskScheduler defaults to a single
        // thread.
        TaskScheduler scheduler = backgroundJobCancelScheduler();
        scheduler.scheduleWithFixedDelay(() -> m_backgroundJobRunner.checkForCancelRequestAndCancel(), fixedDelay*1000L);
    }

    @Bean
    public ThreadPoolTaskScheduler backgroundJobCancelScheduler() {
        ThreadPoolTaskScheduler t = new ThreadPoolTaskScheduler();
        // The prefix makes cancel-check threads identifiable in thread dumps and logs.
        t.setThreadNamePrefix("scheduled-background-job-cancel-runner-");
        return t;
    }

}
