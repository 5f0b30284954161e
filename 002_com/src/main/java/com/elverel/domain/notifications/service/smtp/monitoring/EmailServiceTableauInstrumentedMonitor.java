/*
 * Records send outcomes through Instrumentation as meters and samples, under dotted keys that
 * start with "service.sendEmail". A success or failure meters the base key and the outcome key,
 * then samples email sizes, recipient counts, tries and duration under the outcome key. A failure
 * also meters exception keys split into smtp versus unexpected. A retry only meters
 * "service.sendEmail.retry".
 */
package com.elverel.domain.notifications.service.smtp.monitoring;

import com.elverel.domain.notifications.email.IEmail;
import com.elverel.instrumentation.Instrumentation;

public class EmailServiceTableauInstrumentedMonitor implements ISendEmailServiceMonitor {
  private static final String KEY_PREFIX = "service.sendEmail";

  private static final String KEY_SUCCESS = "success";
  private static final String KEY_FAILURE = "failure";

  private static final String KEY_RETRIES_COUNT = "retry.count";
  private static final String KEY_RETRY_EVENT = "retry";
  private static final String KEY_DURATION = "duration";
  private static final String KEY_EXCEPTION = "exception";

  private static final String KEY_HTML_SIZE = "email.html.size";
  private static final String KEY_TEXT_SIZE = "email.text.size";
  private static final String KEY_NO_ATTACHMENTS = "email.attachments";
  private static final String KEY_NUMBER_RECIPIENTS = "email.recipients";
  private static final String KEY_NUMBER_TO_RECIPIENTS = "email.recipients.to";
  private static final String KEY_NUMBER_CC_RECIPIENTS = "email.recipients.cc";
  private static final String KEY_NUMBER_BCC_RECIPIENTS = "email.recipients.bcc";

  @Override
  public void monitorEmailSentSuccessfully(IEmail email, SendInfo sendInfo) {
    monitorEvent(KEY_SUCCESS, email, sendInfo);
  }

  @Override
  public void monitorRetrySendingEmail(IEmail email, SendInfo sendInfo) {
    // Retries ignore the email and the SendInfo; only their count is recorded.
    meter(new Key().subKey(KEY_RETRY_EVENT));
  }

  @Override
  public void monitorFailedToSendEmail(IEmail email, SendInfo sendInfo) {
    monitorEvent(KEY_FAILURE, email, sendInfo);
    // Called after monitorEvent, so the generic failure samples are recorded even when no cause is
    // set.
    meterException(sendInfo);
  }

  private void monitorEvent(String subEvent, IEmail email, SendInfo sendInfo) {
    // The bare prefix counts all final outcomes, and the next line counts them by outcome.
    meter(sendEvent());
    meter(sendEvent().subKey(subEvent));
    monitorEmail(subEvent, email);
    monitorSendInfo(subEvent, sendInfo);
  }

  private void monitorSendInfo(String subEvent, SendInfo sendInfo) {
    // For a success, this gives keys such as "service.sendEmail.success.retry.count" and
    // "service.sendEmail.success.duration".
    Key keyPrefix = sendEvent().subKey(subEvent);
    sample(keyPrefix.subKey(KEY_RETRIES_COUNT), sendInfo.nbOfTries);
    sample(keyPrefix.subKey(KEY_DURATION), sendInfo.duration.toMillis());
  }

  private void monitorEmail(String subEvent, IEmail email) {
    Key keyPrefix = sendEvent().subKey(subEvent);
    sample(keyPrefix.subKey(KEY_HTML_SIZE), email.htmlBody().size());
    sample(keyPrefix.subKey(KEY_TEXT_SIZE), email.textBody().size());
    sample(keyPrefix.subKey(KEY_NO_ATTACHMENTS), email.attachments().size());
    // The three list sizes are added as ints and then widened to long. For 2 To, 1 Cc and 0 Bcc
    // recipients, the sample is 3.
    sample(keyPrefix.subKey(KEY_NUMBER_RECIPIENTS), sumRecipients(email));
    sample(keyPrefix.subKey(KEY_NUMBER_TO_RECIPIENTS), email.toRecipients().size());
    sample(keyPrefix.subKey(KEY_NUMBER_CC_RECIPIENTS), email.ccRecipients().size());
    sample(keyPrefix.subKey(KEY_NUMBER_BCC_RECIPIENTS), email.bccRecipients().size());
  }

  private long sumRecipients(IEmail email) {
    return email.toRecipients().size() + email.ccRecipients().size() + email.bccRecipients().size();
  }

  private void meterException(SendInfo sendInfo) {
    String exceptionName = getExceptionName(sendInfo.causeOfFailedSend);
    // When no cause was recorded, no exception meters are written.
    if (exceptionName != null) {
      String exceptionSubKey = getExceptionSubKey(sendInfo.isSMTPServerException);
      Key key = failedSend().subKey(KEY_EXCEPTION);
      meter(key);
      meter(key.subKey(exceptionSubKey));
      // For an SMTP failure whose cause is an IOException, this meters
      // "service.sendEmail.failure.exception", then ".smtp", then ".smtp.IOException", three
      // levels from coarse to specific.
      meter(key.subKey(exceptionSubKey).subKey(exceptionName));
    }
  }

  private String getExceptionName(Throwable causeOfFailedSend) {
    // The simple class name drops the package, so exceptions with the same simple name in
    // different packages share one key.
    return causeOfFailedSend == null ?
        null :
        causeOfFailedSend.getClass().getSimpleName();
  }

  private String getExceptionSubKey(boolean isSMTPServerException) {
    return isSMTPServerException ? "smtp" : "unexpected";
  }

  private void meter(Key key) {
    Instrumentation.meter(key.toString());
  }

  private void sample(Key key, long value) {
    Instrumentation.sample(key.toString(), value);
  }

  private Key sendEvent() {
    return new Key();
  }

  private Key failedSend() {
    return new Key().subKey(KEY_FAILURE);
  }

  /**
   * Immutable. subKey returns a new Key, so a prefix held in a local variable can be extended
   * several times without interfering with itself.
   */
  private class Key {
    private final String m_key;

    Key() {
      m_key = KEY_PREFIX;
    }

    Key(Key key, String subKey) {
      m_key = appendKey(key.toString(), subKey);
    }

    Key subKey(String subKey) {
      return new Key(this, subKey);
    }

    private String appendKey(String prefix, String subKey) {
      String newKey = prefix;
      // A dot is inserted between the parts only when the prefix is non-empty.
      if (!newKey.isEmpty()) {
        newKey += ".";
      }
      newKey += subKey;
      return newKey;
    }

    @Override
    public String toString() {
      return m_key;
    }
  }
}
