/*
 * Deletes expired file uploads once an hour on a dedicated scheduler thread, scheduled when this
 * configuration bean is initialized. Each run is instrumented under its own metric name.
 */
package com.elverel.backgrounder.config;

import com.elverel.domain.fileupload.IFileUploadService;
import com.elverel.instrumentation.Instrumented;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

@Configuration
public class FileUploadServiceSchedulingConfig {

  @Autowired
  IFileUploadService m_fileUploadService;

  /**
   * This is 3,600,000 ms; as a fixed delay it is measured from the end of one cleanup to the start
   * of the next.
   */
  private static final long ONE_HOUR_MILLIS = 60L * 60L * 1000L;

  /**
   * Invokes cleanup of expired uploaded files according to the specified schedule.
   */
  @PostConstruct
  public void scheduleTask() {
    // Calling the @Bean method inside a @Configuration class returns the container-managed
    // scheduler, which Spring initializes before use.
    TaskScheduler fileUploadServiceScheduler = fileUploadServiceScheduler();
    fileUploadServiceScheduler.scheduleWithFixedDelay(new Runnable() {
      @Override @Instrumented("scheduled.deleteExpiredUploadedFiles")
      public void run() {
        FileUploadServiceSchedulingConfig.this.m_fileUploadService.deleteExpiredUploads();
      }
    }, ONE_HOUR_MILLIS);
  }

  @Bean
  public ThreadPoolTaskScheduler fileUploadServiceScheduler() {
      ThreadPoolTaskScheduler taskScheduler = new ThreadPoolTaskScheduler();
      taskScheduler.setThreadNamePrefix("scheduled-file-upload-service-delete-");
      return taskScheduler;
  }
}
