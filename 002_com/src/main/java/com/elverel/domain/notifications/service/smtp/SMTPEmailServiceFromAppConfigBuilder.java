/*
 * Builds an SMTP-backed ISendEmailService from application config. canCreateSmtpService only
 * checks whether the SMTP server is configured. createSmtpService repeats that check, then reads
 * the retry count and backoff from config, falling back to the builder defaults. It attaches a
 * monitor that fans events out to a New Relic monitor and an instrumentation monitor, and passes
 * everything to SMTPEmailServiceBuilder. Any RuntimeException raised while building is logged and
 * rethrown wrapped in FailedToCreateSmtpServiceException, so callers only have to catch one type.
 */
package com.elverel.domain.notifications.service.smtp;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.notifications.SMTPClientFromAppConfigBuilder;
import com.elverel.domain.notifications.service.ISendEmailService;
import com.elverel.domain.notifications.service.SendEmailServiceSpringFactory;
import com.elverel.domain.notifications.service.smtp.monitoring.EmailServiceDispatcherMonitor;
import com.elverel.domain.notifications.service.smtp.monitoring.EmailServiceNewrelicMonitor;
import com.elverel.domain.notifications.service.smtp.monitoring.EmailServiceTableauInstrumentedMonitor;
import com.elverel.domain.notifications.service.smtp.monitoring.ISendEmailServiceMonitor;
import com.elverel.domain.notifications.utils.AppConfigWrapper;
import com.elverel.domain.notifications.utils.IUserEmailAddressRetriever;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SMTPEmailServiceFromAppConfigBuilder {
  private final AppConfigWrapper m_appConfigWrapper;
  private final SMTPClientFromAppConfigBuilder m_clientBuilder;
  private final IUserEmailAddressRetriever m_addressRetriever;

  private final Logger m_logger;

  public SMTPEmailServiceFromAppConfigBuilder(
      IAppConfig appConfig,
      IUserEmailAddressRetriever userEmailAddressRetriever) {

    // The logger is named after SendEmailServiceSpringFactory, so these errors show up under that
    // logger name, not this class's.
    m_logger = LoggerFactory.getLogger(SendEmailServiceSpringFactory.class);
    m_appConfigWrapper = new AppConfigWrapper(appConfig);
    m_clientBuilder = new SMTPClientFromAppConfigBuilder(appConfig);
    // Not checked here. A null retriever makes withAddressRetriever throw during doCreation, which
    // surfaces as the wrapped FailedToCreateSmtpServiceException.
    m_addressRetriever = userEmailAddressRetriever;
  }

  public boolean canCreateSmtpService() {
    return m_clientBuilder.isSmtpServerConfigured();
  }

  public ISendEmailService createSmtpService() {
    // This exception is thrown before the try block, so it is logged once here and is not wrapped
    // a second time.
    if (!canCreateSmtpService()) {
      FailedToCreateSmtpServiceException e = new FailedToCreateSmtpServiceException("Cannot create SMTP worker due to missing configuration.");
      m_logger.error("Cannot create SMTP worker due to missing configuration.", e);
      throw e;
    }
    try {
      return doCreation();
    } catch (RuntimeException e) {
      m_logger.error("Failed to build SMTPEmailService", e);
      throw new FailedToCreateSmtpServiceException("Failed to create SMTPEmailService.", e);
    }
  }

  private ISendEmailService doCreation() {
    ISendEmailServiceMonitor monitor = createMonitoring();
    int maxNumberOfRetries = getMaxNumberOfRetries();
    int backoffTime = getBackoffTime();
    // The SMTP client is created here, inside the try, so a failure while building it is also
    // wrapped.
    return SMTPEmailServiceBuilder.builder(m_clientBuilder.createSmtpClient())
        .withMonitoring(monitor)
        .withMaxNumberOfRetries(maxNumberOfRetries)
        .withBackoffTimeBetweenRetries(backoffTime)
        .withAddressRetriever(m_addressRetriever)
        .build();
  }

  private int getMaxNumberOfRetries() {
    return m_appConfigWrapper.getInt("svcmonitor.notification.smtp.service.max_number_send_retries", SMTPEmailServiceBuilder.DEFAULT_MAX_NO_OF_RETRIES);
  }

  private int getBackoffTime() {
    return m_appConfigWrapper.getInt("svcmonitor.notification.smtp.service.send_retry_backoff_time_ms", SMTPEmailServiceBuilder.DEFAULT_BACKOFF_TIME_MILLISECONDS);
  }

  private ISendEmailServiceMonitor createMonitoring() {
    // A new pair of monitors is created for each service. The dispatcher calls them in this order.
    List<ISendEmailServiceMonitor> monitors = Arrays.asList(new EmailServiceNewrelicMonitor(), new EmailServiceTableauInstrumentedMonitor());
    return new EmailServiceDispatcherMonitor(monitors);
  }


  /**
   * Unchecked, and its constructors are package-private, so only code in this package can throw
   * it.
   */
  public static class FailedToCreateSmtpServiceException extends RuntimeException {
    FailedToCreateSmtpServiceException(String details, RuntimeException e) {
      super(details, e);
    }

    FailedToCreateSmtpServiceException(String details) {
      super(details);
    }
  }
}
