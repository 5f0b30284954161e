/*
 * Converts login, session and site requests from XML clients into JAXB response elements.
 * Authentication is left to the login app service. Each login variant (password, certificate,
 * Kerberos, SSO, PKCE) calls a site-scoped or a site-less method depending on whether a site
 * namespace was given, then passes the authenticated user through createLoginResponseViewModel.
 * That method attaches user data, settings, session tokens and, for site-less logins, a list of
 * sites when the user belongs to more than one. TABCMD clients fail on multiple-site membership
 * and, under the "saas.enabled" flag, are checked for password-capable users. DESKTOP clients get
 * pod-redirect failures rewritten, and config flags control SAML use and the public row-limit
 * quota.
 */
package com.elverel.api.clientxml.impl;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.api.clientxml.ClientType;
import com.elverel.api.clientxml.IClientXmlLoginAppService;
import com.elverel.api.clientxml.viewmodels.ErrorViewModel;
import com.elverel.api.clientxml.viewmodels.LoginResponseViewModel;
import com.elverel.api.clientxml.viewmodels.ObjectFactory;
import com.elverel.api.clientxml.viewmodels.QuotaViewModel;
import com.elverel.api.clientxml.viewmodels.SessionInfoViewModel;
import com.elverel.api.clientxml.viewmodels.SettingsViewModelFactory;
import com.elverel.api.clientxml.viewmodels.SiteSamlLoginViewModel;
import com.elverel.api.clientxml.viewmodels.SiteUserViewModel;
import com.elverel.api.clientxml.viewmodels.ViewObjectFactory;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.exceptions.LoginFailedException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.IPodAwarenessService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteLimitedView;
import com.elverel.domain.site.ISiteSAMLConfigurationService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.SiteSamlLoginParams;
import com.elverel.domain.site.exceptions.RedirectToOtherPodException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.auth.DomainFamily;
import com.elverel.domain.user.auth.IAuthenticationConfigurationService;
import com.elverel.domain.user.auth.ILoginAppService;
import com.elverel.domain.user.auth.KerberosLoginResult;
import com.elverel.domain.user.auth.RemoteIPChain;
import com.elverel.domain.user.auth.SiteUserAuthSetting;
import com.elverel.domain.user.exceptions.AmbiguousSiteException;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Optional;
import java.util.SortedSet;
import java.util.concurrent.Callable;

import javax.xml.bind.JAXBElement;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * Spring-managed component whose fields are final and assigned only in the constructor, so no
 * per-request state is kept between calls.
 */
@Component
public class ClientXmlLoginAppService implements IClientXmlLoginAppService
{
    private final Logger m_logger = LoggerFactory.getLogger(ClientXmlLoginAppService.class);

    /**
     * Wraps each view model in the JAXBElement the matching response kind needs, for example
     * createSuccessfulLogin, createError and createQuotas.
     */
    private final ObjectFactory m_objectFactory = new ObjectFactory();
    /**
     * Created once in the constructor and used only by getXMLDate to turn dates into XML calendar
     * values.
     */
    private final DatatypeFactory m_datatypeFactory;


    private final IAppConfig m_app;
    private final IAuthenticationConfigurationService m_authenticationConfigService;
    private final IUserService m_userService;
    private final ILoginAppService m_loginAppService;
    private final ISiteSAMLConfigurationService m_siteSAMLConfigurationService;
    private final SettingsViewModelFactory m_settingsViewModelFactory;
    private final ViewObjectFactory m_viewObjectFactory;
    private final IPodAwarenessService m_podAwarenessService;
    private final ISystemUserService m_systemUserService;
    private final ISiteService m_siteService;
    private final IAuthorizationService m_authorizationService;
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;

    /**
     * Keys read by useSAML: the SAML master switch is checked first, then the per-client opt-outs
     * for desktop and app clients.
     */
    static final String CONFIG_PARAMETER_SAML_AUTH_LOGIN = "wgserver.saml.enabled";
    static final String CONFIG_PARAMETER_AUTH_DESKTOP_NO_SAML = "wgserver.authentication.desktop_nosaml";
    static final String CONFIG_PARAMETER_AUTH_APP_NO_SAML = "wgserver.authentication.app_nosaml";
    static final String CONFIG_PARAMETER_PERIODIC_CHECK_DELAY = "vizportal.periodic_check_delay_in_hours";


