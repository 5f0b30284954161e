/*
 * Formats the email for a failed or suspended extract creation or refresh job. Type-specific
 * values come from an ExtractJobFailureEmailFormatterOption given at construction, so one class
 * serves several notification types. getContentTemplates builds the model from the option, the
 * event time, the provider's subject URL and the content's status code, exception message and
 * operation type. It then picks a creation or refresh subject and pairs both with the option's
 * templates.
 */
package com.elverel.domain.extracts.usernotifications.emailformatters;

import com.google.common.collect.ImmutableMap;
import com.elverel.core.util.NotificationTemplate;
import com.elverel.domain.extracts.ExtractErrorMessages;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.email.EmailContentTemplate;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.email.IUserNotificationEmailFormatter;
import com.elverel.domain.usernotifications.models.UserNotification;
import com.elverel.domain.usernotifications.models.UserNotificationContent;

/**
 * Formatter to format the Job Failure notification for sending out email.
 * Support extract creation and extract refresh
 *
 */
class ExtractJobFailureUserNotificationEmailFormatter implements IUserNotificationEmailFormatter {

  private final ExtractNotificationTemplateUrlProvider m_templateUrlProvider;
  private final ExtractJobFailureEmailFormatterOption m_option;

  ExtractJobFailureUserNotificationEmailFormatter(final ExtractNotificationTemplateUrlProvider templateUrlProvider,
      final ExtractJobFailureEmailFormatterOption option) {
    m_templateUrlProvider = templateUrlProvider;
    m_option = option;
  }

  @Override
  public String getNotificationType() {
    return m_option.m_notificationType;
  }

  @Override
  public EmailContentTemplate getContentTemplates(final UserNotification userNotification) {
    final UserNotificationContent content = userNotification.getContent();

    // This is true only when the option's type is exactly ExtractRefreshSuspended.
    final Boolean isSuspension = m_option.m_notificationType.equals("ExtractRefreshSuspended");

    // Add status codes specific information
    final ExtractErrorMessages extractErrorMessages = new ExtractErrorMessages(null, null);
    // All three content fields may be absent and come back as null.
    final Integer statusCodeId = content.getInt("statusCodeId");
    final String exceptionMessage = content.getString("exceptionMessage");
    final String operationType = content.getString("extractOperationType");

    final ImmutableMap.Builder<String, Object> sharedContextBuilder = ImmutableMap.builder();

    // A Creation operation replaces the option's title with the shared creation title key. Any
    // other value, null included, uses the option's own title key.
    if (operationType != null && operationType.equals("Creation")) {
      sharedContextBuilder.put("titleKey",
          NotificationTemplate.ContentKey.EXTRACT_CREATION_TITLE.getLocalizedStringKey());
    } else {
      sharedContextBuilder.put("titleKey", m_option.m_titleStringKey);
    }

    // ImmutableMap.Builder rejects null values, so the subject URL is added only when the provider
    // returns one.
    sharedContextBuilder.put("isSuspension", isSuspension)
                        .put("failedAtTime", userNotification.getEventTime())
                        .put("statusStringKey", m_option.m_statusStringKey);
    final String objectUrl = m_templateUrlProvider.getSubjectUrl(userNotification);
    if (objectUrl != null) {
      sharedContextBuilder.put("objectUrl", objectUrl);
    }

    // With a status code, the model gets alertDetails plus status and resolution keys looked up
    // from that code. For example, code 42 with message Timeout gives "status code = 42, Timeout".
    // Without a code, only a non-null exception message is added.
    if (statusCodeId != null) {
      sharedContextBuilder.put("alertDetails", "status code = " + statusCodeId + ", " + exceptionMessage)
                          .put("failureStatusKey", extractErrorMessages.getLocalizedStatusMessageKey(statusCodeId))
                          .put("resolutionDetailsKey",
                                  extractErrorMessages.getLocalizedResolutionDetailsKey(statusCodeId));
    } else {
      if (exceptionMessage != null) {
        sharedContextBuilder.put("exceptionMessage", exceptionMessage);
      }
    }

    final String subjectTemplate;
    // The creation subject needs both a creation-failure type (either name, in any casing) and the
    // operation type Creation. For example, ExtractCreationFailed with a null operation type falls
    // to the refresh subject.
    if ((m_option.m_notificationType.equalsIgnoreCase("ExtractCreationFailed")
            || m_option.m_notificationType
                    .equalsIgnoreCase("ExtractCreationFailedV2"))
            && operationType != null && operationType.equals("Creation")) {
      // statusStringKey in the expression is the model entry, so the subject shows the option's
      // localized status text.
      subjectTemplate = "${_localizedStrings.get('backgrounder.notification.creation.subject', "
              + "_subject.name, "
              + "_localizedStrings.get(statusStringKey))}";
    } else {
      subjectTemplate = "${_localizedStrings.get('backgrounder.notification.refresh.subject', "
              + "_subject.name, "
              + "_localizedStrings.get(statusStringKey))}";
    }

    final EmailContentTemplate.Builder contentTemplateBuilder = EmailContentTemplate.builder();
    contentTemplateBuilder.withSubjectTemplate(subjectTemplate)
                          .withHtmlEmailTemplate(getResource(m_option.m_htmlTemplate))
                          .withTextEmailTemplate(getResource(m_option.m_textTemplate))
                          .withTemplateContext(sharedContextBuilder.build());
    return contentTemplateBuilder.build();
  }
}
