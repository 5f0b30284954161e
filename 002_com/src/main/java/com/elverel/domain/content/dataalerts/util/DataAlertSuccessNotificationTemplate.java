/*
 * Defines the success email template: its HTML resource file, the placeholders it adds to the base
 * template, and its plain-text layout. Each DataAlertSuccessContentKey constant pairs a
 * placeholder name with a localized-string key and a static flag, and getValues lists these after
 * the base keys. The success helper fills the placeholders and then reads getHtml or getText.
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
 * Email template for a data alert success notification
 */
public class DataAlertSuccessNotificationTemplate extends NotificationTemplate
{
    static final String DATA_ALERT_SUCCESS_EMAIL_TEMPLATE_NAME = "emailTemplates/dataAlertSuccessNotificationTemplate.html";

    /**
     * None of these keys is static, and the success helper's buildTemplate sets all five.
     */
    public enum DataAlertSuccessContentKey
            implements IContentKey
    {
        ALERT_NAME ("alertName", "", false),
        EDIT_ALERT_URL ("editAlertUrl", "", false),
        ESCAPED_TITLE("escapedTitle", "dataalerts.success.status", false),
        ESCAPED_SITE_NAME("escapedSiteName", "", false),
        ESCAPED_EXPLANATION("escapedExplanation", "dataalerts.success.explanation", false);

        String m_placeholderName;
        String m_localizedStringKey;
        boolean m_isStatic;

        DataAlertSuccessContentKey(String placeholderName, String localizedStringKey, boolean isStatic)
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

    public DataAlertSuccessNotificationTemplate(ILocalizedStrings localizedStrings, LanguageCode languageCode)
    {
        super(localizedStrings, languageCode);
    }

    @Override
    public List<IContentKey> getValues()
    {
        List<IContentKey> result = new ArrayList<>();
        // Base keys come first, then these five constants in declaration order, in a fresh list on
        // each call.
        result.addAll(super.getValues());
        result.addAll(Arrays.asList(DataAlertSuccessContentKey.values()));
        return result;
    }

    public String getTemplateResourceFile()
    {
        return DATA_ALERT_SUCCESS_EMAIL_TEMPLATE_NAME;
    }

    /**
     * Five lines separated by the JVM's line.separator: the title, the site name, the explanation,
     * "prompt: time" and "prompt: edit URL", with no separator after the last line.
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

        textBuilder.append(getContent(ContentKey.EXPLANATION)).append(ls);
        // FAILED_AT_PROMPT and FAILED_AT_TIME are base keys that the success helper does not set.
        textBuilder.append(getContent(ContentKey.FAILED_AT_PROMPT)).append(": ").append(getContent(ContentKey.FAILED_AT_TIME)).append(ls);

        textBuilder.append(getContent(ContentKey.VIEW_DETAIL_PROMPT)).append(": ").append(getContent(DataAlertSuccessContentKey.EDIT_ALERT_URL));

        return textBuilder.toString();
    }
}
