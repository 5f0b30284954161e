/*
 * Turns a UserNotification into one email per eligible recipient. onReceive picks a formatter by
 * the notification's type, and once per notification it builds the shared template context and
 * converts the attachments. It then resolves recipients for every RecipientType on the target site
 * and hands everything to addContextAndSendEmails. That method filters each recipient, merges
 * per-recipient context, sends, and reports each outcome to telemetry. After the loop it reports
 * the failed and eligible counts to monitoring and throws UserNotificationEmailFailedException if
 * any send failed.
 */
package com.elverel.domain.usernotifications.channels.email;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.notifications.email.IEmailAttachment;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.usernotifications.channels.filters.IRecipientFilter;
import com.elverel.domain.usernotifications.exceptions.UserNotificationEmailFailedException;
import com.elverel.domain.usernotifications.interfaces.channel.IUserNotificationReceiver;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.email.EmailContentTemplate;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.email.IUserNotificationEmailFormatter;
import com.elverel.domain.usernotifications.interfaces.service.Channel;
import com.elverel.domain.usernotifications.models.RecipientType;
import com.elverel.domain.usernotifications.models.UserNotification;
import com.elverel.domain.usernotifications.monitoring.ChannelMonitoringReporter;
import com.elverel.domain.usernotifications.monitoring.NewRelicEventNamesConstants;
import com.elverel.domain.usernotifications.monitoring.NewRelicUserNotificationEventReporter;
import com.elverel.domain.usernotifications.telemetry.UserNotificationsPlatformTelemetryReporter;
import com.elverel.domain.usernotifications.templates.TemplateContextProvider;
import com.elverel.domain.usernotifications.utils.logging.LogVocabulary;
import com.elverel.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * The email channel class responsible for retrieving the data required to
 * generate email from a UserNotification(data will be different for each type of
 * notification) and sending emails to the appropriate recipients.
 */
@Component
@VisibleForTesting
public class UserNotificationEmailChannel implements IUserNotificationReceiver {
  private final Logger m_logger =
      LoggerFactory.getLogger(UserNotificationEmailChannel.class);
  private final IAuthorizationService m_authorizationService;
  private final IUserService m_userService;
  private final TemplateContextProvider m_templateContextProvider;
  private final IRecipientFilter m_recipientFilter;
  private final TemplateEmailSender m_templateEmailSender;
  private final AttachmentHandler m_attachmentHandler;
  /**
   * Used in getRecipients so that user lookups run scoped to the notification's target site.
   */
  private final ISingleSiteQueryHandler m_singleSiteQueryHandler;
  private final UserNotificationsPlatformTelemetryReporter m_telemetryReporter;
  private final ChannelMonitoringReporter m_monitoringReporter;
  /**
   * Keyed by each formatter's getNotificationType; onReceive looks up the formatter by the
   * notification's type in this map.
   */
  private final Map<String, IUserNotificationEmailFormatter> m_formatters;

  /**
   * Defaults to empty when the property is unset, so nothing is then appended to the config name.
   */
  @Value("${messagebus.test.scalinggroup.suffix:}")
  private String m_scalingSuffix;

  /**
   * Spring injects the collaborators; the recipient filter is the bean qualified as emailChannel.
   */
  @Autowired
  UserNotificationEmailChannel(IAuthorizationService authorizationService,
      IUserService userService,
      TemplateContextProvider templateContextProvider,
      Optional<List<IUserNotificationEmailFormatter>> formatters,
      @Qualifier("emailChannel") IRecipientFilter recipientFilter,
      TemplateEmailSender templateEmailSender,
      AttachmentHandler attachmentHandler,
      ISingleSiteQueryHandler singleSiteQueryHandler,
      UserNotificationsPlatformTelemetryReporter telemetryReporter,
      ChannelMonitoringReporter monitoringReporter) {
    m_authorizationService = authorizationService;
    m_userService = userService;
    m_templateContextProvider = templateContextProvider;
    // An absent formatter list gives an empty map, so every notification then takes the not-found
    // branch; Collectors.toMap throws IllegalStateException if two formatters report the same
    // notification type, so construction fails on duplicates.
    m_formatters =
        formatters.orElse(new ArrayList<>()).stream().collect(Collectors
            .toMap(IUserNotificationEmailFormatter::getNotificationType,
                Function.identity()));
    m_recipientFilter = recipientFilter;
    m_templateEmailSender = templateEmailSender;
    m_attachmentHandler = attachmentHandler;
    m_singleSiteQueryHandler = singleSiteQueryHandler;
    m_telemetryReporter = telemetryReporter;
    m_monitoringReporter = monitoringReporter;
  }

