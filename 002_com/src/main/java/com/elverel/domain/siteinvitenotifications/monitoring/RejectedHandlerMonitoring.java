/*
 * Rejection callback for the site invite executor that logs an error with the current queue size
 * on each rejection.
 */
package com.elverel.domain.siteinvitenotifications.monitoring;

import com.elverel.domain.siteinvitenotifications.executor.MonitoredDiscardOldestPolicyHandler;

import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RejectedHandlerMonitoring implements MonitoredDiscardOldestPolicyHandler.IHandlerMonitoring {

  private static final Logger LOGGER = LoggerFactory.getLogger(RejectedHandlerMonitoring.class);

  @Override
  public void monitorRejectedExecution(ThreadPoolExecutor executor) {
    // The size is read after the oldest task was discarded and the rejected one resubmitted.
    LOGGER.error("Execution got rejected! Queue size {}", executor.getQueue().size());
  }
}
