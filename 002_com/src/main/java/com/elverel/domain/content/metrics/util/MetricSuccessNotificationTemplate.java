/*
 * Declares the success email's extra content keys, its HTML resource and its plain-text layout.
 * getValues returns the inherited keys followed by the three here. getText joins the values stored
 * by MetricSuccessNotificationHelper into four lines.
 */
package com.elverel.domain.content.metrics.util;

import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate;
import com.elverel.domain.notifications.IContentKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MetricSuccessNotificationTemplate  extends NotificationTemplate
{
    static final String METRIC_SUCCESS_EMAIL_TEMPLATE_NAME =
            "emailTemplates/metricSuccessNotificationTemplate.html";

    /**
     * All three keys are non-static and have no localized string key; their placeholder names
     * match the same-named failure keys, so both templates use one name per role.
     */
    public static enum MetricSuccessContentKey implements IContentKey
    {
        VIEW_METRIC_URL(
                "viewMetricUrl",
                "",
                false),
        TITLE_UNESCAPED(
                "titleUnescaped",
                "",
                false),
        SITE_NAME_UNESCAPED(
                "siteNameUnescaped",
                "",
                false);

        String m_placeholderName;
        String m_localizedStringKey;
        boolean m_isStatic;

        private MetricSuccessContentKey(String placeholderName, String localizedStringKey, boolean isStatic)
        {
            m_placeholderName = placeholderName;
            m_localizedStringKey = localizedStringKey;
            m_isStatic = isStatic;
        }

        @Override
        public boolean isStaticContent()
        {
            return m_isStatic;
        }

        @Override
        public String getPlaceholderName()
        {
            return m_placeholderName;
        }

        @Override
        public String getLocalizedStringKey()
        {
            return m_localizedStringKey;
        }
    }

    public MetricSuccessNotificationTemplate(ILocalizedStrings localizedStrings, LanguageCode languageCode)
    {
        super(localizedStrings, languageCode);
    }

    @Override
    public List<IContentKey> getValues()
    {
        List<IContentKey> result = new ArrayList<>();
        result.addAll(super.getValues());
        // Base keys come first, then these three in declaration order.
        result.addAll(Arrays.asList(MetricSuccessContentKey.values()));
        return result;
    }

    @Override
    public String getTemplateResourceFile()
    {
        return METRIC_SUCCESS_EMAIL_TEMPLATE_NAME;
    }

    @Override
    public String getText()
    {
        String ls = System.getProperty("line.separator");
        StringBuilder textBuilder = new StringBuilder();
        // Unlike the failure body, this one includes the explanation line. Example: prompt "View"
        // and URL "u" give a last line of "View: u", with no separator after it.
        textBuilder
            .append(getContent(MetricSuccessContentKey.TITLE_UNESCAPED)).append(ls)
            .append(getContent(MetricSuccessContentKey.SITE_NAME_UNESCAPED)).append(ls)
            .append(getContent(NotificationTemplate.ContentKey.EXPLANATION)).append(ls)
            .append(getContent(NotificationTemplate.ContentKey.VIEW_DETAIL_PROMPT))
            .append(": ")
            .append(getContent(MetricSuccessContentKey.VIEW_METRIC_URL));

        return textBuilder.toString();
    }
}
