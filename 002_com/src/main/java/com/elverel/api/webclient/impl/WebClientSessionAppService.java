package com.elverel.api.webclient.impl;

import com.google.common.base.Stopwatch;
import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.api.clientxml.MobileApiVersion;
import com.elverel.api.shared.impl.CommonAppService;
import com.elverel.api.webclient.remoting.AllowRestrictedTrustedUser;
import com.elverel.api.webclient.remoting.HttpCallContext;
import com.elverel.api.webclient.remoting.IRequestContext;
import com.elverel.api.webclient.remoting.IResponseContext;
import com.elverel.api.webclient.remoting.MobileApiMethod;
import com.elverel.api.webclient.viewmodels.LogoutViewModel;
import com.elverel.api.webclient.viewmodels.PKCEAuthorizationCodeViewModel;
import com.elverel.api.webclient.viewmodels.PublicKeyViewModel;
import com.elverel.api.webclient.viewmodels.SessionViewModel;
import com.elverel.core.user.auth.RequiredOAuthScopes;
import com.elverel.core.util.IRemoteIP;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.exceptions.FeatureDisabledException;
import com.elverel.domain.exceptions.LoginFailedException;
import com.elverel.domain.site.ISiteSAMLConfigurationService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.IAuthenticationConfigurationService;
import com.elverel.domain.user.auth.IAuthenticationService;
import com.elverel.domain.user.auth.ILoginAppService;
import com.elverel.domain.user.auth.OAuthScopes;
import com.elverel.domain.user.auth.RemoteIPChain;
import com.elverel.domain.user.configuration.ISAMLConfiguration;
import com.elverel.frameworks.monitoringshim.Monitoring;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * This class is responsible for receiving requests for information from the client about session details.
 */
@ApiRegistry(teamAlias = "coresvcsauth")
@WebClientApiMethodCollection
public class WebClientSessionAppService
{
    private final CommonAppService m_commonAppService;
    private final IAppConfig m_app;
    private final IAuthenticationService m_authenticationService;
    private final IAuthenticationConfigurationService m_authenticationConfigService;
    private final ILoginAppService m_loginAppService;
    private final IRemoteIP m_remoteIP;
    private final ISiteSAMLConfigurationService m_siteSAMLConfigurationService;
    private final ISAMLConfiguration m_samlConfiguration;
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;
    private ExecutorService m_cachedThreadPool;

    @Autowired
    public WebClientSessionAppService(ILoginAppService loginAppService, IAppConfig app, IRemoteIP remoteIP,
                                      IAuthenticationService authenticationService,
                                      IAuthenticationConfigurationService authenticationConfigService,
                                      ISiteSAMLConfigurationService siteSAMLConfigurationService,
                                      ISAMLConfiguration samlConfiguration,
                                      ICrossSiteQueryHandler crossSiteQueryHandler,
                                      CommonAppService commonAppService)
    {
        super();
        m_loginAppService = loginAppService;
        m_app = app;
        m_remoteIP = remoteIP;
        m_authenticationService = authenticationService;
        m_authenticationConfigService = authenticationConfigService;
        m_siteSAMLConfigurationService = siteSAMLConfigurationService;
        m_samlConfiguration = samlConfiguration;
        m_commonAppService = commonAppService;
        m_crossSiteQueryHandler = crossSiteQueryHandler;
        // Each bean instance owns its own cached pool. The pool grows threads on demand and reuses
        // idle ones.
        m_cachedThreadPool = Executors.newCachedThreadPool();
    }

    /**
     * Logs the user on with the given user name and encrypted password.
     *
     * @param urlNamespace identifies user's site
     * @param userName user name
     * @param encryptedPassword user's password
     * @param sessionId session identifier, used as encryption key id to decipher password
     */
    @MobileApiMethod(startVersion = MobileApiVersion.V1_0)
    @RemotedMethod
    @Instrumented("api.webClient.login")
    public SessionViewModel login(IResponseContext responseContext,
                                  @PayloadParameter(value="siteUrlName", required=false) String urlNamespace,
                                  @PayloadParameter("username") String userName,
                                  @PayloadParameter("encryptedPassword") String encryptedPassword,
                                  @PayloadParameter("keyId") String sessionId,
                                  RemoteIPChain remoteIpChain,
                                  LocalizationInfo localizationInfo) throws Exception
    {
        // The site URL name is optional here, so urlNamespace may be null when passed on. The key
        // ID is the session ID, which selects the key used to decrypt the password.
        return m_commonAppService.login(responseContext, urlNamespace, userName, encryptedPassword,
                                        sessionId, remoteIpChain, localizationInfo);
    }

