/*
 * Fills a MetricSuspendNotificationTemplate with the text of the email sent when a metric is
 * suspended, and supplies the email's localized subject. The constructor stores the metric, its
 * links and the view name, then creates the template in the superclass's language. buildTemplate
 * then looks up the metric's site and the user's time zone and writes each dynamic value, most of
 * them twice: once escaped for the HTML body and once raw for the plain-text copy that the
 * template's getText assembles. buildTemplate has to run before the template's content is read.
 * The user, the language code, the template field and escape() all come from
 * MetricNotificationHelper.
 */
package com.elverel.domain.content.metrics.util;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.util.NotificationTemplate;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.metrics.entity.Metric;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;

import java.util.Optional;
import java.util.TimeZone;

/**
 * A helper class to hold together all the necessary info for creating
 * the notification template and the subject for the suspend notification email.
 */
public class MetricSuspendNotificationHelper extends MetricNotificationHelper {
    private final ILocalizedStrings m_localizedStrings;
    private final IUserService m_userService;
    private final ISiteService m_siteService;
    private final IAuthorizationService m_authorizationService;
    private final Metric m_metric;
    private final String m_metricUrl;
    private final String m_viewName;
    private final String m_viewUrl;

    private static final String SUSPEND_SUBJECT_KEY = "metricsservices.failure.suspend.email.subject";
    private static final String FAILURE_SUSPEND_EMAIL_STATUS = "metricsservices.failure.suspend.email.status";
    private static final String FAILURE_SUSPEND_TIME = "metricsservices.failure.suspend.time";
    private static final String FAILURE_SUSPEND_EMAIL_FOOTER = "metricsservices.failure.suspend.email.footer";
    private static final String FAILURE_SUSPEND_VIEW_METRIC = "metricsservices.failure.suspend.view.metric";
    private static final String SUSPEND_EXPLANATION_KEY = "metricsservices.failure.suspend.email.explanation";

    public MetricSuspendNotificationHelper(ILocalizedStrings localizedStrings, IAppConfig appConfig,
                                           IUserService userService, ISiteService siteService,
                                           IAuthorizationService authorizationService, Metric metric,
                                           String metricUrl, String viewName, String viewUrl) {
        // The template created at the end of this constructor reads the inherited m_languageCode,
        // so it takes whatever value the superclass constructor left there.
        super(appConfig, authorizationService, userService, metric);
        m_localizedStrings = localizedStrings;
        m_userService = userService;
        m_siteService = siteService;
        m_authorizationService = authorizationService;
        m_metric = metric;
        m_metricUrl = metricUrl;
        m_viewName = viewName;
        m_viewUrl = viewUrl;
        // The template is bound to one language code, and buildTemplate and getSubject look up
        // their strings with the same code, so the body and the subject always share a language.
        m_template = new MetricSuspendNotificationTemplate(localizedStrings, m_languageCode);
    }

    /**
     * Reads the superclass's m_user and writes into m_template; the lookups it makes are the site
     * and the two time-zone queries for that user.
     */
    @Override
    public boolean buildTemplate() {
        // The time-zone lookups below take the system-user id rather than the user object.
        SystemUserId sysUserId = m_user.getSystemUser().getSystemUserId();

        // The site is loaded through the authenticated service-process user, using the metric's
        // own site id; its name feeds the site line and the site itself feeds SITE_URL.
        ISite site = m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(), m_metric.getSiteId());

        // The offset and the zone name are fetched separately and either may be empty. Both,
        // together with the TimeZone that the inherited getUserLocalTimeZone derives from the
        // name, are passed to formatDate to render the failure time.
        Optional<Integer> localTimeZoneOffset = m_userService.getLocalTimeZoneOffsetForSystemUser(sysUserId);
        Optional<String> localTimeZoneName = m_userService.getLocalTimeZoneNameForSystemUser(sysUserId);
        Optional<TimeZone> localTimeZone = getUserLocalTimeZone(localTimeZoneName);

