/*
 * Collects what an SMTPEmailService needs and constructs it. The email client is required up
 * front, and the other settings start at defaults: a monitor that ignores every event, 2 retries
 * and a backoff of 100. The with-methods return this same builder, so calls can be chained, and
 * each one overwrites the earlier value. build() chooses between the two SMTPEmailService
 * constructors depending on whether an address retriever was supplied.
 */
package com.elverel.domain.notifications.service.smtp;

import com.elverel.domain.notifications.IEmailClient;
import com.elverel.domain.notifications.service.ISendEmailService;
import com.elverel.domain.notifications.service.smtp.monitoring.ISendEmailServiceMonitor;
import com.elverel.domain.notifications.utils.IUserEmailAddressRetriever;

import java.util.Objects;

public class SMTPEmailServiceBuilder {
  /**
   * These defaults are also the fallbacks SMTPEmailServiceFromAppConfigBuilder uses when the
   * config has no value, so changing them changes both paths.
   */
  static final int DEFAULT_MAX_NO_OF_RETRIES = 2;
  static final int DEFAULT_BACKOFF_TIME_MILLISECONDS = 100;
  private IEmailClient m_smtpClient;
  private IUserEmailAddressRetriever m_addressRetriever;
  /**
   * A no-op monitor by default, so the service can report events without first checking for null.
   */
  private ISendEmailServiceMonitor m_monitor = ISendEmailServiceMonitor.deactivated();
  private int m_maxNumberOfRetries = DEFAULT_MAX_NO_OF_RETRIES;
  private int m_backoffTimeBetweenRetries = DEFAULT_BACKOFF_TIME_MILLISECONDS;

  public static SMTPEmailServiceBuilder builder(IEmailClient emailClient) {
    return new SMTPEmailServiceBuilder(emailClient);
  }

  public SMTPEmailServiceBuilder(IEmailClient emailClient) {
    Objects.requireNonNull(emailClient);
    m_smtpClient = emailClient;
  }

  public SMTPEmailServiceBuilder withAddressRetriever(IUserEmailAddressRetriever addressRetriever) {
    Objects.requireNonNull(addressRetriever);
    m_addressRetriever = addressRetriever;
    return this;
  }

  public SMTPEmailServiceBuilder withMonitoring(ISendEmailServiceMonitor monitor) {
    Objects.requireNonNull(m_monitor);
    m_monitor = monitor;
    return this;
  }

  public SMTPEmailServiceBuilder withMaxNumberOfRetries(int maxNumberOfRetries) {
    // Zero is accepted; only negative counts are rejected, at the moment of the call.
    if (maxNumberOfRetries < 0) {
      throw new IllegalArgumentException("maxNumberOfRetries cannot be negative");
    }
    m_maxNumberOfRetries = maxNumberOfRetries;
    return this;
  }

  public SMTPEmailServiceBuilder withBackoffTimeBetweenRetries(int backoffTime) {
    if (backoffTime < 0) {
      throw new IllegalArgumentException("backoffTime cannot be negative");
    }
    m_backoffTimeBetweenRetries = backoffTime;
    return this;
  }

  /**
   * Every call constructs a new service from the current settings, so the builder can be reused or
   * adjusted between builds.
   */
  public ISendEmailService build() {
    if (m_addressRetriever == null) {
      return buildWithoutAddressRetriever();
    } else {
      return buildWithAddressRetriever();
    }
  }

  private ISendEmailService buildWithoutAddressRetriever() {
    return new SMTPEmailService(m_smtpClient, m_monitor, m_maxNumberOfRetries, m_backoffTimeBetweenRetries);
  }

  private ISendEmailService buildWithAddressRetriever() {
    return new SMTPEmailService(m_addressRetriever, m_smtpClient, m_monitor, m_maxNumberOfRetries, m_backoffTimeBetweenRetries);
  }
}
