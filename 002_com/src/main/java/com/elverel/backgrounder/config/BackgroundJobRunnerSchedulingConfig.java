/*
 * Schedules the background job runner to run repeatedly on its own scheduler thread once this
 * configuration bean is built. The delay between runs comes from app configuration in seconds.
 * Shutdown can optionally wait for a running job to finish, up to a configured number of seconds.
 */
package com.elverel.backgrounder.config;

import com.vallalor.core.config.IAppConfig;
import com.elverel.backgrounder.runner.BackgroundJobRunner;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

@Configuration
public class BackgroundJobRunnerSchedulingConfig {

  @Autowired
  public IAppConfig m_app;

  @Autowired
  private BackgroundJobRunner m_backgroundJobRunner;

  /**
   * Read in seconds and multiplied by 1000 below; for example, 30 gives a 30000 ms delay.
   */
  static final String FREQUENCY_PARAM = "backgrounder.sleep_interval";
  static final String TASK_SCHEDULER_AWAIT_TERMINATION_ENABLED = "backgrounder.task_scheduler_await_termination_enabled";
  static final String TASK_SCHEDULER_AWAIT_TERMINATION_SECONDS = "backgrounder.task_scheduler_await_termination_seconds";

  /**
   * Invokes the backgrounder job runner according to the specified schedule.
   */
  @PostConstruct
  public void scheduleTask() {
    Long frequency = m_app.getLong(FREQUENCY_PARAM);

    TaskScheduler backgrounderScheduler = backgroundJobRunnerScheduler();
    // The fixed delay counts from the end of one run, so executeJobs calls never overlap.
    backgrounderScheduler.scheduleWithFixedDelay(() -> {
        m_backgroundJobRunner.executeJobs();
    }, frequency * 1000L);
  }

  @Bean
  public ThreadPoolTaskScheduler backgroundJobRunnerScheduler() {
      ThreadPoolTaskScheduler taskScheduler = new ThreadPoolTaskScheduler();
      taskScheduler.setThreadNamePrefix("scheduled-background-job-runner-");

      // When this is disabled, Spring's defaults apply and shutdown does not wait for a running
      // job.
      if (m_app.getBool(TASK_SCHEDULER_AWAIT_TERMINATION_ENABLED)) {
          taskScheduler.setWaitForTasksToCompleteOnShutdown(true);
          taskScheduler.setAwaitTerminationSeconds(m_app.getInt(TASK_SCHEDULER_AWAIT_TERMINATION_SECONDS));
      }

      return taskScheduler;
  }
}