    /**
     * Declares Exception because DatatypeFactory.newInstance throws a checked
     * DatatypeConfigurationException when no implementation can be found, which makes bean
     * creation fail.
     */
    @Autowired
    ClientXmlLoginAppService(
            IAppConfig app,
            IAuthenticationConfigurationService authenticationConfigService,
            IUserService userService,
            ILoginAppService loginAppService,
            ISiteSAMLConfigurationService siteSAMLConfigurationService,
            SettingsViewModelFactory settingsViewModelFactory,
            ViewObjectFactory viewObjectFactory,
            IPodAwarenessService podAwarenessService,
            ISystemUserService systemUserService,
            ISiteService siteService,
            IAuthorizationService authorizationService,
            ISingleSiteQueryHandler singleSiteQueryHandler,
            ICrossSiteQueryHandler crossSiteQueryHandler
    ) throws Exception
    {
        m_app = app;
        m_authenticationConfigService = authenticationConfigService;
        m_userService = userService;
        m_loginAppService = loginAppService;
        m_siteSAMLConfigurationService = siteSAMLConfigurationService;
        m_settingsViewModelFactory = settingsViewModelFactory;
        m_systemUserService = systemUserService;
        m_datatypeFactory = DatatypeFactory.newInstance();
        m_viewObjectFactory = viewObjectFactory;
        m_podAwarenessService = podAwarenessService;
        m_siteService = siteService;
        m_authorizationService = authorizationService;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
        m_crossSiteQueryHandler = crossSiteQueryHandler;
    }

    /**
     * Checks config to see if we should use SAML for LoginTypes
     * @param clientType the clientType, can be null if it is an unsupported client
     * @return if we should use SAML for the given client
     */
    @Override
    public boolean useSAML(ClientType clientType)
    {
        // The master switch wins for every client, including a null client type. For example, with
        // SAML enabled and the desktop opt-out set, DESKTOP gets false while MOBILE still gets
        // true. A null or other client type skips both opt-out checks and gets true whenever the
        // master switch is on.
        if (!m_app.getBool(CONFIG_PARAMETER_SAML_AUTH_LOGIN))
        {
            return false;
        }

        if (clientType == ClientType.DESKTOP && m_app.getBool(CONFIG_PARAMETER_AUTH_DESKTOP_NO_SAML))
        {
            return false;
        }

        if (clientType == ClientType.MOBILE && m_app.getBool(CONFIG_PARAMETER_AUTH_APP_NO_SAML))
        {
            return false;
        }

        return true;
    }

