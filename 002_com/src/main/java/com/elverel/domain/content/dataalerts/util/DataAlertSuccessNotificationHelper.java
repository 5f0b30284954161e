/*
 * Builds the localized email that goes to a data alert's creator when the alert succeeds, in the
 * same shape as the failure helper. The constructor resolves the creator as the service-process
 * user, reads that user's language and creates a success template in it. buildTemplate fills the
 * placeholders from the alert and its site, and getSubject, getHtml and getText read the result.
 * buildTemplate must run before getHtml or getText. It sets no failure time and reads no time
 * zone.
 */
package com.elverel.domain.content.dataalerts.util;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate.ContentKey;
import com.elverel.core.util.UrlHelper;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.dataalerts.entity.DataAlert;
import com.elverel.domain.content.dataalerts.util.DataAlertSuccessNotificationTemplate.DataAlertSuccessContentKey;
import com.elverel.domain.notifications.ImageEmailAttachment;
import com.elverel.domain.notifications.utils.INotificationHelper;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

public class DataAlertSuccessNotificationHelper implements INotificationHelper
{
    private final DataAlertSuccessNotificationTemplate m_template;
    private final ILocalizedStrings m_localizedStrings;
    private final LanguageCode m_languageCode;
    private final IAppConfig m_app;
    private final IUserService m_userService;
    private final ISiteService m_siteService;
    private final IAuthorizationService m_authorizationService;
    /**
     * Source of the title, creator and site for every placeholder.
     */
    private final DataAlert m_dataAlert;
    /**
     * Edit link built by the caller and copied into the template unchanged.
     */
    private final String m_editAlertUrl;
    /**
     * The alert's creator and the mail's recipient, resolved once in the constructor.
     */
    private final IUser m_user;

    public DataAlertSuccessNotificationHelper(ILocalizedStrings localizedStrings, IAppConfig app,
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
        // The lookup runs as the authenticated service-process user, and user-visibility
        // exceptions are routed through CheckedExceptionHandler.
        m_user = (IUser) CheckedExceptionHandler.wrapUserVisibilityException(()->m_userService.getUserForId(authorizationService.getAuthenticatedServiceProcessUser(), m_dataAlert.getCreatorId()));
        // This needs m_user to be set first. The language chosen here fixes the language of the
        // template and of every message below.
        m_languageCode = new LanguageCode(m_userService.getLanguageForSystemUser(m_user.getSystemUser().getSystemUserId()));
        m_template = new DataAlertSuccessNotificationTemplate(localizedStrings, m_languageCode);
    }


    @Override
    public boolean buildTemplate()
    {
        // The site is fetched with the same service-process identity as the user.
        final ISite site = m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(), m_dataAlert.getSiteId());

        // basic information about the site and alert
        m_template.setContent(ContentKey.TITLE, m_localizedStrings.get("dataalerts.success.status", m_languageCode, m_dataAlert.getTitle()));
        m_template.setContent(DataAlertSuccessContentKey.ESCAPED_TITLE,
                              m_localizedStrings.get(DataAlertSuccessContentKey.ESCAPED_TITLE.getLocalizedStringKey(), m_languageCode,
                                                     StringEscapeUtils.escapeHtml(m_dataAlert.getTitle())));
        m_template.setContent(ContentKey.SITE_NAME,
                              m_localizedStrings.get(ContentKey.SITE_NAME.getLocalizedStringKey(), m_languageCode, site.getName()));
        // ESCAPED_SITE_NAME has an empty localized-string key, so SITE_NAME's key formats the
        // escaped site name.
        m_template.setContent(DataAlertSuccessContentKey.ESCAPED_SITE_NAME,
                              m_localizedStrings.get(ContentKey.SITE_NAME.getLocalizedStringKey(), m_languageCode,
                                                     StringEscapeUtils.escapeHtml(site.getName())));

        // The raw title is stored here; the success template has no escaped alert-name key.
        m_template.setContent(DataAlertSuccessContentKey.ALERT_NAME, m_dataAlert.getTitle());

        // explain to user why this email is sent to them
        m_template.setContent(ContentKey.FOOTER_LINE1, m_localizedStrings.get("dataalerts.failure.email.footer", m_languageCode, m_user.getEmail()));

        // The site link is built from the configured canonical URL and the site's namespace.
        m_template.setContent(ContentKey.SITE_URL, getSiteUrl(site));
        // This prompt and the footer above use the same localized keys as the failure mail.
        m_template.setContent(ContentKey.VIEW_DETAIL_PROMPT, m_localizedStrings.get("dataalerts.failure.view.details.alert", m_languageCode));
        // The URL is stored unescaped and is used in both bodies.
        m_template.setContent(DataAlertSuccessContentKey.EDIT_ALERT_URL, m_editAlertUrl);
        m_template.setContent(ContentKey.EXPLANATION, m_localizedStrings.get("dataalerts.success.explanation", m_languageCode, m_dataAlert.getTitle()));
        // The explanation key is the same as the one used for EXPLANATION, formatted here with the
        // escaped title.
        m_template.setContent(DataAlertSuccessContentKey.ESCAPED_EXPLANATION,
                              m_localizedStrings.get(DataAlertSuccessContentKey.ESCAPED_EXPLANATION.getLocalizedStringKey(), m_languageCode,
                                                     StringEscapeUtils.escapeHtml(m_dataAlert.getTitle())));

        // Returns true on every path that reaches this line.
        return true;
    }

    @Override
    public String getSubject()
    {
        // The subject is formatted with the raw alert title.
        return m_localizedStrings.get("dataalerts.success.email.subject", m_languageCode, m_dataAlert.getTitle());
    }

    @Override
    public String getHtml() throws IOException
    {
        // Delegates to the template; an IOException propagates to the caller.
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

    public List<ImageEmailAttachment> getImages()
    {
        // No attachments are added; each call returns a new empty list.
        return new ArrayList<>();
    }

    String getSiteUrl(ISite site)
    {
        return UrlHelper.getSiteUrl(getVizportalUrlPrefix(), site.getUrlNamespace());
    }

    private String getVizportalUrlPrefix()
    {
        // The config value is read on each call and is not cached.
        return m_app.getString("svcmonitor.notification.smtp.canonical_url");
    }
}