  @Override
  public Config getConfig() {
    // The name is the simple class name plus the scaling suffix, for example
    // UserNotificationEmailChannel followed by whatever suffix the property supplies.
    return new Config(this.getClass().getSimpleName() + m_scalingSuffix,
        Optional.of(100));
  }

  /**
   * Runs in a read-only transaction, joining an existing one if present; noRollbackFor means the
   * exceptions thrown below do not mark it for rollback.
   */
  @Transactional(readOnly = true,
      noRollbackFor = Exception.class,
      propagation = Propagation.REQUIRED)
  @Override
  @Instrumented("usernotifications.emailChannel.onReceive")
  public void onReceive(UserNotification userNotification) {
    IUserNotificationEmailFormatter formatter =
        m_formatters.get(userNotification.getNotificationType());
    // With no formatter the event is only recorded at WARN and the method returns normally, so
    // nothing is sent and the caller sees no exception.
    if (formatter == null) {
      String logMessage =
          "No formatter found for notification type "//
              + " Available formatters for notification types "//
              + Joiner.on(", ").join(m_formatters.keySet());
      m_monitoringReporter.recordMonitoringEvent(getChannel(),
          NewRelicEventNamesConstants.NotificationEventNames.NotificationFormatterNotFound,
          userNotification, logMessage,
          NewRelicUserNotificationEventReporter.Level.WARN, null);
      return;
    }
    try {
      EmailContentTemplate templates =
          formatter.getContentTemplates(userNotification);

      // Copied into a new HashMap so that adding _attachments below changes only this local map.
      Map<String, Object> sharedNotificationContext =
          new HashMap<>(m_templateContextProvider
              .getSharedTemplateContext(userNotification));
      Map<String, IEmailAttachment> attachments =
          m_attachmentHandler.convertAttachments(
              userNotification.getTargetSiteId(),
              templates.getEmailAttachments());
      // Templates get a map from each attachment key to a cid reference, so a key logo whose
      // attachment has content id abc maps to cid:abc.
      sharedNotificationContext.put("_attachments",
          getAttachmentSrcValues(attachments));

      // Recipients are resolved only after formatting and attachment conversion have succeeded.
      Collection<IUser> recipients = getRecipients(userNotification);
      addContextAndSendEmails(userNotification, formatter, recipients,
          templates, sharedNotificationContext, attachments);
    } catch (RuntimeException e) {
      m_monitoringReporter.recordMonitoringEvent(getChannel(),
          NewRelicEventNamesConstants.NotificationEventNames.NotificationFormattingFailed,
          userNotification,
          "Failed to format email notification",
          NewRelicUserNotificationEventReporter.Level.ERROR, e);
      throw e;
    }
  }

  @Override
  public Channel getChannel() {
    return Channel.EMAIL;
  }

