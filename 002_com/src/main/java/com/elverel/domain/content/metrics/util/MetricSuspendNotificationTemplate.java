/*
 * Describes the suspend-notification email: the HTML template resource, the extra placeholder keys
 * its body uses, and a plain-text rendering of the same content. getValues lists the base
 * NotificationTemplate keys first and then each MetricSuspendContentKey.
 * MetricSuspendNotificationHelper.buildTemplate fills the dynamic entries, and getText reads them
 * back, using only the unescaped variants.
 */
package com.elverel.domain.content.metrics.util;

import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate;
import com.elverel.domain.notifications.IContentKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MetricSuspendNotificationTemplate extends NotificationTemplate {
    /**
     * Classpath resource of the HTML email template.
     */
    static final String METRIC_SUSPEND_EMAIL_TEMPLATE_NAME = "emailTemplates/metricSuspendNotificationTemplate.html";

    /**
     * The keys of the customizable content to be replaced in the template.
     */
    public enum MetricSuspendContentKey implements IContentKey {
        /**
         * Each entry flagged static carries a localized string key, and each dynamic entry has an
         * empty key; this split holds for every entry here. The helper never sets the static
         * prompts, yet getText reads METRIC_NAME_PROMPT and VIEW_NAME_PROMPT.
         */
        METRIC_NAME_PROMPT("metricNamePrompt", "metricsservices.failure.affected.metric", true),
        METRIC_NAME("metricName", "", false),  // metric name escaped for html
        VIEW_NAME_PROMPT("viewNamePrompt", "metricsservices.failure.suspend.view.name.prefix", true),
        VIEW_NAME("viewName", "", false),  // View name escaped for html
        VIEW_URL("viewURL", "", false),
        /**
         * The cause, changed-view, expired-credentials, permissions and troubleshooting entries
         * are static, and getText includes none of them.
         */
        METRIC_FAILURE_CAUSE("metricFailureCause", "metricsservices.failure.cause", true),
        CHANGED_VIEW("changedView", "metricsservices.failure.changed.view", true),
        EXPIRED_CREDENTIALS("expiredCredentials", "metricsservices.failure.expired.credentials", true),
        PERMISSIONS_ERROR("permissionsError", "metricsservices.failure.permissions.error", true),
        TROUBLESHOOTING("troubleshooting", "metricsservices.failure.troubleshooting", true),
        VIEW_METRIC_URL("viewMetricUrl", "", false),

        // include unescaped versions for the plain-text copy of the notification
        TITLE_UNESCAPED("titleUnescaped", "", false),  // The title of the metrics suspended message.
        /**
         * These hold the same values as TITLE, SITE_NAME, METRIC_NAME and VIEW_NAME, but without
         * escape(); getText reads only these variants.
         */
        SITE_NAME_UNESCAPED("siteNameUnescaped", "", false),  // the content site
        METRIC_NAME_UNESCAPED("metricNameUnescaped", "", false),  // metric name
        VIEW_NAME_UNESCAPED("viewNameUnescaped", "", false),  // View name
        ;

        /**
         * The placeholder name, localized key and static flag of each entry are set only by the
         * enum constructor and returned by the IContentKey getters.
         */
        String m_placeholderName;
        String m_localizedStringKey;
        boolean m_isStatic;

        MetricSuspendContentKey(String placeholderName, String localizedStringKey, boolean isStatic) {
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

    public MetricSuspendNotificationTemplate(ILocalizedStrings localizedStrings, LanguageCode languageCode) {
        super(localizedStrings, languageCode);
    }

    /**
     * Builds a new list on each call, with the base keys first and then the
     * MetricSuspendContentKey entries in declaration order, so a caller can modify it without
     * touching either source.
     */
    @Override
    public List<IContentKey> getValues() {
        List<IContentKey> result = new ArrayList<>();
        result.addAll(super.getValues());
        result.addAll(Arrays.asList(MetricSuspendContentKey.values()));
        return result;
    }

    /**
     * Returns the classpath path of the HTML body, the same constant that code in this package can
     * read directly.
     */
    public String getTemplateResourceFile(){
        return METRIC_SUSPEND_EMAIL_TEMPLATE_NAME;
    }

    @Override
    public String getText() {
        // Line breaks follow the JVM's line.separator property, which is \n on typical Unix
        // systems and \r\n on Windows.
        String ls = System.getProperty("line.separator");

        // Produces six lines: the title, the site line, and then four prompt-and-value pairs
        // joined by ": ". The last line has no trailing separator. For example, a metric named
        // Sales gives a third line made of the metric prompt followed by ": Sales".
        StringBuilder textBuilder = new StringBuilder()
                .append(getContent(MetricSuspendContentKey.TITLE_UNESCAPED)).append(ls)
                .append(getContent(MetricSuspendContentKey.SITE_NAME_UNESCAPED)).append(ls)
                .append(getContent(MetricSuspendContentKey.METRIC_NAME_PROMPT)).append(": ")
                .append(getContent(MetricSuspendContentKey.METRIC_NAME_UNESCAPED)).append(ls)
                .append(getContent(MetricSuspendContentKey.VIEW_NAME_PROMPT)).append(": ")
                .append(getContent(MetricSuspendContentKey.VIEW_NAME_UNESCAPED)).append(ls)
                .append(getContent(ContentKey.FAILED_AT_PROMPT)).append(": ")
                .append(getContent(ContentKey.FAILED_AT_TIME)).append(ls)
                .append(getContent(ContentKey.VIEW_DETAIL_PROMPT)).append(": ")
                .append(getContent(MetricSuspendContentKey.VIEW_METRIC_URL));

        return textBuilder.toString();
    }

}
