/*
 * Runnable that builds one site invite email and hands it to the asynchronous email service,
 * recording timing and outcome through task monitoring. Any throwable is logged, reported as a
 * failure and rethrown; otherwise success is reported. When the service reports a temporary
 * capacity limit, the task falls back to a blocking put that waits up to the maximum timeout, and
 * the blocked time is recorded.
 */
package com.elverel.domain.siteinvitenotifications.executor;

import com.newrelic.api.agent.Trace;
import com.elverel.domain.notifications.email.IEmail;
import com.elverel.domain.notifications.service.IAsyncSendEmailService;
import com.elverel.domain.siteinvitenotifications.ISiteInviteEmailBuilder;
import com.elverel.domain.siteinvitenotifications.monitoring.SiteInviteNotificationMonitoring;
import com.elverel.domain.siteinvitenotifications.monitoring.SiteInviteNotificationTaskMonitoring;

import java.time.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SiteInviteNotificationTask implements Runnable {

  static final Duration MAX_WAIT_TO_PUT_EMAIL = Duration.ofHours(24); // just a quite big timeout value.
  private static final Logger LOGGER = LoggerFactory.getLogger(SiteInviteNotificationTask.class);
  private final IAsyncSendEmailService m_emailService;
  private final ISiteInviteEmailBuilder m_emailBuilder;
  private final SiteInviteNotificationTaskMonitoring m_monitoring;

  public SiteInviteNotificationTask(
      IAsyncSendEmailService emailService,
      ISiteInviteEmailBuilder emailBuilder,
      SiteInviteNotificationMonitoring monitoring) {
    m_emailService = emailService;
    m_emailBuilder = emailBuilder;
    // Wraps the per-invite monitoring so that queued, processing and blocked durations all go into
    // the same event.
    m_monitoring = new SiteInviteNotificationTaskMonitoring(monitoring);
  }

  @Override
  public void run() {
    m_monitoring.processingStarted();

    try {
      sendBasicEmailNotification();
    } catch (Throwable t) {
      LOGGER.error("Failed to create and send site invite email", t);
      m_monitoring.failed(t);
      // Rethrowing the Throwable compiles because only unchecked exceptions can leave the try
      // body; the executor sees the failure, and success is not reported.
      throw t;
    }

    m_monitoring.success();
  }

  @Trace
  private void sendBasicEmailNotification() {
    IEmail email = createEmail();
    sendEmail(email);
  }

  @Trace
  private IEmail createEmail() {
    return m_emailBuilder.create();
  }

  @Trace
  private void sendEmail(IEmail email) {
    try {
      LOGGER.info("Handing email to Email service");
      m_emailService.putEmail(email);
    } catch (IAsyncSendEmailService.TemporaryCapacityLimitReachedException e) {
      waitUntilEmailCanBeSent(email);
    }
  }

  private void waitUntilEmailCanBeSent(IEmail email) {
    LOGGER.warn("Failed to hand email to Email service. Wait until it can be handed over");
    m_monitoring.processingIsBlocked();
    try {
      m_emailService.putEmailWaitIfQueueIsFull(email, MAX_WAIT_TO_PUT_EMAIL);
    } catch (InterruptedException e) {
      // Restores the interrupt flag before turning the interruption into an unchecked exception,
      // so the pool thread can still see it.
      Thread.currentThread().interrupt();
      throw new IllegalStateException("Interrupted while waiting to hand email to email service", e);
    } finally {
      // Runs whether the put succeeds or throws, so the blocked duration is recorded once and
      // failed later finds it already cleared.
      m_monitoring.processingIsUnblocked();
    }
  }
}
