/*
 * Reports each finished send to New Relic as a "SendEmail" event. The event carries the email's
 * attributes, a successful flag, the number of tries and the total duration in milliseconds.
 * Exception details are added only when the send recorded a cause.
 */
package com.elverel.domain.notifications.service.smtp.monitoring;

import com.elverel.domain.notifications.email.IEmail;
import com.elverel.domain.notifications.utils.monitoring.EmailNewRelicEvent;

public class EmailServiceNewrelicMonitor implements ISendEmailServiceMonitor {
  @Override
  public void monitorEmailSentSuccessfully(IEmail email, SendInfo sendInfo) {
    EmailNewRelicEvent event = createEvent(email, sendInfo);
    // Success and failure share createEvent and differ only in this flag.
    event.addAttribute("successful", true);
    event.send();
  }

  @Override
  public void monitorRetrySendingEmail(IEmail email, SendInfo sendInfo) {
    // intentionally blank
    // we report when the (re)try fails or succeeds
  }

  @Override
  public void monitorFailedToSendEmail(IEmail email, SendInfo sendInfo) {
    EmailNewRelicEvent event = createEvent(email, sendInfo);
    event.addAttribute("successful", false);
    event.send();
  }

  private EmailNewRelicEvent createEvent(IEmail email, SendInfo sendInfo) {
    EmailNewRelicEvent event = new EmailNewRelicEvent("SendEmail");
    event.addEmailAttributes(email);
    addAttributes(event, sendInfo);
    return event;
  }

  private void addAttributes(EmailNewRelicEvent event, SendInfo sendInfo) {
    event.addAttribute("nbOfTries", sendInfo.nbOfTries);
    // Requires a non-null duration in SendInfo, because toMillis() is called on it.
    event.addAttribute("totalDurationAllTries", sendInfo.duration.toMillis());
    // The SMTP-error flag is only reported together with a cause. Without a cause, the event gets
    // neither attribute.
    if (sendInfo.causeOfFailedSend != null) {
      event.addExceptionAttributes(sendInfo.causeOfFailedSend);
      event.addAttribute("smtpError", sendInfo.isSMTPServerException);
    }
  }
}