    /**
     * Guest logs the user onto the system.  Can only be used to log on as a guest.
     *
     * @param urlNamespace site namespace where log on is requested
     * @param localizationInfo the locale to be used for localizing display values
     *
     * @return response view model with logged on user session info
     */
    @RemotedMethod
    @Instrumented("api.webClient.guestlogin")
    public SessionViewModel guestlogin(IResponseContext responseContext,
                                       @PayloadParameter("siteUrlName") String urlNamespace,
                                       RemoteIPChain remoteIpChain,
                                       LocalizationInfo localizationInfo) throws Exception
    {
        // create the user
        final IAuthenticatedUser user = m_loginAppService.guestlogin(urlNamespace, remoteIpChain, localizationInfo);
        // set the authenticated user into the request
        responseContext.setUser(user);

        // The user is set on the response before the session info is built, so the returned
        // session and the request user are the same guest.
        return getSessionInfo(user, localizationInfo);
    }

    /**
     * Logout the currently authenticated user according to their authentication constraint.
     */
    @MobileApiMethod(startVersion = MobileApiVersion.V1_0)
    @RemotedMethod
    @Instrumented("api.webClient.logout")
    public LogoutViewModel logout(final IResponseContext responseContext, final IAuthenticatedUser user)
    {
        // Every branch that does not return early assigns this before it is used.
        String redirectUrl = null;
        // The site lookup runs only when site SAML is enabled on the server, so a user counts as a
        // site SAML user only if both checks pass.
        boolean isSiteSamlUser = this.m_authenticationConfigService.isSiteSAMLEnabled() &&
                                 m_siteSAMLConfigurationService.getSiteDetailsForSiteSamlUser(user.getUser()) != null;
        // When Tableau ID is supported, site SAML users are treated as online users; otherwise as
        // on-premises users. The two flags below are therefore mutually exclusive.
        boolean isOnlineAuthenticationEnabled = m_authenticationConfigService.isTableauIdSupported();
        boolean isOnPremSiteSamlUser = isSiteSamlUser && !isOnlineAuthenticationEnabled;
        boolean isOnlineSiteSamlUser = isSiteSamlUser && isOnlineAuthenticationEnabled;

        // This flag excludes site SAML users, so a site SAML user never takes the server-wide
        // single logout path even when server-wide SAML is also on.
        boolean isServerDefaultSamlSLOUser = !isSiteSamlUser &&
                                             m_samlConfiguration.isServerWideSAMLEnabled() &&
                                             m_samlConfiguration.isSingleLogoutEnabled();

        // On-premises site SAML users need both the site-specific and the general single logout
        // settings. Online site SAML users need neither.
        boolean isOnPremSiteSamlUserWithSLOEnabled = isOnPremSiteSamlUser &&
                                                     m_samlConfiguration.isSiteSpecificSAMLSingleLogoutEnabled() &&
                                                     m_samlConfiguration.isSingleLogoutEnabled();
        // If any of the three cases holds, the SAML logout URL is returned at once. The local
        // logout and clearing of the request user below run only on the branches that set
        // redirectUrl. The else-if order matters: site SAML is checked before client certificate
        // or OpenID Connect, so an on-premises site SAML user without single logout always gets
        // the site SAML signed-out page.
        boolean shouldKickOffSamlSLOFlow = isOnPremSiteSamlUserWithSLOEnabled ||
                isOnlineSiteSamlUser || isServerDefaultSamlSLOUser;
        // context redirection logic for a user. In case of SiteSaml user, we kick off a full federated SP initiated SLO process,
        // Server Default SAML user being published in Tableau Server will also initiate SP Initiated SLO (irrespective of Site SAML being Enabled or Not)
        if (shouldKickOffSamlSLOFlow)
                return new LogoutViewModel(m_samlConfiguration.getSAMLLogoutUrl());
        else if (isOnPremSiteSamlUser)
            redirectUrl = "/#/siteSamlSignedOut";
        // If the authentication mechanism is client-certificate or OpenID connect, we must use a different redirect.
        else if (m_authenticationConfigService.isClientCertificateLogonEnabled() || m_authenticationConfigService.isOpenIDConnectEnabled())
            redirectUrl = "/signedOut";
        else
            redirectUrl = "/signin?disableAutoSignin=yes";

        // log out
        m_loginAppService.logout(user);
        // clear authenticated user to prevent reuse
        responseContext.setUser(null);

        // let the client know where to redirect the browser
        return new LogoutViewModel(redirectUrl);
    }

    @MobileApiMethod(startVersion = MobileApiVersion.V1_0)
    @RemotedMethod
    @Instrumented("api.webClient.generatePublicKey")
    public PublicKeyViewModel generatePublicKey(IRequestContext requestContext) throws Exception
    {
        // Stays false for any request context that is not an HttpCallContext, so those callers
        // always ask for the non-secure key.
        boolean useSecureEndpoint = false;
        // check if request is from secure endpoint
        if(requestContext instanceof HttpCallContext) {
            // The secure-endpoint decision comes from the servlet request, which only
            // HttpCallContext exposes.
            useSecureEndpoint = m_remoteIP.determineSSL(((HttpCallContext) requestContext).getHttpServletRequest());
        }

        // ask login service to generate public key
        return new PublicKeyViewModel(m_loginAppService.getPublicKey(useSecureEndpoint));
    }

