/*
 * Formats the email sent when an extract creation or refresh job is cancelled. getContentTemplates
 * reads from the notification content who cancelled, when the job started and which schedule ran
 * it. It turns these into localization keys, a formatted run time and a choice of subject line,
 * then pairs the model with the fixed cancellation HTML and text templates. The type string given
 * to the constructor decides between refresh and creation wording.
 */
package com.elverel.domain.extracts.usernotifications.emailformatters;

import com.google.common.collect.ImmutableMap;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.email.EmailContentTemplate;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.email.IUserNotificationEmailFormatter;
import com.elverel.domain.usernotifications.models.UserNotification;
import com.elverel.domain.usernotifications.models.UserNotificationContent;

import java.time.Duration;
import java.time.Instant;
import java.util.Locale;

/**
 * Formatter to format the cancellation notification for sending out email.
 */
class ExtractJobCancellationUserNotificationEmailFormatter implements IUserNotificationEmailFormatter {
  private static String s_htmlTemplate = "emailTemplates/extractJobCancellationNotificationTemplate.html.ftl";
  private static String s_textTemplate = "emailTemplates/extractJobCancellationNotificationTemplate.text.ftl";

  private String m_notificationType;

  ExtractJobCancellationUserNotificationEmailFormatter(final String notificationType) {
    m_notificationType = notificationType;
  }


  @Override
  public String getNotificationType() {
    return m_notificationType;
  }


  @Override
  public EmailContentTemplate getContentTemplates(final UserNotification userNotification) {

    final UserNotificationContent content = userNotification.getContent();

    // This is a case-insensitive match. ExtractRefreshCanceled in any casing gives the refresh
    // task key; every other type gives the creation key.
    final String taskTypeKey = getNotificationType().equalsIgnoreCase("ExtractRefreshCanceled")
                    ? "backgrounder.job.refresh.extracts" : "backgrounder.job.create.extracts";
    // It stays empty when the content has no userCancellingIsSystemAdmin flag. The model therefore
    // always gets a messageKey entry, which matters because a null value would make the builder
    // throw.
    String messageKey = "";

    final Boolean userCancellingIsSystemAdmin = content.getBoolean("userCancellingIsSystemAdmin");
    if (userCancellingIsSystemAdmin != null) {
      messageKey = userCancellingIsSystemAdmin
                      ? "backgrounder.notification.cancel.message.server.admin"
                      : "backgrounder.notification.cancel.message.site.admin";
    }

    final Instant jobStartTime = content.getInstant("jobStartTime");
    // Whole seconds from job start to the event time are divided by 60. For example, a start 150
    // seconds before cancellation gives 2.5, formatted below as 2.50. A missing start time gives
    // 0.0, or 0.00.
    final double runTimeMinutes = jobStartTime == null ? 0.0
            : Duration.between(jobStartTime, userNotification.getEventTime()).getSeconds() / 60.0;
    // Locale.US keeps a period as the decimal separator whatever the default locale is.
    final String runTimeMinutesStr = String.format(Locale.US, "%.2f", runTimeMinutes);

    final ImmutableMap.Builder<String, Object> sharedContextBuilder = ImmutableMap.builder();

    // Put common data in the shared template model
    // Objects can be any type as long as freemarker knows how to handle it.
    sharedContextBuilder.put("taskTypeKey", taskTypeKey) // eg: backgrounder.job.refresh.extracts
                        .put("cancelledTime", userNotification.getEventTime())
                        .put("messageKey", messageKey) // eg: backgrounder.notification.cancel.message.site.admin
                        .put("cancelRunTime", runTimeMinutesStr);

    // This is only tested for null. The subject reads the schedule name again through
    // _content['scheduleName']. taskTypeKey inside both expressions is the model entry put above,
    // not a literal key.
    final String scheduleName = content.getString("scheduleName");
    // Subject templates can be simple strings too!
    // Subject templates will work with localization when placed in a bundle and pulled from localizedStrings
    final String subject = scheduleName != null
            ? "${_localizedStrings.get('backgrounder.notification.cancel.header', " +
            "_localizedStrings.get(taskTypeKey), " +  "_subject.name, " +
            "_content['scheduleName'])}"
            : "${_localizedStrings.get('backgrounder.notification.cancel.header.sparse', _localizedStrings.get(taskTypeKey))}";

    final EmailContentTemplate.Builder contentTemplateBuilder = EmailContentTemplate.builder();
    contentTemplateBuilder
        .withSubjectTemplate(subject)
        .withHtmlEmailTemplate(getResource(s_htmlTemplate))
        .withTextEmailTemplate(getResource(s_textTemplate))
        .withTemplateContext(sharedContextBuilder.build());

    return contentTemplateBuilder.build();
  }
}
