/*
 * Formats the email for a failed extract encryption, decryption or re-encryption. The type string
 * given to the constructor picks the title and explanation localization keys. getContentTemplates
 * combines them with the subject's entity type and event time into a template model. Whether the
 * provider resolves a subject URL decides between the linked templates and the draft ones, and the
 * subject line embeds the chosen title key.
 */
package com.elverel.domain.extracts.usernotifications.emailformatters;

import com.google.common.collect.ImmutableMap;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.email.EmailContentTemplate;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.email.IUserNotificationEmailFormatter;
import com.elverel.domain.usernotifications.models.TableauEntityType;
import com.elverel.domain.usernotifications.models.UserNotification;

import java.time.Instant;

/**
 * Formatter to format the Extract Encrypt Decrypt Failed And Rekey Failed notification for sending out email.
 */
class ExtractEncryptDecryptRekeyFailedUserNotificationEmailFormatter implements IUserNotificationEmailFormatter {
  private final ExtractNotificationTemplateUrlProvider m_templateUrlProvider;
  /**
   * This is assigned only in the constructor. It answers getNotificationType and drives the key
   * selection in getContentTemplates.
   */
  private String m_notificationType;

  public static final String EXTRACT_ENCRYPTION_FAILED = "ExtractEncryptionFailed";

  public static final String EXTRACT_DECRYPTION_FAILED = "ExtractDecryptionFailed";

  public static final String EXTRACT_REKEY_FAILED = "ExtractRekeyFailed";

  private static String s_htmlTemplate = "emailTemplates/extractEncryptDecryptRekeyFailedNotificationTemplate.html.ftl";
  private static String s_textTemplate = "emailTemplates/extractEncryptDecryptRekeyFailedNotificationTemplate.text.ftl";

  /**
   * These are used when no subject URL can be resolved, so the email is built without a link.
   */
  private static String s_draftHtmlTemplate = "emailTemplates/extractEncryptDecryptRekeyFailedNotificationTemplateDraft.html.ftl";
  private static String s_draftTextTemplate = "emailTemplates/extractEncryptDecryptRekeyFailedNotificationTemplateDraft.text.ftl";

  ExtractEncryptDecryptRekeyFailedUserNotificationEmailFormatter(final ExtractNotificationTemplateUrlProvider templateUrlProvider,
                                                                 final String notificationType) {
    m_templateUrlProvider = templateUrlProvider;
    m_notificationType = notificationType;
  }

  @Override
  public String getNotificationType() {
    return m_notificationType;
  }


  @Override
  public EmailContentTemplate getContentTemplates(final UserNotification userNotification) {

    String extractEncryptionFailureTitle;
    String explanation;

    // equals is called on the stored type, so a null type given to the constructor throws
    // NullPointerException here. The encryption and decryption types are matched exactly; every
    // other type, ExtractRekeyFailed included, takes the re-encryption keys.
    if (m_notificationType.equals(EXTRACT_ENCRYPTION_FAILED)) {
      extractEncryptionFailureTitle = "backgrounder.notification.extract_encryption.encryption_failure_title";
      explanation = "backgrounder.notification.extract_encryption.encryption_failure_explanation";
    } else if (m_notificationType.equals(EXTRACT_DECRYPTION_FAILED)) {
      extractEncryptionFailureTitle = "backgrounder.notification.extract_encryption.decryption_failure_title";
      explanation = "backgrounder.notification.extract_encryption.decryption_failure_explanation";
    } else {
      extractEncryptionFailureTitle = "backgrounder.notification.extract_encryption.reencryption_failure_title";
      explanation = "backgrounder.notification.extract_encryption.reencryption_failure_explanation";
    }

    final TableauEntityType entityType = userNotification.getSubject().getType();
    final String contentPrompt = "backgrounder.notification." + entityType.getName();
    // A null event time makes the put of failedAtTime throw, since ImmutableMap.Builder rejects
    // null values.
    final Instant failedAtTime = userNotification.getEventTime();

    final ImmutableMap.Builder<String, Object> sharedContextBuilder = ImmutableMap.builder();

    String subject;

    // Put common data in the shared template model
    // Objects can be any type as long as freemarker knows how to handle it.
    sharedContextBuilder
        .put("extractEncryptionFailureTitle", extractEncryptionFailureTitle)
        .put("explanation", explanation)
        .put("contentPrompt", contentPrompt) // eg: backgrounder.notification.workbook
        .put("failedAtTime", failedAtTime);
    // URL Logic: If we can reach the content provide a link to directly go to the content in the
    // end-user email
    final EmailContentTemplate.Builder contentTemplateBuilder = EmailContentTemplate.builder();
    // An unsupported subject type makes the provider throw IllegalStateException, which propagates
    // from here before any template is chosen.
    final String contentURL = m_templateUrlProvider.getSubjectUrl(userNotification);
    if (contentURL == null) {
      // Without a URL the draft templates, which have no link, are used
      contentTemplateBuilder.withHtmlEmailTemplate(getResource(s_draftHtmlTemplate))
          .withTextEmailTemplate(getResource(s_draftTextTemplate));
    } else {
      // objectUrl and viewDetailPrompt enter the model only in this branch, alongside the linked
      // templates.
      final String viewContentDetailsPrompt = "backgrounder.notification.view.details." + entityType.getName();
      sharedContextBuilder.put("objectUrl", contentURL).put(
          "viewDetailPrompt", viewContentDetailsPrompt);
      contentTemplateBuilder.withHtmlEmailTemplate(getResource(s_htmlTemplate))
          .withTextEmailTemplate(getResource(s_textTemplate));
    }

    // Subject templates can be simple strings too!
    subject = "${_subject.name} ${_localizedStrings.get('" + extractEncryptionFailureTitle + "')}";

    // The title key is spliced in as a quoted literal. For a decryption failure the subject
    // becomes the subject name followed by
    // _localizedStrings.get('backgrounder.notification.extract_encryption.decryption_failure_title').
    // The context is built only now, after either branch has added its keys.
    contentTemplateBuilder.withSubjectTemplate(subject).withTemplateContext(sharedContextBuilder.build());
    return contentTemplateBuilder.build();
  }
}
