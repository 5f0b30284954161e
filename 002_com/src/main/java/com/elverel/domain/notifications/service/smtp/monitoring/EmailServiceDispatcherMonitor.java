/*
 * Forwards each monitoring event to every monitor in the given list, in list order, with the same
 * email and SendInfo.
 */
package com.elverel.domain.notifications.service.smtp.monitoring;

import com.elverel.domain.notifications.email.IEmail;

import java.util.List;
import java.util.Objects;

/*
 * Component that dispatches the different monitoring event to sub-components.
 */
public class EmailServiceDispatcherMonitor implements ISendEmailServiceMonitor {
  /**
   * The caller's list is kept as is, so later changes to that list change which monitors receive
   * events.
   */
  private List<ISendEmailServiceMonitor> m_monitors;

  public EmailServiceDispatcherMonitor(List<ISendEmailServiceMonitor> monitors) {
    Objects.requireNonNull(monitors);
    m_monitors = monitors;
  }

  @SuppressWarnings("java:S1612")
  @Override
  public void monitorEmailSentSuccessfully(IEmail email, SendInfo sendInfo) {
    // If one monitor throws, the monitors after it in the list do not receive this event.
    m_monitors.forEach(monitor -> monitor.monitorEmailSentSuccessfully(email, sendInfo));
  }

  @SuppressWarnings("java:S1612")
  @Override
  public void monitorRetrySendingEmail(IEmail email, SendInfo sendInfo) {
    m_monitors.forEach(monitor -> monitor.monitorRetrySendingEmail(email, sendInfo));
  }

  @SuppressWarnings("java:S1612")
  @Override
  public void monitorFailedToSendEmail(IEmail email, SendInfo sendInfo) {
    m_monitors.forEach(monitor -> monitor.monitorFailedToSendEmail(email, sendInfo));
  }
}
