/*
 * Serves the web client's remoted calls for reading and changing a site's SAML and OIDC sign-in
 * settings, plus one lookup that finds a user's site SAML login details from a username. Nearly
 * every method passes the authenticated caller to the site SAML configuration service and wraps
 * the returned configuration in a view model. Disabling site SAML first runs a guard that can
 * refuse the change. The username lookup has no caller identity, so it runs as the service-process
 * user and resolves a local system user, then that user's single site user, then the site details.
 * The class keeps no per-request state: it uses only the services passed to its constructor and a
 * logger.
 */
package com.elverel.api.webclient.impl;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.webclient.viewmodels.SiteOIDCConfigurationViewModel;
import com.elverel.api.webclient.viewmodels.SiteSAMLConfigurationViewModel;
import com.elverel.api.webclient.viewmodels.SiteSamlLoginViewModel;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.ISiteSAMLConfigurationService;
import com.elverel.domain.site.SiteOIDCConfiguration;
import com.elverel.domain.site.SiteSamlLoginParams;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.auth.DomainFamily;
import com.elverel.domain.user.auth.IAuthenticationConfigurationService;
import com.elverel.domain.user.auth.SiteUserAuthSetting;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

@ApiRegistry(teamAlias = "Cloud-User-Services")
@WebClientApiMethodCollection
public class WebClientSAMLAppService
{
    /**
     * Spring supplies all five services through this constructor, and each is stored in a final
     * field, so no method can see an unset service.
     */
    @Autowired
    public WebClientSAMLAppService(IUserService userService, ISystemUserService systemUserService,
                                   IAuthenticationConfigurationService authenticationConfigService,
                                   ISiteSAMLConfigurationService siteSAMLConfigurationService,
                                   IAuthorizationService authorizationService)
    {
        m_userService = userService;
        m_systemUserService = systemUserService;
        m_authenticationConfigService = authenticationConfigService;
        m_siteSAMLConfigurationService = siteSAMLConfigurationService;
        m_authorizationService = authorizationService;
    }

    @ApiRegistry(teamAlias = "Cloud-Identity-Services", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = "SiteSAML", supports = "SignIn")
    @RemotedMethod
    @Instrumented("api.webClient.getOrCreateSiteSAMLConfiguration")
    public SiteSAMLConfigurationViewModel getOrCreateSiteSAMLConfiguration(IAuthenticatedUser user)
    {
        // Whether a configuration is created or only read is decided by the service; this method
        // only wraps whatever configuration comes back.
        return new SiteSAMLConfigurationViewModel(m_siteSAMLConfigurationService.getOrCreateSAMLConfiguration(user));
    }

    @ApiRegistry(teamAlias = "Cloud-Identity-Services", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = "SiteSAML", supports = "SignIn")
    @RemotedMethod
    @Instrumented("api.webClient.setSiteSAMLEnabled")
    public SiteSAMLConfigurationViewModel setSiteSAMLEnabled(IAuthenticatedUser user,
                                                             @PayloadParameter(value = "enable", required = true) boolean enable)
    {
        // Only disabling is guarded. The guard throws before setSAMLEnabled runs, so a refused
        // disable never reaches the service. Enabling is only logged and then applied.
        if (!enable) {
                // The guard receives enable, which is always false on this branch, but its body
                // never reads it.
                assertSiteSamlCanBeDisabled(user, enable);
        } else {
            m_logger.info("Enabling Site SAML for site id " + user.getSiteId());
        }
        return new SiteSAMLConfigurationViewModel(m_siteSAMLConfigurationService.setSAMLEnabled(user, enable));
    }

    @ApiRegistry(teamAlias = "Cloud-Identity-Services", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = "SiteSAML", supports = "SignIn")
    @RemotedMethod
    @Instrumented("api.webClient.setSiteSAMLAuthSettingForEmbeddedViews")
    public SiteSAMLConfigurationViewModel setSiteSAMLAuthSettingForEmbeddedViews(IAuthenticatedUser user, @PayloadParameter(value = "authSetting", required = false) SiteUserAuthSetting authSetting)
    {
        // authSetting is optional, so it can arrive as null, and it is passed to the service
        // unchanged.
        return new SiteSAMLConfigurationViewModel(m_siteSAMLConfigurationService.setAuthSettingForEmbeddedViews(user, authSetting));
    }

