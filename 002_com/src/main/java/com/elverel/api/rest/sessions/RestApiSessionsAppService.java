/*
 * Implements the session operations by gathering domain data and handing it to other services.
 * Reading the current session looks up the user's auth setting, the caller's site and that site's
 * flows and cataloging settings. It then works out an admin flag and passes everything to
 * SessionsViewModelFactory, which builds the response. Terminating a session passes the caller and
 * the session ID to the session service. Every collaborator arrives through the constructor and is
 * held in a final field.
 */
package com.elverel.api.rest.sessions;

import com.vallalor.core.config.IAppConfig;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteSAMLConfigurationService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.auth.ISessionService;
import com.elverel.domain.user.auth.SiteUserAuthSetting;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RestApiSessionsAppService implements IRestApiSessionsAppService
{
    @Autowired
    public RestApiSessionsAppService(IAppConfig app,
                                     ISiteSAMLConfigurationService siteSAMLConfigurationService,
                                     IUserService userService,
                                     ISiteService siteService,
                                     ISiteSettingsService siteSettingsService,
                                     ISessionService sessionService)
    {
        m_app = app;
        m_siteSAMLConfigurationService = siteSAMLConfigurationService;
        m_userService = userService;
        m_siteService = siteService;
        m_siteSettingsService = siteSettingsService;
        m_sessionService = sessionService;
    }

    @Override
    public TsResponse readSession(RestApiVersion apiVersion, IAuthenticatedUser authUser, String sessionID) throws Exception
    {
        // Not implemented yet.
        return null;
    }

    @Override
    public TsResponse readCurrentSession(RestApiVersion apiVersion, IAuthenticatedUser authUser) throws Exception
    {
        // The auth setting is looked up by the user's LUID, so authUser must carry a user; the
        // setting ends up on the user element of the response.
        final SiteUserAuthSetting authSetting = m_siteSAMLConfigurationService.getUserAuthSetting(authUser.getUser().getLuid());
        ISite site = m_siteService.getSite(authUser);

        // A system admin or a site admin counts as an admin; when this is false, the factory emits
        // only the site's ID, name and content URL.
        boolean isAdmin = authUser.isSystemAdmin() || authUser.isSiteAdmin();

        // Both settings are fetched for every caller, but they appear in the response only for
        // admins, from API 3.3 for flows and from 3.5 for cataloging.
        boolean defaultIsFlowsEnabled = m_siteSettingsService.isFlowsEnabled(authUser, site.getId());
        boolean defaultIsCatalogingEnabled = m_siteSettingsService.isCatalogingEnabled(authUser, site.getId());

        TsResponse result = SessionsViewModelFactory.createSessionInfoResponse(apiVersion, m_app, authSetting, authUser, site,
                defaultIsFlowsEnabled, defaultIsCatalogingEnabled, isAdmin);

        return result;
    }

    @Override
    public void terminateSession(RestApiVersion apiVersion, IAuthenticatedUser authUser, String sessionID) throws Exception
    {
        // The controller maps this to DELETE, requires the ServerAdministrator role, and replies
        // 204 with no body.
        m_sessionService.deleteBySessionId(authUser, sessionID);
    }

    private final IAppConfig m_app;
    private final ISiteSAMLConfigurationService m_siteSAMLConfigurationService;
    private final IUserService m_userService;
    private final ISiteService m_siteService;
    private final ISiteSettingsService m_siteSettingsService;
    private final ISessionService m_sessionService;
}
