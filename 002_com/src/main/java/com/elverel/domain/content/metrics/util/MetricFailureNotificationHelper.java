/*
 * Fills a failure-notification template for one metric and supplies the localized email subject.
 * The base constructor runs first and resolves the metric owner and their language. Only then is
 * the template created in that language. buildTemplate must run before the inherited getHtml and
 * getText, which delegate to the template. buildTemplate fetches the metric's site as the service
 * process user, resolves the owner's time zone, and writes each text piece under content keys that
 * MetricFailureNotificationTemplate later lays out.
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
 * A helper class to build the metric's failure notification template.
 */
public class MetricFailureNotificationHelper extends MetricNotificationHelper
{
    private final ILocalizedStrings   m_localizedStrings;
    private final IUserService        m_userService;
    private final ISiteService        m_siteService;
    private final IAuthorizationService m_authorizationService;
    private final Metric              m_metric;
    private final String              m_metricUrl;
    /**
     * View name and URL are empty strings when the factory could not resolve the metric's view,
     * and they are still written into the template in that form.
     */
    private final String              m_viewName;
    private final String              m_viewUrl;

    private static final String FAILURE_STATUS = "metricsservices.failure.status";
    private static final String FAILURE_TIME = "metricsservices.failure.time";
    private static final String FAILURE_EMAIL_FOOTER = "metricsservices.failure.email.footer";
    private static final String FAILURE_VIEW_DETAILS_METRIC = "metricsservices.failure.view.details.metric";
    protected static final String FAILURE_EXPLANATION = "metricsservices.failure.explanation";
    private static final String FAILURE_EMAIL_SUBJECT = "metricsservices.failure.email.subject";

    public MetricFailureNotificationHelper(
            ILocalizedStrings localizedStrings,
            IAppConfig appConfig,
            IUserService userService,
            ISiteService siteService,
            IAuthorizationService authorizationService,
            Metric metric,
            String metricUrl,
            String viewName,
            String viewUrl)
    {
        super(appConfig, authorizationService, userService, metric);

        m_localizedStrings = localizedStrings;
        m_userService = userService;
        m_siteService = siteService;
        m_authorizationService = authorizationService;
        m_metric    = metric;
        m_metricUrl = metricUrl;
        m_viewName = viewName;
        m_viewUrl = viewUrl;

        // m_languageCode is set by the super constructor, so the template can only be built after
        // that call; every localized string below uses this same owner language.
        m_template = new MetricFailureNotificationTemplate(localizedStrings, m_languageCode);
    }

    @Override
    public boolean buildTemplate()
    {
        // The recipient is the metric owner resolved in the base constructor; their system user id
        // keys both time-zone lookups below.
        SystemUserId sysUserId = m_user.getSystemUser().getSystemUserId();
        // The site lookup runs as the authenticated service process user, not as the owner; the
        // site's name and URL namespace feed SITE_NAME and SITE_URL.
        ISite site = m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(), m_metric.getSiteId());

        // get local time zone
        Optional<Integer> localTimeZoneOffset = m_userService.getLocalTimeZoneOffsetForSystemUser(sysUserId);
        Optional<String> localTimeZoneName = m_userService.getLocalTimeZoneNameForSystemUser(sysUserId);
        // Offset and zone name are fetched separately and either may be empty; the name is turned
        // into a TimeZone and both are handed to formatDate together.
        Optional<TimeZone> localTimeZone = getUserLocalTimeZone(localTimeZoneName);

        // Add the title & site name
        m_template.setContent(
                NotificationTemplate.ContentKey.TITLE,
                m_localizedStrings.get(FAILURE_STATUS, m_languageCode, escape(m_metric.getName())));
        // Each text field is stored twice: an HTML-escaped form for the HTML template and a raw
        // *_UNESCAPED form that getText uses for the plain-text body. Only the argument is
        // escaped, not the localized pattern around it. For example, a metric named "A<B" becomes
        // "A&lt;B" in TITLE and stays "A<B" in TITLE_UNESCAPED.
        m_template.setContent(
                MetricFailureNotificationTemplate.MetricFailureContentKey.TITLE_UNESCAPED,
                m_localizedStrings.get(FAILURE_STATUS, m_languageCode, m_metric.getName()));
        // The site line reuses the localized pattern keyed by the base ContentKey.SITE_NAME, in
        // escaped and raw forms like the title.
        m_template.setContent(
                NotificationTemplate.ContentKey.SITE_NAME,
                m_localizedStrings.get(
                        NotificationTemplate.ContentKey.SITE_NAME.getLocalizedStringKey(),
                        m_languageCode, escape(site.getName())));
        m_template.setContent(
                MetricFailureNotificationTemplate.MetricFailureContentKey.SITE_NAME_UNESCAPED,
                m_localizedStrings.get(
                        NotificationTemplate.ContentKey.SITE_NAME.getLocalizedStringKey(),
                        m_languageCode, site.getName()));

        // Add the metric and view info
        m_template.setContent(
                MetricFailureNotificationTemplate.MetricFailureContentKey.METRIC_NAME,
                escape(m_metric.getName()));
        m_template.setContent(
                MetricFailureNotificationTemplate.MetricFailureContentKey.METRIC_NAME_UNESCAPED,
                m_metric.getName());
        m_template.setContent(
                MetricFailureNotificationTemplate.MetricFailureContentKey.VIEW_NAME,
                escape(m_viewName));
        m_template.setContent(
                MetricFailureNotificationTemplate.MetricFailureContentKey.VIEW_NAME_UNESCAPED,
                m_viewName);
        // The view URL is stored once and not escaped; only the names get an escaped and an
        // unescaped copy.
        m_template.setContent(
                MetricFailureNotificationTemplate.MetricFailureContentKey.VIEW_URL,
                m_viewUrl);

        // Add the failure time
        m_template.setContent(
                NotificationTemplate.ContentKey.FAILED_AT_PROMPT,
                m_localizedStrings.get(FAILURE_TIME, m_languageCode));

        // The shown failure time is the metric's last scheduled run time, formatted by the shared
        // NotificationTemplate helper with the owner's offset and zone.
        m_template.setContent(
                NotificationTemplate.ContentKey.FAILED_AT_TIME,
                NotificationTemplate.formatDate(
                        m_metric.getLastScheduledAt(), localTimeZoneOffset, localTimeZone));

        // add the email footer
        m_template.setContent(
                NotificationTemplate.ContentKey.FOOTER_LINE1,
                m_localizedStrings.get(FAILURE_EMAIL_FOOTER, m_languageCode, m_user.getEmail()));

        // Add the link to the site
        m_template.setContent(
                NotificationTemplate.ContentKey.SITE_URL,
                getSiteUrl(site));

        // Add the url to view the metric details page
        m_template.setContent(
                NotificationTemplate.ContentKey.VIEW_DETAIL_PROMPT,
                m_localizedStrings.get(FAILURE_VIEW_DETAILS_METRIC, m_languageCode));
        m_template.setContent(
                MetricFailureNotificationTemplate.MetricFailureContentKey.VIEW_METRIC_URL,
                m_metricUrl);

        // Add the explanation
        m_template.setContent(
                NotificationTemplate.ContentKey.EXPLANATION,
                m_localizedStrings.get(FAILURE_EXPLANATION, m_languageCode));

        // Returns true on every path through this method; nothing here yields false.
        return true;
    }

    @Override
    public String getSubject()
    {
        // Unlike TITLE, the subject passes the raw metric name with no HTML escaping.
        return m_localizedStrings.get(
                FAILURE_EMAIL_SUBJECT,
                m_languageCode,
                m_metric.getName());
    }
}
