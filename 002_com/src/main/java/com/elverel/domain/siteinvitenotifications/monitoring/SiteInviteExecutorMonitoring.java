/*
 * Executor callbacks that send a SiteInviteNotificationServiceHealth event holding queue size,
 * active workers and pool sizes, tagged as before or after execution. The after event also carries
 * error details when a throwable is passed.
 */
package com.elverel.domain.siteinvitenotifications.monitoring;

import com.elverel.domain.siteinvitenotifications.executor.MonitoredThreadPoolExecutor;

import java.util.concurrent.ThreadPoolExecutor;

public class SiteInviteExecutorMonitoring implements MonitoredThreadPoolExecutor.IExecutorMonitoring {

  @Override
  public void monitorBefore(ThreadPoolExecutor executor) {
    NewRelicEvent event = createEvent(executor);
    event.addAttribute("when", "beforeExecution");
    event.send();
  }

  @Override
  public void monitorAfter(ThreadPoolExecutor executor, Throwable t) {
    NewRelicEvent event = createEvent(executor);
    event.addAttribute("when", "afterExecution");
    // A null t adds nothing, so a normal completion gives an event with no error attributes.
    event.addExceptionAttributes(t);
    event.send();
  }

  private NewRelicEvent createEvent(ThreadPoolExecutor executor) {
    NewRelicEvent event = new NewRelicEvent("SiteInviteNotificationServiceHealth");
    event.addAttribute("queueSize", executor.getQueue().size());
    event.addAttribute("activeWorkers", executor.getActiveCount());
    event.addAttribute("corePoolSize", executor.getCorePoolSize());
    event.addAttribute("maxPoolSize", executor.getMaximumPoolSize());
    return event;
  }
}
