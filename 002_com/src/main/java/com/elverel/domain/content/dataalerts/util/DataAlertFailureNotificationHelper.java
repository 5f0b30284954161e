/*
 * Builds the localized email that goes to a data alert's creator when the alert fails, and
 * implements the notification-helper contract. The constructor looks up the creator as the
 * service-process user, reads that user's language and creates a failure template in it.
 * buildTemplate then fills the template's placeholders from the alert, its site and the creator's
 * time zone, and getSubject, getHtml and getText read the result. buildTemplate must run before
 * getHtml or getText, because it is the only step here that sets content. Most display strings are
 * set twice: plain for the text body and HTML-escaped for the HTML body.
 */
package com.elverel.domain.content.dataalerts.util;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate;
import com.elverel.core.util.NotificationTemplate.ContentKey;
import com.elverel.core.util.UrlHelper;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.dataalerts.entity.DataAlert;
import com.elverel.domain.content.dataalerts.util.DataAlertFailureNotificationTemplate.DataAlertFailureContentKey;
import com.elverel.domain.notifications.ImageEmailAttachment;
import com.elverel.domain.notifications.utils.INotificationHelper;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.TimeZone;

import org.apache.commons.lang.StringEscapeUtils;

public class DataAlertFailureNotificationHelper implements INotificationHelper
{
    private final DataAlertFailureNotificationTemplate m_template;
    private final ILocalizedStrings m_localizedStrings;
    private final LanguageCode m_languageCode;
    private final IAppConfig m_app;
    private final IUserService m_userService;
    private final ISiteService m_siteService;
    private final IAuthorizationService m_authorizationService;
    /**
     * The alert whose title, creator, site and last-checked time feed every placeholder.
     */
    private final DataAlert m_dataAlert;
    /**
     * Link for editing the alert, supplied by the caller and copied into the template exactly as
     * given.
     */
    private final String m_editAlertUrl;
    /**
     * The alert's creator, who receives the mail; it is resolved once, in the constructor.
     */
    private final IUser m_user;

    public DataAlertFailureNotificationHelper(ILocalizedStrings localizedStrings, IAppConfig app,
                                              IUserService userService, ISiteService siteService,
                                              IAuthorizationService authorizationService,
                                              DataAlert dataAlert, final String editAlertUrl)
    {
        m_localizedStrings = localizedStrings;
        m_app = app;
        m_userService = userService;
        m_siteService = siteService;
        m_authorizationService = authorizationService;
        m_dataAlert = dataAlert;
        m_editAlertUrl = editAlertUrl;
        // The lookup runs as the authenticated service-process user rather than as any signed-in
        // user, and user-visibility exceptions are routed through CheckedExceptionHandler.
        m_user = (IUser) CheckedExceptionHandler.wrapUserVisibilityException(()->m_userService.getUserForId(authorizationService.getAuthenticatedServiceProcessUser(), m_dataAlert.getCreatorId()));
        // This must follow the user lookup, because the language comes from the creator's system
        // user. The template below is created in that language, so every localized string in the
        // mail uses it.
        m_languageCode = new LanguageCode(m_userService.getLanguageForSystemUser(m_user.getSystemUser().getSystemUserId()));
        m_template = new DataAlertFailureNotificationTemplate(localizedStrings, m_languageCode);
    }


    @Override
    public boolean buildTemplate()
    {
        // The offset and the zone name are both optional. The name is converted to a TimeZone, and
        // both values are handed to formatDate.
        final SystemUserId sysUserId = m_user.getSystemUser().getSystemUserId();
        // The site is fetched with the same service-process identity as the user.
        final ISite site = m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(), m_dataAlert.getSiteId());
        final Optional<Integer> localTimeZoneOffset = m_userService.getLocalTimeZoneOffsetForSystemUser(sysUserId);
        final Optional<String> localTimeZoneName = m_userService.getLocalTimeZoneNameForSystemUser(sysUserId);
        final Optional<TimeZone> localTimeZone = getUserLocalTimeZone(localTimeZoneName);

