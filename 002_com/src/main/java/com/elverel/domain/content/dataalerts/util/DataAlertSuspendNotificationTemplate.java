/*
 * Defines the suspension email's template: it names the HTML resource file, adds its own content
 * keys to those of NotificationTemplate, and renders a plain-text body from stored content.
 * DataAlertSuspendNotificationHelper.buildTemplate puts the values in through setContent, and this
 * class reads them back through getContent.
 */
package com.elverel.domain.content.dataalerts.util;

import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate;
import com.elverel.domain.notifications.IContentKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataAlertSuspendNotificationTemplate extends NotificationTemplate {
  public DataAlertSuspendNotificationTemplate(final ILocalizedStrings localizedStrings, final LanguageCode languageCode) {
    super(localizedStrings, languageCode);
  }

  static final String DATA_ALERT_SUSPEND_EMAIL_TEMPLATE_NAME =
      "emailTemplates/dataAlertSuspendNotificationTemplate.html";

  @Override
  public List<IContentKey> getValues() {
    // Base keys come first, then every DataAlertSuspendContentKey in declaration order.
    final List<IContentKey> result = new ArrayList<>();
    result.addAll(super.getValues());
    result.addAll(Arrays.asList(DataAlertSuspendContentKey.values()));
    return result;
  }

  public String getTemplateResourceFile() {
    return DATA_ALERT_SUSPEND_EMAIL_TEMPLATE_NAME;
  }

  public String getText() {

    // Lines are joined with the platform line separator, and none follows the last line.
    final String ls = System.getProperty("line.separator");
    final StringBuilder textBuilder = new StringBuilder();

    textBuilder.append(getContent(ContentKey.TITLE)).append(ls);
    textBuilder.append(getContent(ContentKey.SITE_NAME)).append(ls);
    // The helper never sets the prompt keys used here; they are among the keys marked static with
    // a localized-string key.
    textBuilder.append(getContent(DataAlertSuspendContentKey.ALERT_NAME_PROMPT)).append(": ").append(getContent(DataAlertSuspendContentKey.ALERT_NAME)).append(ls);

    textBuilder.append(getContent(DataAlertSuspendContentKey.VIEW_NAME_PROMPT)).append(": ").append(getContent(DataAlertSuspendContentKey.VIEW_NAME)).append(ls);

    textBuilder.append(getContent(ContentKey.FAILED_AT_PROMPT)).append(": ").append(getContent(ContentKey.FAILED_AT_TIME)).append(ls);
    // The last line pairs the view-details prompt with the My Content URL, not with the view URL.
    textBuilder.append(getContent(ContentKey.VIEW_DETAIL_PROMPT)).append(": ").append(getContent(DataAlertSuspendContentKey.VIEW_ALERTS_URL));
    return textBuilder.toString();
  }

  /**
   * Each key names a template placeholder. Across all constants, static keys carry a
   * localized-string key and non-static ones an empty key, and every non-static key is set by the
   * helper's buildTemplate.
   */
  public enum DataAlertSuspendContentKey implements IContentKey {
    ALERT_NAME_PROMPT("alertNamePrompt", "dataalerts.failure.affected.alert", true),
    ALERT_NAME("alertName", "", false),

    ESCAPED_ALERT_NAME("escapedAlertName", "", false),

    VIEW_NAME_PROMPT("viewNamePrompt", "dataalerts.failure.suspend.view.name.prefix", true),
    VIEW_NAME("viewName", "", false),
    ESCAPED_VIEW_NAME("escapedViewName", "", false),
    VIEW_URL("viewURL", "", false),
    ALERT_FAILURE_CAUSE("alertFailureCause", "dataalerts.failure.cause", true),
    CHANGED_VIEW("changedView", "dataalerts.failure.changed.view", true),
    EXPIRED_CREDENTIALS("expiredCredentials", "dataalerts.failure.expired.credentials", true),
    DATASOURCE_ERROR("datasourceError", "dataalerts.failure.datasource.error", true),
    LEARN_MORE_URL("learnMoreUrl", "", false),
    VIEW_ALERTS_URL("viewAlertsUrl", "", false),
    ESCAPED_TITLE("escapedTitle", "", false),
    ESCAPED_SITE_NAME("escapedSiteName", "", false);

    String m_placeholderName;
    String m_localizedStringKey;
    boolean m_isStatic;

    DataAlertSuspendContentKey(final String placeholderName, final String localizedStringKey, final boolean isStatic) {
      m_placeholderName = placeholderName;
      m_localizedStringKey = localizedStringKey;
      m_isStatic = isStatic;
    }

    public boolean isStaticContent() {
      return m_isStatic;
    }

    public String getPlaceholderName() {
      return m_placeholderName;
    }

    public String getLocalizedStringKey() {
      return m_localizedStringKey;
    }
  }

}
