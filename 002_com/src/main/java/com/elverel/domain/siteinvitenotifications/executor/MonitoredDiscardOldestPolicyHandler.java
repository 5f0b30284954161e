/*
 * Discards the oldest queued task to make room, as the standard discard-oldest policy does, then
 * reports the rejection to a pluggable monitor.
 */
package com.elverel.domain.siteinvitenotifications.executor;

import java.util.concurrent.ThreadPoolExecutor;

public class MonitoredDiscardOldestPolicyHandler extends ThreadPoolExecutor.DiscardOldestPolicy {

  private final IHandlerMonitoring m_monitoring;

  public interface IHandlerMonitoring {
    void monitorRejectedExecution(ThreadPoolExecutor executor);
  }

  public MonitoredDiscardOldestPolicyHandler(IHandlerMonitoring monitoring) {
    m_monitoring = monitoring;
  }

  @Override
  public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
    // Runs before the monitor, so the monitor sees the queue after the discard and the
    // resubmission.
    super.rejectedExecution(r, executor);
    m_monitoring.monitorRejectedExecution(executor);
  }
}