        // Set content
        m_template.setContent(NotificationTemplate.ContentKey.TITLE, m_localizedStrings.get(FAILURE_SUSPEND_EMAIL_STATUS, m_languageCode, new Object[]{escape(m_metric.getName())}));
        // TITLE receives the localized status sentence with the metric name passed through
        // escape(), and TITLE_UNESCAPED receives the same sentence with the raw name. For example,
        // a name such as A&B goes through escape() only for TITLE and stays A&B in the text copy.
        m_template.setContent(MetricSuspendNotificationTemplate.MetricSuspendContentKey.TITLE_UNESCAPED, m_localizedStrings.get(FAILURE_SUSPEND_EMAIL_STATUS, m_languageCode, new Object[]{m_metric.getName()}));

        // The site line uses the base key's own localized string key as its format, with the site
        // name as the only argument, stored once escaped and once raw.
        m_template.setContent(NotificationTemplate.ContentKey.SITE_NAME, m_localizedStrings.get(NotificationTemplate.ContentKey.SITE_NAME.getLocalizedStringKey(), m_languageCode, new Object[]{escape(site.getName())}));
        m_template.setContent(MetricSuspendNotificationTemplate.MetricSuspendContentKey.SITE_NAME_UNESCAPED, m_localizedStrings.get(NotificationTemplate.ContentKey.SITE_NAME.getLocalizedStringKey(), m_languageCode, new Object[]{site.getName()}));

        // The metric and view names are stored bare, with no localized wrapper; in getText the
        // prompts placed before them come from static keys of the template.
        m_template.setContent(MetricSuspendNotificationTemplate.MetricSuspendContentKey.METRIC_NAME, escape(m_metric.getName()));
        m_template.setContent(MetricSuspendNotificationTemplate.MetricSuspendContentKey.METRIC_NAME_UNESCAPED, m_metric.getName());
        m_template.setContent(MetricSuspendNotificationTemplate.MetricSuspendContentKey.VIEW_NAME, escape(m_viewName));
        m_template.setContent(MetricSuspendNotificationTemplate.MetricSuspendContentKey.VIEW_NAME_UNESCAPED, m_viewName);
        // The view URL and the metric URL are stored exactly as they were passed to the
        // constructor, without escape().
        m_template.setContent(MetricSuspendNotificationTemplate.MetricSuspendContentKey.VIEW_URL, m_viewUrl);

        m_template.setContent(NotificationTemplate.ContentKey.FAILED_AT_PROMPT, m_localizedStrings.get(FAILURE_SUSPEND_TIME, m_languageCode));
        // The metric's last scheduled time is what the email shows as the failure time.
        m_template.setContent(NotificationTemplate.ContentKey.FAILED_AT_TIME, NotificationTemplate.formatDate(m_metric.getLastScheduledAt(), localTimeZoneOffset, localTimeZone));

        // The footer takes the email address of the superclass's user as its single argument.
        m_template.setContent(NotificationTemplate.ContentKey.FOOTER_LINE1, m_localizedStrings.get(FAILURE_SUSPEND_EMAIL_FOOTER, m_languageCode, new Object[]{m_user.getEmail()}));

        m_template.setContent(NotificationTemplate.ContentKey.SITE_URL, this.getSiteUrl(site));

        m_template.setContent(NotificationTemplate.ContentKey.VIEW_DETAIL_PROMPT, m_localizedStrings.get(FAILURE_SUSPEND_VIEW_METRIC, m_languageCode));

        m_template.setContent(MetricSuspendNotificationTemplate.MetricSuspendContentKey.VIEW_METRIC_URL, m_metricUrl);

        m_template.setContent(NotificationTemplate.ContentKey.EXPLANATION, m_localizedStrings.get(SUSPEND_EXPLANATION_KEY, m_languageCode));

        // No branch returns false; when a lookup fails, the method ends with an exception instead.
        return true;
    }

    @Override
    public String getSubject() {
        // The subject uses the raw, unescaped metric name and the same language code as the body.
        return m_localizedStrings.get(SUSPEND_SUBJECT_KEY, m_languageCode, new Object[]{m_metric.getName()});
    }
}