  private void addContextAndSendEmails(final UserNotification userNotification,
      final IUserNotificationEmailFormatter formatter,
      final Collection<IUser> recipients, final EmailContentTemplate templates,
      final Map<String, Object> sharedNotificationContext,
      final Map<String, IEmailAttachment> attachments) {
    // Eligible starts at the full recipient count and drops by one per filtered recipient; with 5
    // recipients, 2 filtered out and 1 failed send, monitoring receives failed 1 and eligible 3,
    // and the exception is thrown.
    int numFailedRecipients = 0;
    int numEligibleRecipients = recipients.size();
    for (IUser recipient : recipients) {
      if (m_recipientFilter.accept(Channel.EMAIL, userNotification, recipient)) {
        // Each recipient has its own try, so one failed send does not stop delivery to the rest.
        try {
          Map<String, Object> context =
              fillContext(userNotification, formatter, templates,
                  sharedNotificationContext, recipient);

          // Each send receives a fresh list built from the converted attachments.
          m_templateEmailSender.send(recipient, templates, context,
              new ArrayList<>(attachments.values()));
          // SUCCESS is reported only after send returns without throwing.
          m_telemetryReporter.reportNotificationDelivery(getChannel(),
              userNotification,
              UserNotificationsPlatformTelemetryReporter.DeliveryStatus.SUCCESS,
              recipient);
        } catch (RuntimeException e) {
          m_telemetryReporter.reportNotificationDelivery(getChannel(),
                  userNotification,
                  UserNotificationsPlatformTelemetryReporter.DeliveryStatus.FAILURE,
                  recipient);
          // The log message identifies the recipient by luid under the LogVocabulary.UserId label.
          String logMessage = String
                  .format("Failed to send email notification to a recipient %s=%s", LogVocabulary.UserId, recipient.getLuid());
          m_monitoringReporter.recordMonitoringEvent(getChannel(),
                  NewRelicEventNamesConstants.NotificationEventNames.NotificationRecipientFailed,
                  userNotification, logMessage,
                  NewRelicUserNotificationEventReporter.Level.WARN, e);
          numFailedRecipients++;
        }
      } else {
        // Filtered-out recipients are not counted as eligible
        numEligibleRecipients--;
      }
    }
    // Counts are reported before the throw below, so monitoring sees them even when the method
    // fails.
    m_monitoringReporter.logAndMonitor(getChannel(), userNotification,
        numFailedRecipients, numEligibleRecipients);
    // Even a single failed recipient fails the whole call, although the other recipients were
    // already sent to.
    if (numFailedRecipients > 0) {
      throw new UserNotificationEmailFailedException(
          "Failed to send emails to some or all of the eligible recipients.");
    }
  }

  /**
   * True only when there was at least one eligible recipient and every one failed; 0 eligible
   * gives false, and 3 failed of 3 gives true.
   */
  private boolean failedForAll(int numFailedRecipients,
      int numEligibleRecipients) {
    return numEligibleRecipients > 0
        && numFailedRecipients == numEligibleRecipients;
  }

  /**
   * Builds a fresh map per recipient so that one recipient's values never carry over to the next.
   */
  private Map<String, Object> fillContext(
      final UserNotification userNotification,
      final IUserNotificationEmailFormatter formatter,
      final EmailContentTemplate templates,
      final Map<String, Object> sharedNotificationContext,
      final IUser recipient) {
    Map<String, Object> context =
        new HashMap<>(sharedNotificationContext);
    // Later putAll calls overwrite earlier keys, so the precedence from lowest to highest is
    // shared context, then template context, then formatter recipient values, then provider
    // recipient values.
    context.putAll(templates.getTemplateContext());
    // Recipient specific context
    context.putAll(formatter.getRecipientSpecificTemplateContext(
        userNotification, recipient.getId()));
    // Variables that change per recipient
    context.putAll(m_templateContextProvider
        .getTemplateContext(recipient.getId(), userNotification));
    return context;
  }

  /**
   * Users are loaded as the service process user of the target site, one query per RecipientType,
   * each run through the single-site handler with visibility exceptions wrapped by
   * CheckedExceptionHandler.
   */
  private Collection<IUser> getRecipients(
      final UserNotification userNotification) {
    final IAuthenticatedUser serviceUser =
        m_authorizationService.getAuthenticatedServiceProcessUser(
            userNotification.getTargetSiteId());
    // Results are concatenated without de-duplication, so a user listed under two recipient types
    // appears twice and is processed twice.
    final List<IUser> allRecipients = Lists.newArrayList();
    for (RecipientType type : RecipientType.values()) {
      allRecipients.addAll(CheckedExceptionHandler
          .wrapUserVisibilityException(() -> m_singleSiteQueryHandler
              .makeSingleSiteQueryThrowsException(
                  userNotification.getTargetSiteId(),
                  () -> m_userService.getUsersForIds(serviceUser,
                      userNotification.getRecipientsForType(type)))));
    }
    return allRecipients;
  }

  /**
   * Keys come from a Map and so are already unique, and toMap cannot hit a duplicate; each value
   * is cid: followed by the attachment's contentId.
   */
  private Map<String, String> getAttachmentSrcValues(Map<String, IEmailAttachment> convertedAttachments) {
    return convertedAttachments
        .entrySet()
        .stream()
        .collect(Collectors.toMap(Map.Entry::getKey,
            entry -> "cid:" + entry.getValue().contentId()));
  }

  /**
   * Returns the formatters' implementation class names, not the notification types they are keyed
   * by.
   */
  @VisibleForTesting
  public List<String> getFormatterTypes() {
    return m_formatters.values().stream().map(val -> val.getClass().getName())
        .collect(Collectors.toList());
  }

}