    /**
     * The order matters. The pod check and verifyAuthenticationType both run before any credential
     * check, so a TABCMD user who cannot use a password is rejected before the password is tested.
     */
    @Override
    public JAXBElement<LoginResponseViewModel> login(String userName, String sessionId, String crypted, String loginTime, String site, RemoteIPChain remoteIPChain, String requestHost, String keychainKey, ClientType clientType, LanguageCode languageCode) throws Exception
    {
        // Pod validation runs only when the IP chain shows proxies; site may still be null at this
        // point.
        if (remoteIPChain.hasProxies())
        {
            m_podAwarenessService.validateOnCorrectPod(site, null, requestHost);
        }
        verifyAuthenticationType(userName, site, clientType);
        IAuthenticatedUser user;
        try
        {
            if (site == null)
            {
                // For a site-less login, failIfUserCanLoginToMultipleSites is true only for
                // TABCMD, so only that client fails when the user belongs to several sites.
                user = m_loginAppService.login(sessionId, userName, crypted, failIfUserCanLoginToMultipleSites(clientType), remoteIPChain);
            }
            else
            {
                // The boolean argument here is true only for TABCMD and DESKTOP clients.
                user = m_loginAppService.loginWithSite(site, sessionId, userName, crypted, clientType == ClientType.TABCMD || clientType == ClientType.DESKTOP, remoteIPChain);
            }
        }
        catch (RedirectToOtherPodException e)
        {
            // Only DESKTOP clients get the redirect rewritten. If the exception names a site, it
            // becomes an AmbiguousSiteException listing that one site; otherwise it becomes a
            // LoginFailedException whose message carries the redirect URL. Every other client gets
            // the original exception rethrown.
            if (clientType == ClientType.DESKTOP)
            {
                Optional<ISiteLimitedView> siteOnTheOtherPod = e.getSite();
                if (siteOnTheOtherPod.isPresent())
                {
                    throw new AmbiguousSiteException("No sites found on this pod", Arrays.asList(siteOnTheOtherPod.get()));
                }
                else
                {
                    throw new LoginFailedException(CommonErrorCode.LOGIN_FAILED, "Please retry using " + e.getRedirectURL());
                }
            }
            throw e;
        }

        // Passing site == null means a site-less login gets a site-list error attached whenever
        // the user is a member of more than one site.
        LoginResponseViewModel loginResponseViewModel = createLoginResponseViewModel(user, site == null);

        // When "public.enabled" is set, the configured row limit is copied as a string onto the
        // user's quotas, so the user view model must have a quotas object here.
        if (m_app.getBool("public.enabled"))
        {
            String rowLimit = m_app.getString("public.quota.row_limit");
            loginResponseViewModel.getUser().getQuotas().setRowLimit(rowLimit);
        }

        return m_objectFactory.createSuccessfulLogin(loginResponseViewModel);
    }

    /**
     * Acts only when "saas.enabled" is on and the client is TABCMD; every other combination
     * returns at once. A null namespace, or a lookup that yields null, gives siteId 0, which
     * selects the cross-site query below. Otherwise the search is limited to that site.
     */
    private void verifyAuthenticationType(String userName, String siteNamespace, ClientType clientType)
    {
        if (!m_app.getBool("saas.enabled") || clientType != ClientType.TABCMD)
            return;

        ISite site = (siteNamespace == null) ? null : m_siteService.getSiteByUrlNamespace(siteNamespace);
        int siteId = (site != null) ? site.getId() : 0;
        // User lookups run as the service process user for the resolved site id, not as the
        // caller, who is not yet authenticated.
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);

