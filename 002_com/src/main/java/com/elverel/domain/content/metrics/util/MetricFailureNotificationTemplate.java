/*
 * Declares the failure email's extra content keys, its HTML resource and its plain-text layout.
 * The enum adds keys on top of those inherited from NotificationTemplate, and getValues returns
 * the inherited keys followed by these. getText builds the plain-text body from the unescaped
 * entries and prompts stored by MetricFailureNotificationHelper, one item per line.
 */
package com.elverel.domain.content.metrics.util;

import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate;
import com.elverel.domain.notifications.IContentKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MetricFailureNotificationTemplate extends NotificationTemplate
{
    static final String METRIC_FAILURE_EMAIL_TEMPLATE_NAME =
            "emailTemplates/metricFailureNotificationTemplate.html";

    /**
     * Each key pairs a placeholder name with a localized-string key and a static flag; every key
     * with a non-empty string key is static, every key with an empty one is not.
     * MetricFailureNotificationHelper sets only the non-static keys itself.
     */
    public static enum MetricFailureContentKey implements IContentKey
    {
        METRIC_NAME_PROMPT(
                "metricNamePrompt",
                "metricsservices.failure.affected.metric",
                true),
        METRIC_NAME(
                "metricName",
                "",
                false),
        VIEW_NAME_PROMPT(
                "viewNamePrompt",
                "metricsservices.failure.view.name.prefix",
                true),
        VIEW_NAME(
                "viewName",
                "",
                false),
        VIEW_URL(
                "viewURL",
                "",
                false),
        /**
         * getText reads none of the five keys from METRIC_FAILURE_CAUSE to TROUBLESHOOTING; among
         * the static keys, only METRIC_NAME_PROMPT and VIEW_NAME_PROMPT reach the plain-text body.
         */
        METRIC_FAILURE_CAUSE(
                "metricFailureCause",
                "metricsservices.failure.cause",
                true),
        CHANGED_VIEW(
                "changedView",
                "metricsservices.failure.changed.view",
                true),
        EXPIRED_CREDENTIALS(
                "expiredCredentials",
                "metricsservices.failure.expired.credentials",
                true),
        PERMISSIONS_ERROR(
                "permissionsError",
                "metricsservices.failure.permissions.error",
                true),
        TROUBLESHOOTING(
                "troubleshooting",
                "metricsservices.failure.troubleshooting",
                true),
        VIEW_METRIC_URL(
                "viewMetricUrl",
                "",
                false),
        /**
         * The *_UNESCAPED keys hold the raw text that getText reads; their HTML counterparts, here
         * or in the base ContentKey, hold the escaped copies.
         */
        TITLE_UNESCAPED(
                "titleUnescaped",
                "",
                false),
        SITE_NAME_UNESCAPED(
                "siteNameUnescaped",
                "",
                false),
        METRIC_NAME_UNESCAPED(
                "metricNameUnescaped",
                "",
                false),
        VIEW_NAME_UNESCAPED(
                "viewNameUnescaped",
                "",
                false);

        String m_placeholderName;
        String m_localizedStringKey;
        boolean m_isStatic;

        private MetricFailureContentKey(String placeholderName, String localizedStringKey, boolean isStatic)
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

    public MetricFailureNotificationTemplate(ILocalizedStrings localizedStrings, LanguageCode languageCode)
    {
        super(localizedStrings, languageCode);
    }

    @Override
    public List<IContentKey> getValues()
    {
        List<IContentKey> result = new ArrayList<>();
        result.addAll(super.getValues());
        // Base keys come first, then these in declaration order; nothing here checks for a
        // placeholder name appearing in both lists.
        result.addAll(Arrays.asList(MetricFailureContentKey.values()));
        return result;
    }

    @Override
    public String getTemplateResourceFile()
    {
        return METRIC_FAILURE_EMAIL_TEMPLATE_NAME;
    }

    @Override
    public String getText()
    {
        // Uses the platform line separator, so lines end with "\r\n" on Windows and "\n"
        // elsewhere; no separator follows the final URL.
        String ls = System.getProperty("line.separator");
        StringBuilder textBuilder = new StringBuilder();
        // Each prompt line joins prompt and value with ": ", e.g. prompt "View" and view name
        // "Sales" give "View: Sales", and an empty view name from the factory gives "View: ".
        textBuilder
            .append(getContent(MetricFailureContentKey.TITLE_UNESCAPED)).append(ls)
            .append(getContent(MetricFailureContentKey.SITE_NAME_UNESCAPED)).append(ls)

            .append(getContent(MetricFailureContentKey.METRIC_NAME_PROMPT))
            .append(": ")
            .append(getContent(MetricFailureContentKey.METRIC_NAME_UNESCAPED)).append(ls)

            .append(getContent(MetricFailureContentKey.VIEW_NAME_PROMPT))
            .append(": ")
            .append(getContent(MetricFailureContentKey.VIEW_NAME_UNESCAPED)).append(ls)

            .append(getContent(NotificationTemplate.ContentKey.FAILED_AT_PROMPT))
            .append(": ")
            .append(getContent(NotificationTemplate.ContentKey.FAILED_AT_TIME)).append(ls)

            .append(getContent(NotificationTemplate.ContentKey.VIEW_DETAIL_PROMPT))
            .append(": ")
            .append(getContent(MetricFailureContentKey.VIEW_METRIC_URL));

        return textBuilder.toString();
    }
}