        // basic information about the site and alert
        m_template.setContent(ContentKey.TITLE, m_localizedStrings.get("dataalerts.failure.status", m_languageCode, m_dataAlert.getTitle()));
        // This reuses the localized message of TITLE, but with the HTML-escaped title. For
        // example, a title "Sales & Margin" stays as it is in TITLE and becomes "Sales &amp;
        // Margin" in ESCAPED_TITLE.
        m_template.setContent(DataAlertFailureContentKey.ESCAPED_TITLE,
                              m_localizedStrings.get(DataAlertFailureContentKey.ESCAPED_TITLE.getLocalizedStringKey(), m_languageCode,
                                                     StringEscapeUtils.escapeHtml(m_dataAlert.getTitle())));
        m_template.setContent(ContentKey.SITE_NAME,
                              m_localizedStrings.get(ContentKey.SITE_NAME.getLocalizedStringKey(), m_languageCode, site.getName()));
        // ESCAPED_SITE_NAME has an empty localized-string key, so the escaped site name is
        // formatted with SITE_NAME's key instead.
        m_template.setContent(DataAlertFailureContentKey.ESCAPED_SITE_NAME,
                              m_localizedStrings.get(ContentKey.SITE_NAME.getLocalizedStringKey(), m_languageCode,
                                                     StringEscapeUtils.escapeHtml(site.getName())));

        // The alert name is stored raw and does not pass through a localized message, since its
        // key has no localized-string key.
        m_template.setContent(DataAlertFailureContentKey.ALERT_NAME, m_dataAlert.getTitle());
        m_template.setContent(DataAlertFailureContentKey.ESCAPED_ALERT_NAME, StringEscapeUtils.escapeHtml(m_dataAlert.getTitle()));

        // time the alert was last checked (failed)
        m_template.setContent(ContentKey.FAILED_AT_PROMPT, m_localizedStrings.get("dataalerts.failure.time", m_languageCode));
        // The failure time shown is the alert's last-checked time, rendered with the creator's
        // offset and zone.
        m_template.setContent(ContentKey.FAILED_AT_TIME, NotificationTemplate.formatDate(m_dataAlert.getLastChecked(), localTimeZoneOffset, localTimeZone));

        // explain to user why this email is sent to them
        m_template.setContent(ContentKey.FOOTER_LINE1, m_localizedStrings.get("dataalerts.failure.email.footer", m_languageCode, m_user.getEmail()));

        // links to the site and to editing the alert
        m_template.setContent(ContentKey.SITE_URL, getSiteUrl(site));
        m_template.setContent(ContentKey.VIEW_DETAIL_PROMPT, m_localizedStrings.get("dataalerts.failure.view.details.alert", m_languageCode));
        // The same unescaped URL serves both the text body and the HTML body.
        m_template.setContent(DataAlertFailureContentKey.EDIT_ALERT_URL, m_editAlertUrl);
        m_template.setContent(ContentKey.EXPLANATION, m_localizedStrings.get("dataalerts.failure.explanation", m_languageCode, m_dataAlert.getTitle()));
        // This uses the same explanation message as EXPLANATION, formatted with the escaped title
        // for the HTML body.
        m_template.setContent(DataAlertFailureContentKey.ESCAPED_EXPLANATION,
                              m_localizedStrings.get(DataAlertFailureContentKey.ESCAPED_EXPLANATION.getLocalizedStringKey(), m_languageCode,
                                                     StringEscapeUtils.escapeHtml(m_dataAlert.getTitle())));

        // Returns true on every path that reaches this line.
        return true;
    }

    @Override
    public String getSubject()
    {
        // The subject is formatted with the raw title, not the escaped one.
        return m_localizedStrings.get("dataalerts.failure.email.subject", m_languageCode, m_dataAlert.getTitle());
    }

    @Override
    public String getHtml() throws IOException
    {
        // Delegates to the template; an IOException passes straight through to the caller.
        return m_template.getHtml();
    }

    @Override
    public String getText()
    {
        return m_template.getText();
    }

    public void cleanUp()
    {
        // nothing to do
    }

    /**
     * This mail has no inline images, so each call returns a new empty list.
     */
    public List<ImageEmailAttachment> getImages()
    {
        return new ArrayList<>();
    }

    /**
     * Joins the configured canonical URL prefix with the site's URL namespace through UrlHelper.
     */
    String getSiteUrl(ISite site)
    {
        return UrlHelper.getSiteUrl(getVizportalUrlPrefix(), site.getUrlNamespace());
    }

    /**
     * Package-private wrapper around NotificationTemplate's static zone lookup; the optional name
     * is passed on unchanged, including when it is empty.
     */
    Optional<TimeZone> getUserLocalTimeZone(Optional<String> localTimeZoneName) {
        return NotificationTemplate.getUserLocalTimeZone(localTimeZoneName);
    }

    private String getVizportalUrlPrefix()
    {
        // Read from app config on every call; the value is not cached.
        return m_app.getString("svcmonitor.notification.smtp.canonical_url");
    }
}
