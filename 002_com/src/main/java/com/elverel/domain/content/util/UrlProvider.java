/*
 * Builds links to content items for a site by joining three parts in UrlHelper: a host prefix, the
 * site's URL namespace and an item identifier. The host prefix comes from configuration, with the
 * canonical SMTP URL preferred over the public server URL; it is an empty string when the caller
 * asks to ignore the host or neither value is set. Each call resolves the namespace again through
 * the site service, using the service process user authenticated for that site id. View links also
 * load the workbook for its repository URL, and for customized views a feature flag chooses
 * between a LUID-based link and one built from the creator's user name.
 */
package com.elverel.domain.content.util;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.core.util.UrlHelper;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UrlProvider implements IUrlProvider
{
    private final IAppConfig m_app;
    public static final String PUBLIC_SERVER_URL_CONFIG_KEY = "gateway.public.base_url";

    /**
     * When set to a non-blank value, this key takes precedence over PUBLIC_SERVER_URL_CONFIG_KEY
     * in getBaseUrl.
     */
    public static final String CANONICAL_STMP_URL_CONFIG_KEY = "svcmonitor.notification.smtp.canonical_url";

    private final ISiteService m_siteService;
    private final IAuthorizationService m_authorizationService;
    private final IUserService m_userService;
    private final IWorkbookService m_workbookService;
    
    private final IFeatureFlagService m_featureFlagService;

    @Autowired
    public UrlProvider(IAppConfig app, ISiteService siteService, IAuthorizationService authorizationService,
                    IUserService userService, IWorkbookService workbookService, IFeatureFlagService featureFlagService)
    {
        m_app = app;
        m_siteService = siteService;
        m_authorizationService = authorizationService;
        m_userService = userService;
        m_workbookService = workbookService;
        m_featureFlagService = featureFlagService;
    }

    @Override
    public String getCollectionUrl(final int siteId, final String collectionLUID, final boolean isHostUrlIgnored)
    {
        final String urlPrefix = buildUrlPrefix(isHostUrlIgnored);
        final String siteNamespace = getSiteNamespace(siteId);
        return UrlHelper.getCollectionUrl(urlPrefix, siteNamespace, collectionLUID);
    }

    @Override
    public String getDatasourceUrl(final int siteId, final int dataConnectionId, final boolean isHostUrlIgnored)
    {
        final String urlPrefix = buildUrlPrefix(isHostUrlIgnored);
        final String siteNamespace = getSiteNamespace(siteId);

        return UrlHelper.getDatasourceUrl(urlPrefix, siteNamespace, dataConnectionId);
    }

    @Override
    public String getFlowUrl(final int siteId, final int flowId, final boolean isHostUrlIgnored) {
        final String urlPrefix = buildUrlPrefix(isHostUrlIgnored);
        final String siteNamespace = getSiteNamespace(siteId);

        return UrlHelper.getFlowUrl(urlPrefix, siteNamespace, flowId);
    }

    @Override
    public String getMetricUrl(final int siteId, final int metricId, final boolean isHostUrlIgnored) {
        final String urlPrefix = buildUrlPrefix(isHostUrlIgnored);
        final String siteNamespace = getSiteNamespace(siteId);

        return UrlHelper.getMetricUrl(urlPrefix, siteNamespace, metricId);
    }

    @Override
    public String getProjectUrl(final int siteId, final int projectId, final boolean isHostUrlIgnored)
    {
        final String urlPrefix = buildUrlPrefix(isHostUrlIgnored);
        final String siteNamespace = getSiteNamespace(siteId);
        return UrlHelper.getProjectUrl(urlPrefix, siteNamespace, projectId);
    }

    @Override
    public String getPublishedConnectionUrl(final int siteId, final int publishedConnectionId,
        final boolean isHostUrlIgnored)
    {
        final String urlPrefix = buildUrlPrefix(isHostUrlIgnored);
        final String siteNamespace = getSiteNamespace(siteId);
        return UrlHelper.getPublishedConnectionUrl(urlPrefix, siteNamespace, publishedConnectionId);
    }

    @Override
    public String getPublishedConnectionEditorUrl(final String publishedConnectionLuid,
        final boolean isHostUrlIgnored)
    {
        final String urlPrefix = buildUrlPrefix(isHostUrlIgnored);
        return UrlHelper.getPublishedConnectionEditorUrl(urlPrefix, publishedConnectionLuid);
    }

    @Override
    public String getViewUrl(final IView view, final boolean isHostUrlIgnored)
    {
        // Passing a null customized view here makes the main overload return the plain view link.
        return getViewUrl(view, null, isHostUrlIgnored);
    }

    @Override
    public String getViewUrl(final IView view, final ICustomizedView cv)
    {
        // Without a flag argument the host is kept, so the link is absolute whenever a base URL is
        // configured.
        return getViewUrl(view, cv, false);
    }

    @Override
    public String getViewUrl(final IView view, final ICustomizedView cv, final boolean isHostUrlIgnored)
    {
        final String urlPrefix = buildUrlPrefix(isHostUrlIgnored);
        final String siteNamespace = getSiteNamespace(view.getSiteId());
        // The service process user for the view's site does both the workbook lookup and the
        // creator name lookup below.
        IAuthenticatedUser authUser = m_authorizationService.getAuthenticatedServiceProcessUser(view.getSiteId());
        String repoUrl = m_workbookService.getWorkbook(authUser, view.getWorkbookId()).getRepositoryUrl();

        if (cv != null)
        {
            // The flag is checked on every call with a null context. When it is on, the link
            // carries the customized view's LUID and URL id, and the creator is never looked up.
            if(m_featureFlagService.isEnabled("RemoveUsernamesFromCVURL", null)) {
                return UrlHelper.getCustomizedViewUrlWithLuid(urlPrefix, siteNamespace, view.getSheetId(), repoUrl,
                    cv.getLuid(), cv.getUrlId());
            } else {
                // When the flag is off and the creator id is null, control falls through to the
                // plain view link, so the customized view is dropped from the URL.
                if(cv.getCreatorId() != null) {
                    // The user name lookup runs through
                    // CheckedExceptionHandler.wrapUserVisibilityException instead of being called
                    // directly.
                    String cvOwnerUserName = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                        m_userService.getCustomizedViewUserName(authUser, cv.getCreatorId()));
                    return UrlHelper.getCustomizedViewUrl(urlPrefix, siteNamespace, view.getSheetId(),
                        repoUrl, cvOwnerUserName, cv.getUrlId());
                }
            }
        }
        return UrlHelper.getViewUrl(urlPrefix, siteNamespace, view.getSheetId(), repoUrl);
    }

    @Override
    public String getWorkbookUrl(final int siteId, final int workbookId, final boolean isHostUrlIgnored)
    {
        final String urlPrefix = buildUrlPrefix(isHostUrlIgnored);
        final String siteNamespace = getSiteNamespace(siteId);
        return UrlHelper.getWorkbookViewsUrl(urlPrefix, siteNamespace, workbookId);
    }


    @Override
    public String getBaseUrl()
    {
        // if the canonical smtp url is set, use that
        String baseUrl = m_app.getString(CANONICAL_STMP_URL_CONFIG_KEY);
        // else, use the publicly configured server url
        if (StringUtils.isBlank(baseUrl))
            baseUrl = m_app.getString(PUBLIC_SERVER_URL_CONFIG_KEY);
        return baseUrl;
    }

    private String buildUrlPrefix(final boolean isHostUrlIgnored)
    {
        if (isHostUrlIgnored)
        {
            return "";
        }
        final String result = getBaseUrl();
        // isNotBlank also covers null, so a missing or whitespace-only base URL turns into an
        // empty prefix and the link becomes host-relative.
        return StringUtils.isNotBlank(result) ? result : "";
    }

    private String getSiteNamespace(final int siteId)
    {
        // getSite is given only the authenticated user, so the site is found through that user's
        // site context, not by siteId directly.
        final ISite site = m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(siteId));

        return site.getUrlNamespace();
    }
}
