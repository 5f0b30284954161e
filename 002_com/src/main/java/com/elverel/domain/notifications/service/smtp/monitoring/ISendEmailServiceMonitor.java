/*
 * Callback contract for reporting a send attempt, a retry and a final success or failure, together
 * with the SendInfo that describes them. deactivated supplies a monitor that ignores every call.
 */
package com.elverel.domain.notifications.service.smtp.monitoring;

import com.elverel.domain.notifications.email.IEmail;

import java.time.Duration;

public interface ISendEmailServiceMonitor {

  /**
   * Plain mutable holder with public fields. causeOfFailedSend may be null, and both shown
   * monitors check it. duration must be set, because those monitors call toMillis() on it.
   */
  class SendInfo {
    public Throwable causeOfFailedSend;
    public boolean isSMTPServerException;
    public int nbOfTries;
    public Duration duration;

    public SendInfo() {
    }

    public SendInfo(Throwable causeOfFailedSend,
        boolean isSMTPServerException,
        int nbOfTries,
        Duration duration) {
      this.causeOfFailedSend = causeOfFailedSend;
      this.isSMTPServerException = isSMTPServerException;
      this.nbOfTries = nbOfTries;
      this.duration = duration;
    }
  }

  /**
   * Returns a new anonymous no-op instance on each call; the builders use it as the default
   * monitor.
   */
  static ISendEmailServiceMonitor deactivated() {
    return new ISendEmailServiceMonitor() {
      @Override
      public void monitorEmailSentSuccessfully(IEmail email, SendInfo sendInfo) {
      }

      @Override
      public void monitorRetrySendingEmail(IEmail email, SendInfo sendInfo) {
      }

      @Override
      public void monitorFailedToSendEmail(IEmail email, SendInfo sendInfo) {
      }
    };
  }

  void monitorEmailSentSuccessfully(IEmail email, SendInfo sendInfo);

  void monitorRetrySendingEmail(IEmail email, SendInfo sendInfo);

  void monitorFailedToSendEmail(IEmail email, SendInfo sendInfo);

}