        List<IUser> users;
        // Both branches search all domains for the given name and pass the query through
        // wrapUserVisibilityException. Only the query handler differs: cross-site when no site was
        // resolved, single-site otherwise.
        if (siteId == 0)
        {
            users = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                m_crossSiteQueryHandler.makeCrossSiteQueryThrowsException(
                    "Getting user to verify authentication type during login to unspecified site", (Callable<List<IUser>>)(() ->
                    {return m_userService.findAllByNameAcrossAllDomains(serviceProcessUser, userName);})));
        }
        else
        {
            users = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                m_singleSiteQueryHandler.makeSingleSiteQueryThrowsException(siteId, () ->
                    m_userService.findAllByNameAcrossAllDomains(serviceProcessUser, userName)));
        }

        // No matching users: nothing to verify.
        if (users.isEmpty())
            return;

        // Password login is allowed if any matching user (on the requested site, if given) uses the default auth setting.
        boolean canUsePassword = users
            .stream()
            .filter(user -> site == null || site.getId() == user.getSiteId())
            .map(user -> m_siteSAMLConfigurationService.getUserAuthSetting(user.getLuid()))
            .anyMatch(authSetting -> authSetting == SiteUserAuthSetting.DEFAULT);

        // The filter by site means matches on other sites don't count. Example: users named x
        // exist on site 5 with DEFAULT and on site 7 with another setting. A request for site 7
        // keeps only the site-7 user, anyMatch is false, and login fails. If none of the matches
        // is on the requested site, it fails too.
        if (!canUsePassword)
        {
            throw new LoginFailedException(CommonErrorCode.LOGIN_FAILED, "Only Tableau authentication type is supported for tabcmd. Site admins can change users' authentication type on the Users page when signed in to the browser environment.");
        }
    }

    /**
     * Follows the login pattern without the pod check or authentication-type check. The client
     * type only sets the multiple-site failure flag for site-less logins.
     */
    @Override
    public JAXBElement<LoginResponseViewModel> certificateLogin(RemoteIPChain remoteIPChain, String site, String requestHost, ClientType clientType, String base64EncodedCertificate, String cn) throws Exception
    {
        IAuthenticatedUser user;
        if (site == null)
        {
            user = m_loginAppService.certificateLogin(base64EncodedCertificate, cn, failIfUserCanLoginToMultipleSites(clientType), remoteIPChain);
        }
        else
        {
            user = m_loginAppService.certificateLoginWithSite(site, base64EncodedCertificate, cn, remoteIPChain);
        }

        // As with password login, a site-less certificate login gets the site-list error attached
        // when the user has more than one site.
        LoginResponseViewModel loginResponseViewModel = createLoginResponseViewModel(user, site == null);

        return m_objectFactory.createSuccessfulLogin(loginResponseViewModel);
    }

    /**
     * The site-less path applies the TABCMD multiple-site rule; the site-scoped path does not take
     * that flag.
     */
    @Override
    public KerberosLoginResult<JAXBElement<LoginResponseViewModel>> kerberosLogin(String inputToken, RemoteIPChain remoteIpChain, String site, String requestHost, ClientType clientType) throws Exception
    {
        KerberosLoginResult<IAuthenticatedUser> loginResult;
        if (site == null)
        {
            boolean failIfUserCanLoginToMultipleSites = failIfUserCanLoginToMultipleSites(clientType);
            loginResult = m_loginAppService.kerberosLogin(inputToken, failIfUserCanLoginToMultipleSites, remoteIpChain);
        }
        else
        {
            loginResult = m_loginAppService.kerberosLoginWithSite(site, inputToken, remoteIpChain);
        }
        IAuthenticatedUser authenticatedUser = loginResult.getResult();

        LoginResponseViewModel loginResponseViewModel = createLoginResponseViewModel(authenticatedUser, site == null);

        // The response is returned together with the output token from the underlying login
        // result, so the caller gets both.
        return new KerberosLoginResult<>(m_objectFactory.createSuccessfulLogin(loginResponseViewModel), loginResult.getOutputToken());
    }

    /**
     * Single sign-on login that trusts the given user name and passes no session id and an empty
     * set to the login service.
     */
    @Override
    public JAXBElement<LoginResponseViewModel> ssoLogin(String userName, RemoteIPChain remoteIPChain, String site, String requestHost, ClientType clientType) throws Exception
    {
        if (userName == null)
        {
            // A null name is rejected with the same message used for bad credentials, before the
            // login service is called.
            throw new LoginFailedException(CommonErrorCode.LOGIN_FAILED, "Invalid username or password");
        }
        IAuthenticatedUser user;
        if (site == null)
        {
            user = m_loginAppService.ssoLogin(null, userName, null, failIfUserCanLoginToMultipleSites(clientType), remoteIPChain, Collections.emptySet());
        }
        else
        {
            user = m_loginAppService.ssoLoginWithSite(site, null, userName, remoteIPChain, Collections.emptySet());
        }

        LoginResponseViewModel loginResponseViewModel = createLoginResponseViewModel(user, site == null);

        return m_objectFactory.createSuccessfulLogin(loginResponseViewModel);
    }

    /**
     * Takes no site or client type. The response is always built as site-less, so a user with
     * several sites gets the site list, and no multiple-site failure flag is passed.
     */
    @Override
    public JAXBElement<LoginResponseViewModel> pkceLogin(String codeVerifier, String authorizationCode, RemoteIPChain remoteIpChain) throws Exception
    {
        IAuthenticatedUser user = m_loginAppService.pkceLogin(codeVerifier, authorizationCode, remoteIpChain);

        LoginResponseViewModel loginResponseViewModel = createLoginResponseViewModel(user, true);

        return m_objectFactory.createSuccessfulLogin(loginResponseViewModel);
    }


    /**
     * Builds a login response for a user who is already authenticated, unless an error was passed
     * in. A non-null exceptionType makes ClientXmlAppUtils rethrow a domain exception built from
     * the type and error code.
     */
    @Override
    public JAXBElement<LoginResponseViewModel> xmlLoginInfo(IAuthenticatedUser user, boolean userIsNotSignedInRequestedSite,
                                                            String exceptionType, String errorCode,
                                                            String fullKeychainKey, String loginTime, ClientType clientType) throws Exception
    {
        if (exceptionType != null)
        {
            ClientXmlAppUtils.throwProvidedDomainException(exceptionType, errorCode);
        }

        // Only TABCMD clients without a requested site fail here on multiple sites. Other clients
        // get the same site list attached to the response by createLoginResponseViewModel.
        if (userIsNotSignedInRequestedSite && failIfUserCanLoginToMultipleSites(clientType))
        {
            SystemUserId systemUserId = user.getUser().getSystemUser().getSystemUserId();
            SortedSet<? extends ISiteLimitedView> sites;
            // The membership source depends on configuration: all pods when site lookup is
            // external, otherwise only this pod's membership.
            if (m_authenticationConfigService.isSiteLookupExternal())
            {
                sites = m_userService.getSitesWithMembershipAcrossAllPods(systemUserId);
            }
            else
            {
                sites = m_userService.getSitesWithMembership(systemUserId);
            }
            // Zero or one site lets the request through; two or more throws with the full set so
            // the client can choose.
            if (sites.size() > 1)
            {
                throw new AmbiguousSiteException("Multiple Sites found for the user", sites);
            }
        }

        LoginResponseViewModel loginResponseViewModel = createLoginResponseViewModel(user, userIsNotSignedInRequestedSite);

        if (m_app.getBool("public.enabled"))
        {
            String rowLimit = m_app.getString("public.quota.row_limit");
            loginResponseViewModel.getUser().getQuotas().setRowLimit(rowLimit);
        }

        return m_objectFactory.createSuccessfulLogin(loginResponseViewModel);
    }

    /**
     * True only for TABCMD; every other value, including null, gives false.
     */
    private boolean failIfUserCanLoginToMultipleSites(ClientType clientType)
    {
        if (clientType == ClientType.TABCMD)
        {
            return true;
        }
        return false;
    }

    @Override
    public void logout(IAuthenticatedUser authenticatedUser)
    {
        m_loginAppService.logout(authenticatedUser);
    }

    /**
     * Builds an error element listing the given sites, so a client can ask the user to pick one.
     */
    @Override
    public JAXBElement<ErrorViewModel> createErrorResponse(Collection<? extends ISiteLimitedView> sites)
    {
        return m_objectFactory.createError(createErrorViewModel(sites));
    }

    // Lists the given sites; forceLogin is set when any of them is not on this pod.
    private ErrorViewModel createErrorViewModel(Collection<? extends ISiteLimitedView> sites)
    {
        ErrorViewModel errorViewModel = m_objectFactory.createErrorViewModel();
        ErrorViewModel.Sites sitesError = new ErrorViewModel.Sites();
        errorViewModel.setSites(sitesError);
        boolean forceLogin = false;

        for (ISiteLimitedView availableSite : sites)
        {
            ErrorViewModel.Sites.Site error = new ErrorViewModel.Sites.Site();
            error.setId(availableSite.getUrlNamespace());
            error.setValue(availableSite.getName());
            try {
                // Each site is checked against this pod with no host. Any exception, not only a
                // redirect, sets forceLogin, and the site is still listed. For example, three
                // sites with one on another pod list all three with forceLogin true.
                m_podAwarenessService.validateOnCorrectPod(availableSite.getUrlNamespace(), null, null);
            } catch (Exception e) {
                forceLogin = true;
            }
            sitesError.getSite().add(error);
        }
        sitesError.setForceLogin(forceLogin);

        return errorViewModel;
    }

    /**
     * Delegates to the view object factory, keyed by the user id, keychain key and datetime
     * string.
     */
    @Override
    public JAXBElement<QuotaViewModel> getQuota(IAuthenticatedUser user, String fullKeychainKey, String datetime) throws Exception
    {
        QuotaViewModel quotaViewModel = m_viewObjectFactory.createQuotaViewModel(user.getUserId(), fullKeychainKey, datetime);
        return m_objectFactory.createQuotas(quotaViewModel);
    }

    /**
     * Shared by every login path. It reads the user's current site, builds the user view with a
     * publish-capability flag from the user's site role, and copies settings and both session
     * tokens. The user view is built inside a cross-site query handler, so it runs even when the
     * user's site differs from the current query scope. The flag controls whether a site-list
     * error is attached.
     */
    LoginResponseViewModel createLoginResponseViewModel(IAuthenticatedUser user, boolean appendSiteErrorIfUserCanLoginToMultipleSites) throws Exception
    {
        LoginResponseViewModel loginResponseViewModel = m_objectFactory.createLoginResponseViewModel();

        ISite site = m_siteService.getSite(user);
        SiteUserViewModel userInfoViewModel = m_crossSiteQueryHandler.makeCrossSiteQueryThrowsException(
            "Trying to fetch user data from another site, which switching sites", (Callable<SiteUserViewModel>)(()->{
            return m_viewObjectFactory.createSiteUserViewModel(user.getUser(), site, m_authorizationService.userSiteRoleAllowsCapability(user, Cap.publish));}));

        loginResponseViewModel.setUser(userInfoViewModel);
        loginResponseViewModel.setSettings(m_settingsViewModelFactory.createViewModel(user));
        // Both tokens come from the user's session, so the authenticated user must carry a
        // non-null session.
        loginResponseViewModel.setAuthenticityToken(user.getSession().getAuthenticityToken());
        loginResponseViewModel.setWorkgroupSessionId(user.getSession().getSessionToken());

        if (appendSiteErrorIfUserCanLoginToMultipleSites)
        {
            // createAmbiguousSiteError returns null for zero or one site, so the error field is
            // set only when the user belongs to two or more sites.
            loginResponseViewModel.setError(createAmbiguousSiteError(user));
        }

        return loginResponseViewModel;
    }

    /**
     * Uses the same membership lookup as xmlLoginInfo, but returns an error view model instead of
     * throwing. Only more than one site yields a non-null result.
     */
    private ErrorViewModel createAmbiguousSiteError(IAuthenticatedUser user)
    {
        SystemUserId systemUserId = user.getUser().getSystemUser().getSystemUserId();
        SortedSet<? extends ISiteLimitedView> sites;
        if (m_authenticationConfigService.isSiteLookupExternal())
        {
            sites = m_userService.getSitesWithMembershipAcrossAllPods(systemUserId);
        }
        else
        {
            sites = m_userService.getSitesWithMembership(systemUserId);
        }
        if (sites.size() > 1)
        {
            return createErrorViewModel(sites);
        }
        return null;
    }

    /**
     * Returns null for a null date; otherwise converts through a GregorianCalendar in the JVM
     * default time zone.
     */
    XMLGregorianCalendar getXMLDate(Date date)
    {
        if (date == null)
        {
            return null;
        }

        GregorianCalendar c = new GregorianCalendar();
        c.setTime(date);
        return m_datatypeFactory.newXMLGregorianCalendar(c);
    }

    /**
     * Works like createLoginResponseViewModel but without the cross-site query wrapper, session
     * tokens or site-list error. It adds the public row limit when "public.enabled" is set.
     */
    @Override
    public JAXBElement<SessionInfoViewModel> getSessionInfo(IAuthenticatedUser user, String fullKeychainKey, String loginTime) throws Exception
    {
        SessionInfoViewModel sessionViewModel = m_objectFactory.createSessionInfoViewModel();

        ISite site = m_siteService.getSite(user);
        SiteUserViewModel userInfoViewModel = m_viewObjectFactory.createSiteUserViewModel(user.getUser(), site,
                m_authorizationService.userSiteRoleAllowsCapability(user, Cap.publish));


        if (m_app.getBool("public.enabled"))
        {
            String rowLimit = m_app.getString("public.quota.row_limit");
            userInfoViewModel.getQuotas().setRowLimit(rowLimit);
        }

        sessionViewModel.setUser(userInfoViewModel);
        sessionViewModel.setSettings(m_settingsViewModelFactory.createViewModel(user));

        return m_objectFactory.createSessionInfo(sessionViewModel);
    }

    @Override
    public JAXBElement<LoginResponseViewModel> switchSite(IAuthenticatedUser user, String urlNamespace, RemoteIPChain remoteIpChain) throws Exception
    {
        // The current site is compared case-insensitively, so "Sales" and "sales" count as the
        // same namespace and no switch happens.
        ISite site = m_siteService.getSite(user);
        // don't switch if already on that site
        if (!site.getUrlNamespace().equalsIgnoreCase(urlNamespace))
        {
            // The login service returns a new authenticated user for the target site, which
            // replaces the local user used to build the response.
            user = m_loginAppService.switchSite(user, urlNamespace, remoteIpChain);
        }
        // False means no site-list error is attached, since the user has picked a site.
        LoginResponseViewModel loginResponseViewModel = createLoginResponseViewModel(user, false);
        return m_objectFactory.createSuccessfulLogin(loginResponseViewModel);
    }

    /**
     * Looks up a local-domain system user by name and reports the site SAML settings of the single
     * site user tied to it. A missing system user or no site users throws NotFoundException. More
     * than one site user, or a user without site SAML details, returns null instead of an element.
     */
    @Override
    public JAXBElement<SiteSamlLoginViewModel> getSiteSamlLoginInfo(String username) throws Exception
    {
        SiteSamlLoginViewModel siteSamlLoginViewModel = m_objectFactory.createSiteSamlLoginViewModel();

        // Lookups run as the service process user obtained without a site id.
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();

        // validate the system user
        ISystemUser systemUser = m_systemUserService.findSystemUserByDomainAndName(serviceProcessUser, DomainFamily.LOCAL.getDisplayName(), username);
        if (systemUser == null )
        {
            throw new NotFoundException(CommonErrorCode.SYSTEM_USER_NOT_FOUND,
                    String.format("Cannot find system user with username: '%s' ", username));
        }

        // check the count of the users with this system user.
        // get zero or more users list for this system user...
        List<IUser> users = m_userService.findBySystemUser(serviceProcessUser, systemUser.getSystemUserId());

        if (CollectionUtils.isEmpty(users))
        {
            throw new NotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND,
                    String.format("No users exist for the system user : '%s' ", username));
        }

        // Several site users for one system user cannot be resolved to one site, so null is
        // returned and an error is logged.
        if (users.size() > 1)
        {
            m_logger.error("Multiple Users found for system user. User cannot use site saml only server level auth " + username);
            return null;
        }

        // get the site of the user
        SiteSamlLoginParams siteSamlParams = m_siteSAMLConfigurationService.getSiteDetailsForSiteSamlUser(users.get(0));
        // A null result means the user is not a site SAML user, which is logged at info level.
        if (siteSamlParams == null)
        {
            m_logger.info("User " + username + " is not a SSO user, so no site returned.");
            return null;
        }

        m_logger.info("Found the site with name: " + siteSamlParams.getSiteName() + " for site saml user: " + username);

        SiteUserAuthSetting authSetting = siteSamlParams.getAuthSetting();

        // The domain auth setting is mapped to the view-model enum by constant name, and embedded
        // auth is always reported as false here.
        siteSamlLoginViewModel.setAuthSetting(com.elverel.api.clientxml.viewmodels.SiteUserAuthSetting.fromValue(authSetting.name()));
        siteSamlLoginViewModel.setIsEmbeddedAuth(false);
        siteSamlLoginViewModel.setSiteLuid(siteSamlParams.getSiteLuid());
        siteSamlLoginViewModel.setSiteName(siteSamlParams.getSiteName());
        siteSamlLoginViewModel.setUrlNamespace(siteSamlParams.getUrlNamespace());

        return m_objectFactory.createSiteSamlLoginInfo(siteSamlLoginViewModel);
    }
}