    @ApiRegistry(teamAlias = "Cloud-Identity-Services", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = "SiteSAML", supports = "SignIn")
    @RemotedMethod
    @Instrumented("api.webClient.setSiteSAMLAllowEmbeddedAuthentication")
    public SiteSAMLConfigurationViewModel setSiteSAMLAllowEmbeddedAuthentication(IAuthenticatedUser user, @PayloadParameter(value = "allow", required = true) boolean allow)
    {
        return new SiteSAMLConfigurationViewModel(m_siteSAMLConfigurationService.setAllowEmbeddedAuthentication(user, allow));
    }

    @ApiRegistry(teamAlias = "Cloud-Identity-Services", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = "SiteSAML", supports = "SignIn")
    @RemotedMethod
    @Instrumented("api.webClient.removeIdentityProvider")
    public SiteSAMLConfigurationViewModel removeIdentityProvider(IAuthenticatedUser user)
    {
        // The caller gets back the configuration as the service returns it after the removal, so
        // the client can redraw without fetching again.
        return new SiteSAMLConfigurationViewModel(m_siteSAMLConfigurationService.removeIdentityProvider(user));
    }

    @ApiRegistry(teamAlias = "Cloud-Identity-Services", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = "SiteSAML", supports = "SignIn")
    @RemotedMethod
    @Instrumented("api.webClient.setSiteAttributeMapping")
    public void setSiteAttributeMapping(IAuthenticatedUser user,
                                                   @PayloadParameter(value = "emailMapping", required = false) String emailMapping,
                                                   @PayloadParameter(value = "firstNameMapping", required = false) String firstNameMapping,
                                                   @PayloadParameter(value = "lastNameMapping", required = false) String lastNameMapping,
                                                   @PayloadParameter(value = "fullNameMapping", required = false) String fullNameMapping,
                                                   @PayloadParameter(value = "useFullName", required = false) boolean useFullName)
    {
        // Every mapping string is optional and may be null; the service decides how null is
        // stored. The method returns nothing, so a client that needs the new state must fetch the
        // configuration again.
        m_siteSAMLConfigurationService.setSiteAttributeMapping(user, emailMapping, firstNameMapping, lastNameMapping, fullNameMapping, useFullName);
    }

    @ApiRegistry(teamAlias = "Cloud-Identity-Services", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = "SiteSAML", supports = "SignIn")
    @RemotedMethod
    @Instrumented("api.webClient.getOrCreateSiteOIDCConfigurationViewModel")
    public SiteOIDCConfigurationViewModel getOrCreateSiteOIDCConfigurationViewModel(IAuthenticatedUser user)
    {
        // Java evaluates the arguments left to right, so the provider aliases are read before
        // getOrCreateOIDCConfiguration runs and possibly creates a configuration.
        return new SiteOIDCConfigurationViewModel(m_siteSAMLConfigurationService.getOIDCProviderAliases(user), m_siteSAMLConfigurationService.getOrCreateOIDCConfiguration(user));
    }

    @ApiRegistry(teamAlias = "Cloud-Identity-Services", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = "SiteSAML", supports = "SignIn")
    @RemotedMethod
    @Instrumented("api.webClient.createOrUpdateSiteOIDCConfiguration")
    public void createOrUpdateSiteOIDCConfiguration(IAuthenticatedUser user, @PayloadParameter(value = "siteOIDCConfiguration", required = true) SiteOIDCConfiguration configuration)
    {
        // The configuration is required. Whether it is created or updated is left to the service,
        // and nothing is returned.
        m_siteSAMLConfigurationService.createOrUpdateOIDCConfiguration(user, configuration);
    }

