/*
 * Defines the failure email template: which resource file holds its HTML, which placeholders it
 * adds to the base template, and how its plain-text body is laid out. Each
 * DataAlertFailureContentKey pairs a placeholder name in the HTML resource with a localized-string
 * key and a static flag. getValues appends these keys after the base keys, so the base class sees
 * both sets. The failure helper fills the keys and then calls getHtml or getText.
 */
package com.elverel.domain.content.dataalerts.util;

import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate;
import com.elverel.domain.notifications.IContentKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Email template for a data alert failure notification
 */
public class DataAlertFailureNotificationTemplate extends NotificationTemplate
{
    static final String DATA_ALERT_FAILURE_EMAIL_TEMPLATE_NAME = "emailTemplates/dataAlertFailureNotificationTemplate.html";

    /**
     * Each constant holds a placeholder name, a localized-string key and a static flag. The key is
     * empty when the helper sets the value directly, as for ALERT_NAME. The keys flagged true here
     * are not set by the failure helper's buildTemplate.
     */
    public enum DataAlertFailureContentKey
            implements IContentKey
    {
        ALERT_NAME_PROMPT ("alertNamePrompt", "dataalerts.failure.affected.alert", true),
        ALERT_NAME ("alertName", "", false),
        ALERT_FAILURE_CAUSE ("alertFailureCause", "dataalerts.failure.cause", true),
        CHANGED_VIEW ("changedView", "dataalerts.failure.changed.view", true),
        ESCAPED_ALERT_NAME("escapedAlertName", "", false),
        ESCAPED_EXPLANATION("escapedExplanation", "dataalerts.failure.explanation", false),
        ESCAPED_TITLE("escapedTitle", "dataalerts.failure.status", false),
        ESCAPED_SITE_NAME("escapedSiteName", "", false),
        EXPIRED_CREDENTIALS("expiredCredentials", "dataalerts.failure.expired.credentials", true),
        DATASOURCE_ERROR("datasourceError", "dataalerts.failure.datasource.error", true),
        TROUBLESHOOTING("troubleshooting", "dataalerts.failure.troubleshooting", true),
        EDIT_ALERT_URL ("editAlertUrl", "", false);

        String m_placeholderName;
        String m_localizedStringKey;
        boolean m_isStatic;

        DataAlertFailureContentKey(String placeholderName, String localizedStringKey, boolean isStatic)
        {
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

    public DataAlertFailureNotificationTemplate(ILocalizedStrings localizedStrings, LanguageCode languageCode)
    {
        super(localizedStrings, languageCode);
    }

    @Override
    public List<IContentKey> getValues()
    {
        List<IContentKey> result = new ArrayList<>();
        // Base keys come first, then this enum's constants in declaration order. A new list is
        // built on every call.
        result.addAll(super.getValues());
        result.addAll(Arrays.asList(DataAlertFailureContentKey.values()));
        return result;
    }

    public String getTemplateResourceFile()
    {
        return DATA_ALERT_FAILURE_EMAIL_TEMPLATE_NAME;
    }

    /**
     * The plain-text body has five lines: the title, the site name, "prompt: alert name", "prompt:
     * failure time" and "prompt: edit URL", with no separator after the last line. The separator
     * is the JVM's line.separator property, so it is "\n" on Unix-like systems and "\r\n" on
     * Windows.
     */
    public String getText()
    {
        // add line breaks between the parts
        final String ls = System.getProperty("line.separator");
        final StringBuilder textBuilder = new StringBuilder();

        textBuilder.append(getContent(ContentKey.TITLE));
        textBuilder.append(ls);
        textBuilder.append(getContent(ContentKey.SITE_NAME));
        textBuilder.append(ls);

        // ALERT_NAME_PROMPT is flagged static and the helper never sets it, unlike ALERT_NAME,
        // which carries the raw alert title.
        textBuilder.append(getContent(DataAlertFailureContentKey.ALERT_NAME_PROMPT)).append(": ").append(getContent(DataAlertFailureContentKey.ALERT_NAME)).append(ls);
        textBuilder.append(getContent(ContentKey.FAILED_AT_PROMPT)).append(": ").append(getContent(ContentKey.FAILED_AT_TIME)).append(ls);

        textBuilder.append(getContent(ContentKey.VIEW_DETAIL_PROMPT)).append(": ").append(getContent(DataAlertFailureContentKey.EDIT_ALERT_URL));

        return textBuilder.toString();
    }
}
