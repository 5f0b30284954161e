package com.elverel.domain.content.metrics.util;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate;
import com.elverel.core.util.UrlHelper;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.metrics.entity.Metric;
import com.elverel.domain.notifications.ImageEmailAttachment;
import com.elverel.domain.notifications.utils.INotificationHelper;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.TimeZone;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Abstract class to build the metric's notification templates.
 */
public abstract class MetricNotificationHelper implements INotificationHelper
{
    /**
     * The metric owner. Its email fills the footer, and its language sets the content language.
     */
    protected final IUser          m_user;
    protected final LanguageCode   m_languageCode;

    /**
     * Not final: each subclass constructor assigns it after super() returns. getHtml and getText
     * dereference it, so it must be set before either is called.
     */
    protected NotificationTemplate m_template;
    private final IAppConfig m_appConfig;

    private static final String NOTIFICATION_SMTP_CANONICAL_URL = "svcmonitor.notification.smtp.canonical_url";

    /**
     * Constructor
     * @param appConfig  AppConfig
     * @param authorizationService
     * @param userService
     * @param metric The metric to create template for
     */
    public MetricNotificationHelper(IAppConfig appConfig,
            IAuthorizationService authorizationService,
            IUserService userService,
            Metric metric)
    {
        m_appConfig = appConfig;

        // The owner is read as the service process user, not as the caller who triggered the
        // notification.
        m_user = CheckedExceptionHandler.wrapUserVisibilityException(
                () -> userService.getUserForId(authorizationService.getAuthenticatedServiceProcessUser(), metric.getOwnerId()));
        // Resolved here so that subclass constructors can already build their template with it.
        m_languageCode = new LanguageCode(userService.getLanguageForSystemUser(m_user.getSystemUser().getSystemUserId()));
    }

    @Override
    public String getHtml() throws IOException
    {
        return m_template.getHtml();
    }

    @Override
    public String getText()
    {
        return m_template.getText();
    }

    @Override
    public void cleanUp()
    {
        //No images, nothing to clean up
    }

    @Override
    public List<ImageEmailAttachment> getImages()
    {
        // Returns a new empty list on every call, consistent with cleanUp having nothing to
        // release.
        return new ArrayList<>();
    }

    /**
     * Returns the URL to the given site
     * @param site the site whose URL we want
     * @return the URL to the given site
     */
    protected String getSiteUrl(ISite site)
    {
        return UrlHelper.getSiteUrl(getVizportalUrlPrefix(), site.getUrlNamespace());
    }

    /**
     * Returns the url prefix for vizportal
     * @return the url prefix for vizportal
     */
    protected String getVizportalUrlPrefix()
    {
        // Site links are built from this configured canonical URL, not from any request host.
        return m_appConfig.getString(NOTIFICATION_SMTP_CANONICAL_URL);
    }

    /**
     * Gets the user's local time zone
     * @param localTimeZoneName user's local time zone name, may be empty
     * @return user's local time zone
     */
    protected Optional<TimeZone> getUserLocalTimeZone(Optional<String> localTimeZoneName)
    {
        return NotificationTemplate.getUserLocalTimeZone(localTimeZoneName);
    }

    /**
     * HTML-escapes the given {@code String}.
     * @param input The string to be escaped, e.g. "<"
     * @return The HTML-escaped string, e.g. "&lt;"
     */
    protected String escape(String input)
    {
        return StringEscapeUtils.escapeHtml(input);
    }
}