    @ApiRegistry(teamAlias = "Cloud-Identity-Services", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = "SiteSAML", supports = "SignIn")
    @RemotedMethod
    @Instrumented("api.webClient.getSiteSamlLoginInfo")
    public SiteSamlLoginViewModel getSiteSamlLoginInfo(@PayloadParameter("username") String username) throws Exception
    {
        // This method takes no authenticated user, so every lookup below runs as the
        // service-process user rather than as whoever called it.
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();

        // The search is limited to the local domain family, matched by its display name. Users in
        // other domains are not found, and the call then fails with the not-found error below.
        ISystemUser systemUser = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_systemUserService.findSystemUserByDomainAndName(serviceProcessUser,
                                                             DomainFamily.LOCAL.getDisplayName(), username));
        // A username with no local system user is an error, not a null result. This sets it apart
        // from the two null returns further down.
        if (systemUser == null) {
            throw new NotFoundException(CommonErrorCode.SYSTEM_USER_NOT_FOUND,
                                        String.format("Cannot find system user with username: '%s' ", username));
        }

        // The lambda reads systemUser, which is never reassigned and so can be captured; each
        // lookup goes through CheckedExceptionHandler.wrapUserVisibilityException.
        List<IUser> users = CheckedExceptionHandler.wrapUserVisibilityException(() ->
     m_userService.findBySystemUser(serviceProcessUser, systemUser.getSystemUserId()));

        // CollectionUtils.isEmpty treats both a null list and an empty list as having no site
        // users.
        if (CollectionUtils.isEmpty(users))
        {
            throw new NotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND,
                    String.format("No users exist for the system user : '%s' ", username));
        }

        // A system user with site users on two sites gives a list of size 2, so the method returns
        // null instead of choosing a site. The caller then has no site-level SAML option for that
        // username.
        if (users.size() > 1)
        {
            m_logger.info("Multiple Users found for system user. User cannot use site saml only server level auth " + username);
            return null;
        }

        // Here the list holds exactly one user, so get(0) is that user's only site membership.
        SiteSamlLoginParams siteSamlParams = m_siteSAMLConfigurationService.getSiteDetailsForSiteSamlUser(users.get(0));
        // A null result means this site user does not sign in through site SAML, so the method
        // answers null rather than throwing.
        if (siteSamlParams == null)
        {
            m_logger.info("User " + username + " is not a single sign on user, so no site returned.");
            return null;
        }

        m_logger.info("Found the site with name: " + siteSamlParams.getSiteName() + " for site saml user: " + username);
        // The view model is filled from the site parameters in order: name, LUID, auth setting,
        // URL namespace, and a fixed false for the last flag.
        return new SiteSamlLoginViewModel(siteSamlParams.getSiteName(),
                siteSamlParams.getSiteLuid(),
                siteSamlParams.getAuthSetting(),
                siteSamlParams.getUrlNamespace(),
                false);

    }

    /**
     * The check runs only when isTableauIdSupported returns false; otherwise a disable goes ahead
     * with no check on users. If three site users still use the SAML auth setting, it throws
     * PermissionDeniedException with that count in the message.
     */
    private void assertSiteSamlCanBeDisabled(IAuthenticatedUser user, boolean enable) {
        if (!m_authenticationConfigService.isTableauIdSupported()) {
            m_logger.debug("Site SAML is being turned off for On-Prem for site" + user.getSiteId());
            List<IUser> ssoUserForSite = m_siteSAMLConfigurationService.getAllSiteUsersByAuthSetting(user, SiteUserAuthSetting.SAML);
            if (!ssoUserForSite.isEmpty()) {
                throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Site SAML cannot be turned off for site id " + user.getSiteId() + ". There are still " + ssoUserForSite.size() + "users in this site.");
            }
            m_logger.info("Site SAML can be turned off for On-Prem for site id " + user.getSiteId() + "since there are no SSO users for this site");
        }
    }

    /**
     * The injected services are final, are set only by the constructor, and are shared by every
     * call. The logger is per class.
     */
    private final IAuthenticationConfigurationService m_authenticationConfigService;
    private final ISiteSAMLConfigurationService m_siteSAMLConfigurationService;
    private final ISystemUserService m_systemUserService;
    private final IUserService m_userService;
    private final IAuthorizationService m_authorizationService;
    private final Logger m_logger = LoggerFactory.getLogger(WebClientSAMLAppService.class);
}