    /**
     * Moves the user onto the site identified by the given site namespace.
     */
    @ApiRegistry(teamAlias = "serversitemgmt", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = "Site Management")
    @MobileApiMethod(startVersion = MobileApiVersion.V1_0)
    @RemotedMethod
    @Instrumented("api.webClient.switchSite")
    public SessionViewModel switchSite(final IResponseContext responseContext, final IAuthenticatedUser user,
                                       @PayloadParameter("urlName") final String urlNamespace,
                                       RemoteIPChain remoteIpChain,
                                       LocalizationInfo localizationInfo)
        throws LoginFailedException, MissingDataException, FeatureDisabledException
    {
        // Switch site
        final IAuthenticatedUser newUser = m_loginAppService.switchSite(user, urlNamespace, remoteIpChain, localizationInfo);
        // The response user must be replaced before the session info query below, which needs the
        // new site ID.
        responseContext.setUser(newUser);

        // Important to use new user in order for the request user to have updated site ID and IDs
        // If you use the old user, then calling getSessionInfo will query again based on site ID,
        // which would fail since the old request user has old site ID for previous site.
        return m_crossSiteQueryHandler.makeCrossSiteQuery("Single site query did not work because it defaults to auth user site ID, " +
            "which refers to old user's site ID, but we need a new user site ID",
            () -> getSessionInfo(newUser, localizationInfo));
    }

    /**
     * Gets the session info of the given user and records how long it took.
     *
     * @param user user
     *
     * @return base session view model
     */
    @ApiRegistry(teamAlias = "vizportal-ops", criticalityProfile = ApiRegistry.CriticalityProfile.HIGH_IMPACT, latencyProfile = ApiRegistry.LatencyProfile.FAST, dependencies = { "SiteSAML", "MIDS", "Redis" }, supports = "LandingPage")
    @MobileApiMethod(startVersion = MobileApiVersion.V1_0)
    @RemotedMethod
    @AllowRestrictedTrustedUser
    @Instrumented("api.webClient.getSessionInfo")
    @RequiredOAuthScopes(OAuthScopes.UNRESTRICTED_ACCESS)
    @Trace(dispatcher = true)
    public SessionViewModel getSessionInfo(final IAuthenticatedUser user, final LocalizationInfo effectiveLocalization)
    {
        // Only the common service call is timed.
        Stopwatch t = Stopwatch.createStarted();
        SessionViewModel sessionViewModel = m_commonAppService.getSessionInfo(user, effectiveLocalization);
        // elapsed(MILLISECONDS) truncates toward zero, so a call that takes 1.9 ms is recorded as
        // 1 and anything under 1 ms is recorded as 0.
        Monitoring.setAttribute("webClientSessionAppService_getSessionInfo_duration", t.elapsed(TimeUnit.MILLISECONDS));
        return sessionViewModel;
    }

    /**
     * Called once by the container when the bean is destroyed. shutdown() stops new tasks from
     * being accepted but does not wait for running ones to finish.
     */
    @PreDestroy
    public void shutdown() {
        m_cachedThreadPool.shutdown();
    }

    @ApiRegistry(teamAlias = "Cloud-Identity-Services", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, dependencies = "SiteSAML", supports = "SignIn")
    @RemotedMethod(featureFlag = "PKCE")
    @Instrumented("api.webClient.pkceGetAuthorizationCode")
    public PKCEAuthorizationCodeViewModel pkceGetAuthorizationCode(final IAuthenticatedUser user,
        @PayloadParameter("codeChallenge") final String codeChallenge,
        @PayloadParameter("codeChallengeMethod") final String codeChallengeMethod)
    {
        // The challenge and its method are passed through unchanged. Any checks on them happen in
        // the login service.
        final String authorizationCode = m_loginAppService.pkceGetAuthorizationCode(user, codeChallenge, codeChallengeMethod);
        return new PKCEAuthorizationCodeViewModel(authorizationCode);
    }

    @ApiRegistry(teamAlias = "Cloud-Identity-Services", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, dependencies = "SiteSAML", supports = "SignIn")
    @RemotedMethod(featureFlag = "PKCE")
    @Instrumented("api.webClient.pkceLogin")
    public SessionViewModel pkceLogin(@PayloadParameter("codeVerifier") final String codeVerifier,
                                      @PayloadParameter("authorizationCode") final String authorizationCode,
                                      IResponseContext responseContext,
                                      RemoteIPChain remoteIpChain,
                                      LocalizationInfo localizationInfo) throws Exception
    {
        // Logon in user
        final IAuthenticatedUser authenticatedUser = m_loginAppService.pkceLogin(codeVerifier, authorizationCode, remoteIpChain);
        // Record authenticated user
        responseContext.setUser(authenticatedUser);

        // Same order as guest login: record the authenticated user on the response first, then
        // build its session info.
        return getSessionInfo(authenticatedUser, localizationInfo);
    }
}
