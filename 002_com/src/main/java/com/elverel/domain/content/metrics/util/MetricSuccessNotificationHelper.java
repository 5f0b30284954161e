/*
 * Fills the success-notification template for one metric and supplies its localized subject. As in
 * the failure helper, the base constructor resolves the owner and language before the template is
 * created. buildTemplate must run before the inherited getHtml or getText, which delegate to the
 * template. It writes fewer entries than the failure helper: the site link, the title and site
 * name in escaped and raw forms, the explanation, the metric link with its prompt and the footer,
 * but no view or time data.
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

/**
 * A helper class to build the metric's success notification template.
 */
public class MetricSuccessNotificationHelper extends MetricNotificationHelper
{
    private final ILocalizedStrings   m_localizedStrings;
    private final ISiteService        m_siteService;
    private final IAuthorizationService m_authorizationService;
    private final Metric              m_metric;
    private final String              m_metricUrl;

    private static final String SUCCESS_STATUS = "metricsservices.success.status";
    private static final String SUCCESS_EXPLANATION = "metricsservices.success.explanation";
    /**
     * The success email reuses the failure keys for the detail prompt and the footer, so changing
     * those strings changes both emails.
     */
    private static final String FAILURE_VIEW_DETAILS_METRIC = "metricsservices.failure.view.details.metric";
    private static final String FAILURE_EMAIL_FOOTER = "metricsservices.failure.email.footer";
    private static final String SUCCESS_EMAIL_SUBJECT = "metricsservices.success.email.subject";

    public MetricSuccessNotificationHelper(
            ILocalizedStrings localizedStrings,
            IAppConfig appConfig,
            IUserService userService,
            ISiteService siteService,
            IAuthorizationService authorizationService,
            Metric metric,
            String metricUrl)
    {
        super(appConfig, authorizationService, userService, metric);

        m_localizedStrings = localizedStrings;
        m_siteService = siteService;
        m_authorizationService = authorizationService;
        m_metric = metric;
        m_metricUrl = metricUrl;

        // Created after super so that m_languageCode already holds the owner's language.
        m_template = new MetricSuccessNotificationTemplate(m_localizedStrings, m_languageCode);
    }

    @Override
    public boolean buildTemplate()
    {
        // The site lookup runs as the service process user; its URL namespace and name feed
        // SITE_URL and the two site-name entries.
        ISite site = m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(), m_metric.getSiteId());

        // Add the link to the site
        m_template.setContent(
                NotificationTemplate.ContentKey.SITE_URL,
                getSiteUrl(site));

        // Add the title & site name
        m_template.setContent(
                NotificationTemplate.ContentKey.TITLE,
                m_localizedStrings.get(SUCCESS_STATUS, m_languageCode, escape(m_metric.getName())));
        // The raw title goes under the success template's own TITLE_UNESCAPED key, which getText
        // reads; TITLE holds the copy with the metric name HTML-escaped, e.g. "A&B" becomes
        // "A&amp;B".
        m_template.setContent(
                MetricSuccessNotificationTemplate.MetricSuccessContentKey.TITLE_UNESCAPED,
                m_localizedStrings.get(SUCCESS_STATUS,m_languageCode, m_metric.getName()));
        m_template.setContent(
                NotificationTemplate.ContentKey.SITE_NAME,
                m_localizedStrings.get(NotificationTemplate.ContentKey.SITE_NAME.getLocalizedStringKey(),
                        m_languageCode, escape(site.getName())));
        m_template.setContent(
                MetricSuccessNotificationTemplate.MetricSuccessContentKey.SITE_NAME_UNESCAPED,
                m_localizedStrings.get(NotificationTemplate.ContentKey.SITE_NAME.getLocalizedStringKey(),
                        m_languageCode, site.getName()));


        // Add the explanation
        m_template.setContent(
                NotificationTemplate.ContentKey.EXPLANATION,
                m_localizedStrings.get(SUCCESS_EXPLANATION, m_languageCode));

        // Add the url to view the metric
        m_template.setContent(
                MetricSuccessNotificationTemplate.MetricSuccessContentKey.VIEW_METRIC_URL,
                m_metricUrl);
        m_template.setContent(
                NotificationTemplate.ContentKey.VIEW_DETAIL_PROMPT,
                m_localizedStrings.get(FAILURE_VIEW_DETAILS_METRIC, m_languageCode));

        // add the email footer
        m_template.setContent(
                NotificationTemplate.ContentKey.FOOTER_LINE1,
                m_localizedStrings.get(
                        FAILURE_EMAIL_FOOTER, m_languageCode, m_user.getEmail()));

        // Returns true on every path through this method.
        return true;
    }

    @Override
    public String getSubject()
    {
        // The subject uses the unescaped metric name.
        return m_localizedStrings.get(
                SUCCESS_EMAIL_SUBJECT,
                m_languageCode,
                m_metric.getName());
    }
}
