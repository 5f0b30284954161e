/*
 * Runs the schedule runner once a minute on a dedicated scheduler thread, starting when this
 * configuration bean is initialized. Whether the whole configuration, and so the scheduler and its
 * task, is loaded depends on the schedule-runner-enabled app configuration key.
 */
package com.elverel.backgrounder.config;

import com.elverel.backgrounder.runner.ScheduleRunner;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.instrumentation.Instrumented;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

@Configuration
@ConditionalOnAppConfiguration(key = "backgrounder.schedule_runner_enabled")
public class ScheduleRunnerSchedulingConfig {

  @Autowired
  ScheduleRunner m_scheduleRunner;

  /**
   * A 60,000 ms fixed delay counted from the end of one run, so a slow run postpones the next
   * rather than overlapping it.
   */
  private static final long ONE_MINUTE_MILLIS = 60L * 1000L;

  /**
   * Invokes the schedule runner according to the specified schedule
   */
  @PostConstruct
  public void scheduleTask() {

    // Obtained through the @Bean method so that the container-managed, initialized scheduler is
    // used.
    TaskScheduler scheduleRunnerScheduler = scheduleRunnerScheduler();

    scheduleRunnerScheduler.scheduleWithFixedDelay(new Runnable() {
      @Override @Instrumented("scheduled.scheduleRunner")
      public void run() {
        ScheduleRunnerSchedulingConfig.this.m_scheduleRunner.runScheduledTasks();
      }
    }, ONE_MINUTE_MILLIS);
  }

  @Bean
  public ThreadPoolTaskScheduler scheduleRunnerScheduler() {
      ThreadPoolTaskScheduler taskScheduler = new ThreadPoolTaskScheduler();
      taskScheduler.setThreadNamePrefix("scheduled-schedule-runner-");
      return taskScheduler;
  }
}
