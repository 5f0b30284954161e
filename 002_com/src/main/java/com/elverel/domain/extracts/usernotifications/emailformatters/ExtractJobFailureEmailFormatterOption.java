package com.elverel.domain.extracts.usernotifications.emailformatters;

/**
 * Groups the notification type, template paths and string keys of a Job Failure Notification.
 */

class ExtractJobFailureEmailFormatterOption {
  /**
   * Public, mutable fields read directly by the failure formatter. The notification type also
   * decides its suspension flag and subject choice.
   */
  public String m_notificationType;
  public String m_htmlTemplate;
  public String m_textTemplate;
  public String m_statusStringKey;
  public String m_titleStringKey;

  ExtractJobFailureEmailFormatterOption(final String notificationType,
      final String htmlTemplate,
      final String textTemplate,
      final String statusStringKey,
      final String titleStringKey) {
    m_notificationType = notificationType;
    m_htmlTemplate = htmlTemplate;
    m_textTemplate = textTemplate;
    m_statusStringKey = statusStringKey;
    m_titleStringKey = titleStringKey;
  }
}
