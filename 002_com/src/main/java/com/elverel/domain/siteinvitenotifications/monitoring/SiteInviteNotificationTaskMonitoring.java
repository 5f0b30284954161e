/*
 * Adapts per-invite monitoring to the task lifecycle. processingStarted records the time spent
 * queued and starts the processing clock, blocked and unblocked bracket a wait, and success or
 * failed add processing time, close any open wait and publish.
 */
package com.elverel.domain.siteinvitenotifications.monitoring;

public class SiteInviteNotificationTaskMonitoring {

  private final SiteInviteNotificationMonitoring m_monitoring;
  private SiteInviteNotificationMonitoring.MonitorDuration m_processingStarted;
  private SiteInviteNotificationMonitoring.MonitorDuration m_blocked;

  public SiteInviteNotificationTaskMonitoring(SiteInviteNotificationMonitoring monitoring) {
    m_monitoring = monitoring;
  }

  public void processingStarted() {
    m_monitoring.addDuration("durationQueued");
    m_processingStarted = new SiteInviteNotificationMonitoring.MonitorDuration();
  }

  public void processingIsBlocked() {
    m_blocked = new SiteInviteNotificationMonitoring.MonitorDuration();
    m_monitoring.addAttribute("blocked", true);
  }

  public void processingIsUnblocked() {
    if (m_blocked != null) {
      m_monitoring.addDuration("durationBlocked", m_blocked);
      // Clearing the marker makes a second unblock call do nothing, so the blocked duration is
      // added only once.
      m_blocked = null;
    }
  }

  public void failed(Throwable t) {
    addProcessingTime();
    processingIsUnblocked();
    m_monitoring.logFailure(t);
  }

  public void success() {
    addProcessingTime();
    processingIsUnblocked();
    m_monitoring.logSuccess();
  }

  private void addProcessingTime() {
    // Covers success or failed being called without processingStarted, in which case
    // durationProcessing is left out.
    if (m_processingStarted != null) {
      m_monitoring.addDuration("durationProcessing", m_processingStarted);
    }
  }
}
