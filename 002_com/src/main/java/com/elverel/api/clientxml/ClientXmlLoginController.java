/*
 * Serves the XML login API as a Spring MVC controller: password, client certificate, Kerberos,
 * PKCE and SSPI logins, plus redirect-based SAML, OpenID Connect and public browser logins, login
 * info and logout. Each direct login builds a remote IP chain from the request and passes it with
 * the credentials to the login app service. It then takes the workgroup session id from the
 * returned view model and has the session cookie resolver write it into the response before the
 * XML body is returned. The redirect endpoints only build a target URL from configuration and
 * request data and send a 302. Exceptions thrown by any endpoint reach the handlers at the bottom,
 * which pick an HTTP status and build an XML error view model through the system app service,
 * usually with a localized message.
 */
package com.elverel.api.clientxml;

import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.clientxml.impl.ClientXmlAppUtils;
import com.elverel.api.clientxml.viewmodels.ErrorViewModel;
import com.elverel.api.clientxml.viewmodels.LoginResponseViewModel;
import com.elverel.api.clientxml.viewmodels.SiteSamlLoginViewModel;
import com.elverel.api.shared.LanguageCodeParam;
import com.elverel.api.util.ClientAppUtils;
import com.elverel.app.vizportal.exceptions.Return404Exception;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.session.SessionCookieResolver;
import com.elverel.core.user.WithAuthenticatedUser;
import com.elverel.core.util.IRemoteIP;
import com.elverel.domain.exception.FileUploadException;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.exception.ResourceDisabledException;
import com.elverel.domain.exceptions.InvalidSessionException;
import com.elverel.domain.exceptions.InvalidSiteNameException;
import com.elverel.domain.exceptions.LoginFailedException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.SiteLockedException;
import com.elverel.domain.exceptions.SiteUnavailableException;
import com.elverel.domain.exceptions.UnverifiedUserException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.licensing.ServerUnlicensedException;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.exceptions.RedirectToOtherPodException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.IAuthenticationConfigurationService;
import com.elverel.domain.user.auth.ILoginAppService;
import com.elverel.domain.user.auth.KerberosLoginResult;
import com.elverel.domain.user.auth.RemoteIPChain;
import com.elverel.domain.user.exceptions.AmbiguousSiteException;
import com.elverel.domain.user.exceptions.SiteSuspendedException;
import com.elverel.instrumentation.Instrumented;
import com.elverel.web.utils.SafeRedirectHttpServletResponse;

import java.net.URLEncoder;

import javax.annotation.PostConstruct;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBElement;

import org.apache.commons.lang.StringUtils;
import org.apache.http.client.utils.URIBuilder;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.TypeMismatchException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * The ClientXml login APIs.
 */
@ApiRegistry(teamAlias = "coresvcsauth")
@ClientXmlApiMethodCollection(prefix = "vizportal.urlprefix")
@Controller
@RequestMapping(value = "/api/clientxml", produces = "application/xml;charset=utf-8")
public class ClientXmlLoginController {

    /**
     * Request header that carries the Kerberos token; kerberosLogin reads it.
     */
    private static final String AUTHZ_HEADER = "Authorization";

    /**
     * Response header used both to send the bare Negotiate challenge and to return the server's
     * output token.
     */
    private static final String AUTHN_HEADER = "WWW-Authenticate";

    /**
     * Scheme prefix that the Authorization header must start with, followed by one space, before
     * the token is extracted.
     */
    private static final String NEGOTIATE = "Negotiate";

    private final Logger m_logger = LoggerFactory.getLogger(ClientXmlLoginController.class);

    /**
     * Performs every credential check and builds the login, site SAML and ambiguous-site
     * responses.
     */
    private final IClientXmlLoginAppService m_clientXmlLoginAppService;

    /**
     * Builds the XML error view models returned by most exception handlers.
     */
    private final IClientXmlSystemAppService m_clientXmlSystemAppService;

    /**
     * Configuration source for the URL prefix, gateway URLs, feature switches and the server name
     * used in error messages.
     */
    private final IAppConfig m_app;

    /**
     * Builds the remote IP chain and the server URL or host and port that are passed to each login
     * call.
     */
    private final IRemoteIP m_remoteIP;

    /**
     * Reads the incoming workgroup session id and writes the authenticated session into the
     * response after a successful login.
     */
    private final SessionCookieResolver m_sessionResolverService;

    /**
     * Decides which SSO methods are enabled and supplies the SAML service entity id.
     */
    private final IAuthenticationConfigurationService m_authenticationConfigService;

    private final ILocalizedStrings m_localizedStrings;

    /**
     * Used only by loginInfo, to look up the authenticated user's site.
     */
    private final ISiteService m_siteService;

    /**
     * Spring injects all collaborators here. The constructor only assigns the fields and does no
     * other work.
     */
    @Autowired
    public ClientXmlLoginController(IClientXmlLoginAppService clientXmlLoginAppService, IClientXmlSystemAppService clientXmlSystemAppService,
                                    ILoginAppService loginAppService, IAppConfig app, IRemoteIP remoteIP,
                                    SessionCookieResolver sessionResolverService,
                                    IAuthenticationConfigurationService authenticationConfigService,
                                    ILocalizedStrings localizedStrings, ISiteService siteService) throws Exception {

        m_clientXmlLoginAppService = clientXmlLoginAppService;

        m_clientXmlSystemAppService = clientXmlSystemAppService;

        m_app = app;

        m_remoteIP = remoteIP;

        m_sessionResolverService = sessionResolverService;

        m_authenticationConfigService = authenticationConfigService;

        m_localizedStrings = localizedStrings;

        m_siteService = siteService;
    }

    /**
     * Runs once after injection and only writes a startup log line.
     */
    @PostConstruct
    public void setUp() throws Exception {
        m_logger.info("VizPortal ClientXML Login controller started successfully.");
    }

    // Basic username/password authentication.
    @ClientXmlApiMethod(
        value = "LoginUrl",
        url = "/auth/login",
        useSsl = true,
        addedIn = ApiVersion.V026,
        clients = { ClientType.DESKTOP, ClientType.TABCMD, ClientType.MOBILE })
    @RequestMapping(value = "/auth/login", method = RequestMethod.POST)
    @ResponseBody
    @Instrumented("api.clientXmlAuth.login")
    public JAXBElement<LoginResponseViewModel> login(
        @RequestParam(value = "username", required = true) String userName,
        @RequestParam(value = "crypted", required = true) String crypted,
        @RequestParam(value = "datetime", required = false) String loginTime,
        @RequestParam(value = "full_keychain_key", required = false) String fullKeychainKey,
        @RequestParam(value = "target_site", required = false) String site,
        @ClientTypeParam ClientType clientType, @LanguageCodeParam LanguageCode languageCode,
        HttpServletRequest request, HttpServletResponse response) throws Exception {

        // Any session id the client already holds is handed to the login service together with the
        // credentials.
        String sessionId = m_sessionResolverService.getWorkgroupSessionId(request);

        // The chain of client addresses goes with every login call in this class.
        RemoteIPChain remoteIPChain = m_remoteIP.createRemoteIPChain(request);

        // Invalid credentials surface as exceptions from this call. A LoginFailedException, for
        // example, ends in handleAuthenticationException and a 401 XML error, and no cookie is
        // set.
        JAXBElement<LoginResponseViewModel> loginResponse =
            m_clientXmlLoginAppService.login(userName, sessionId, crypted, loginTime, site, remoteIPChain,
                    m_remoteIP.getServerUrl(request), fullKeychainKey, clientType, languageCode);

        // The session id written to the response is the one in the returned view model, not the
        // one read from the request, so the login service decides which session the client ends up
        // with.
        sessionId = loginResponse.getValue().getWorkgroupSessionId();

        // This must come after the login call, because the session id only exists once the service
        // has returned.
        m_sessionResolverService.setAuthenticatedUserInResponse(request, response, sessionId);

        return loginResponse;
    }

    // Redirects to site-specific SAML, global SAML or OpenID Connect login. Accepts no HTTP credentials.
    // If a username is given, the user is redirected to the SAML endpoint of the user's site.
    @ApiRegistry(teamAlias = "Cloud-Identity-Services", criticalityProfile = ApiRegistry.CriticalityProfile.HIGH_IMPACT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST, dependencies = "SiteSAML", supports = "SignIn")
    @ClientXmlApiMethod(
        value = "LoginUrl",
        url = "/auth/login",
        useSsl = true,
        addedIn = ApiVersion.V026,
        clients = { ClientType.DESKTOP, ClientType.TABCMD, ClientType.MOBILE })
    @RequestMapping(value = "/auth/login", method = RequestMethod.GET)
    @ResponseStatus(HttpStatus.FOUND)
    @Instrumented("api.clientXmlAuth.redirectLogin")
    public void redirectLogin(@ClientTypeParam ClientType clientType,
                              @RequestParam(value = "username", required = false) String userName,
                              HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Any non-null, non-empty username selects the site-specific SAML branch, ahead of every
        // other method.
        boolean isSiteSaml = userName != null && !userName.isEmpty();

        String redirectPath;
        // The branches are tried in order: site SAML for a named user, then global SAML if the
        // service enables it for this client type, then OpenID Connect, otherwise a 401.
        if (isSiteSaml) {
            // Redirect to SAML endpoint for a specific site
            SiteSamlLoginViewModel siteSamlLoginViewModel =
                    m_clientXmlLoginAppService.getSiteSamlLoginInfo(userName).getValue();
            // A null view model means no site-specific SAML site was found for the username. The
            // LoginFailedException is turned into a 401 by the authentication handler.
            if (siteSamlLoginViewModel == null) {
                throw new LoginFailedException(CommonErrorCode.LOGIN_FAILED,
                        "The user does not belong to any site configured for site-specific SAML.");
            }
            // The entity id is URL-encoded because it is placed as a query value in the synthetic
            // SAML start URL.
            String idp = m_authenticationConfigService.getSamlServiceEntityId();
            // Synthetic SAML start URL with all parameters given explicitly.
            redirectPath = String.format("/api/saml?authSetting=%s&embedded=false&idp=%s&sendPodInfo=false&siteLuid=%s&target_site=%s",
                    "SAML",
                    URLEncoder.encode(idp, "UTF-8"),
                    siteSamlLoginViewModel.getSiteLuid(),
                    siteSamlLoginViewModel.getUrlNamespace());
        } else if (m_clientXmlLoginAppService.useSAML(clientType)) {
            // Redirect to global SAML endpoint
            redirectPath = "/api/saml";
        } else if (m_authenticationConfigService.isOpenIDConnectEnabled()) {
            // Redirect to global web OpenIDConnect redirect-based flow endpoint.
            redirectPath = "/api/web/v1/auth/openId";
        } else {
            // No other auth methods are supported for clientXML login.
            throw new LoginFailedException(CommonErrorCode.LOGIN_FAILED, "Invalid username or password.");
        }
        // Redirect to the target via an HTTP 302 redirect
        String vizportalPrefix = m_app.getString("vizportal.urlprefix");
        // Normalizes the configured prefix to begin with a slash, e.g. "p" becomes "/p". An empty
        // prefix is left as is, so the path starts at the server root.
        if (!Strings.isNullOrEmpty(vizportalPrefix) && !vizportalPrefix.startsWith("/")) {
            vizportalPrefix = "/" + vizportalPrefix;
        }
        // Example without a username and with global SAML, prefix "/p" and query
        // "client_type=desktop": the URL becomes "/p/api/saml?client_type=desktop", then
        // "&format=xml" is appended, and client_type is not added again.
        String queryString = request.getQueryString();
        String returnUrl = null;
        // The site SAML path already contains a "?", so only "&format=xml" is appended and the
        // caller's query string is dropped.
        if (isSiteSaml) {
            // The site SAML path already carries its own query parameters; the caller's are not passed on.
            returnUrl = vizportalPrefix + redirectPath + "&format=xml";
        } else if (!Strings.isNullOrEmpty(queryString)) {
            // The clientXML login endpoint assumes that callers understand XML, so "format=xml"
            // is added unless already present.
            returnUrl = vizportalPrefix + redirectPath + "?"+ queryString;
            // Both checks are plain substring tests on the raw query string.
            if (!queryString.contains("format=xml"))
                returnUrl += "&format=xml";
            // Makes sure the target endpoint sees the client type even when the caller passed
            // other query parameters.
            if (!queryString.contains("client_type="))
                returnUrl += "&client_type=" + clientType;
        } else {
            // With no query string only format=xml is added. The client_type parameter is not
            // appended in this branch.
            returnUrl = vizportalPrefix + redirectPath + "?format=xml";
        }
        // Per the servlet API, this may rewrite the URL to carry the session id when cookies are
        // not in use.
        returnUrl = response.encodeRedirectURL(returnUrl);
        m_logger.info("Redirecting to URL: " + returnUrl);
        // The redirect goes out as a 302 with the Location header set to the encoded URL.
        response.sendRedirect(returnUrl);
    }

    /**
     * Returns the site-specific SAML data for a username as XML. The element comes straight from
     * the login app service, which is the same call redirectLogin uses to pick its site SAML
     * target.
     */
    @ApiRegistry(teamAlias = "Cloud-Identity-Services", criticalityProfile = ApiRegistry.CriticalityProfile.HIGH_IMPACT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST, dependencies = "SiteSAML", supports = "SignIn")
    @ClientXmlApiMethod(
        value = "SiteSamlLoginInfoUrl",
        url = "/auth/sitesamlinfo",
        useSsl = true,
        addedIn = ApiVersion.V031,
        clients = { ClientType.DESKTOP, ClientType.TABCMD, ClientType.MOBILE })
    @RequestMapping(value = "/auth/sitesamlinfo", method = RequestMethod.GET)
    @ResponseBody
    @Instrumented("api.clientXmlAuth.sitesamlinfo")
    public JAXBElement<SiteSamlLoginViewModel> getSiteSamlLoginInfo(
            @RequestParam(value = "username", required = true) String userName,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The value inside the element can be null when the user has no matching site, as
        // redirectLogin's null check shows.
        return m_clientXmlLoginAppService.getSiteSamlLoginInfo(userName);
    }

    /**
     * Redirects to the external gateway's public in-browser auth path to perform login.
     */
    @ApiRegistry(teamAlias = "brewpub")
    @ClientXmlApiMethod(
            value = "PublicBrowserLoginUrl",
            url = "/auth/public_login",
            useSsl = true,
            addedIn = ApiVersion.V031,
            clients = ClientType.DESKTOP)
    @RequestMapping(value = "/auth/public_login", method = RequestMethod.GET)
    @ResponseStatus(HttpStatus.FOUND)
    @Instrumented("api.clientXmlAuth.publicRedirectLogin")
    public void publicRedirectLogin(
            @ClientTypeParam ClientType clientType,
            @RequestParam(value = "full_keychain_key", required = false) String fullKeychainKey,
            @RequestParam(value = "language", required = true) String language,
            @RequestHeader(value = "User-Agent", required = true) String userAgent,
            HttpServletRequest request,
            SafeRedirectHttpServletResponse response) throws Exception {
        // The target is the external gateway URL and the in-browser auth path from configuration,
        // joined as plain strings.
        String redirectRequest = m_app.getString("gateway.external_url")
                + m_app.getString("public.in_browser_auth.path");

        // URIBuilder parses the joined string. A malformed value throws, and the catch-all handler
        // turns that into a 500.
        URIBuilder ub = new URIBuilder(redirectRequest);
        // The keychain key is only forwarded when present and non-empty.
        if (!Strings.isNullOrEmpty(fullKeychainKey)) {
            ub.addParameter("full_keychain_key", fullKeychainKey);
        }
        // Default to English when no language code is given.
        if (StringUtils.isBlank(language)) {
            // Because language is a required parameter, a missing one already fails as a 400. This
            // branch is only reached for a present but blank value such as "language=".
            m_logger.warn(String.format("Public login requested from client: %s, User-Agent: %s without language code "
                    + "request parameter, defaulting to English", clientType, userAgent));
            ub.addParameter("language", "en-us");
        } else {
            ub.addParameter("language", language);
        }

        // The response wrapper has to be told to accept an off-host target before sendRedirect is
        // called.
        response.allowExternalRedirectsWithPotentialSecurityRisk();
        // Parameters appear in the order added: the keychain key first if present, then language.
        response.sendRedirect(ub.toString());
    }

    /**
     * Login info for an already authenticated user.
     */
    @RequestMapping(value = "/auth/logininfo", method = RequestMethod.GET)
    @ResponseBody
    @WithAuthenticatedUser(required = false)
    @Instrumented("api.clientXmlAuth.loginInfo")
    public JAXBElement<LoginResponseViewModel> loginInfo(IAuthenticatedUser user,
        @RequestParam(value = "target_site", required = false) String site,
        @RequestParam(value = "exceptionType", required = false) String exceptionType,
        @RequestParam(value = "errorCode", required = false) String errorCode,
        @RequestParam(value = "full_keychain_key", required = false) String fullKeychainKey,
        @RequestParam(value = "datetime", required = false) String loginTime, @ClientTypeParam ClientType clientType,
        HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The user is null when no authenticated session accompanies the request, since the
        // annotation marks it optional.
        if (user == null) {
            // A caller can name a domain exception and error code. It is rebuilt and thrown, so
            // the matching handler below produces the error response.
            if (exceptionType != null) {
                // rethrow the domain exception described by the request parameters
                ClientXmlAppUtils.throwProvidedDomainException(exceptionType, errorCode);
            }
            // otherwise, throw a generic login failed exception.
            throw new LoginFailedException(CommonErrorCode.LOGIN_FAILED, "Invalid username or password.");
        }

        ISite userSite = m_siteService.getSite(user, user.getSiteId());
        // True when no target site is given or it differs from the user's site namespace. For
        // example, target_site "sales" for a user whose namespace is "" gives true.
        boolean userIsNotSignedInRequestedSite = site == null || !userSite.getUrlNamespace().equals(site);

        // The site mismatch flag and the pass-through parameters go to the service, which builds
        // the response for the existing session.
        return m_clientXmlLoginAppService.xmlLoginInfo(
            user,
            userIsNotSignedInRequestedSite,
            exceptionType,
            errorCode,
            fullKeychainKey,
            loginTime,
            clientType);
    }

    /**
     * Ends the current session, if any, and always answers with a 302 to "/auth".
     */
    @ApiRegistry(
        teamAlias = "vizportal-ops",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.SLOW,
        dependencies = "SessionService",
        supports = "SignOut")
    @ClientXmlApiMethod(
        value = "LogoutUrl",
        url = "/auth/logout",
        useSsl = true,
        addedIn = ApiVersion.V026,
        clients = { ClientType.DESKTOP, ClientType.TABCMD, ClientType.MOBILE })
    @RequestMapping(value = "/auth/logout", method = RequestMethod.GET)
    @ResponseStatus(HttpStatus.FOUND)
    @WithAuthenticatedUser(required = false)
    @Instrumented("api.clientXmlAuth.logout")
    public void logout(IAuthenticatedUser user, @LanguageCodeParam LanguageCode languageCode,
        HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Anonymous callers skip the service call and are only redirected.
        if (user != null) {
            m_clientXmlLoginAppService.logout(user);
        }
        // The target is the fixed path "/auth" without the configured URL prefix, unlike the PKCE
        // redirect.
        response.sendRedirect("/auth");
    }

    /**
     * Logs in with a client certificate when that logon type is enabled. The certificate work is
     * done in xClientCertificateLogin.
     */
    @ClientXmlApiMethod(
        value = "ClientCertificateLoginUrl",
        url = "/auth/client_certificate_login",
        useSsl = true,
        addedIn = ApiVersion.V031,
        clients = { ClientType.DESKTOP, ClientType.MOBILE, ClientType.TABCMD })
    @RequestMapping(value = "/auth/client_certificate_login", method = RequestMethod.POST)
    @ResponseBody
    @Instrumented("api.clientXmlAuth.clientCertificateLogin")
    public JAXBElement<LoginResponseViewModel> clientCertificateLogin(
        @RequestParam(value = "target_site", required = false) String site, @ClientTypeParam ClientType clientType,
        HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The configuration check comes first, so a disabled setup answers 401 with
        // CLIENT_CERTIFICATE_LOGIN_NOT_ENABLED before any certificate is read.
        if (!m_authenticationConfigService.isClientCertificateLogonEnabled()) {
            throw new LoginFailedException(CommonErrorCode.CLIENT_CERTIFICATE_LOGIN_NOT_ENABLED,
                "Client certificate login is not enabled");
        }

        return xClientCertificateLogin(site, clientType, request, response);
    }

    /**
     * Logs in through SPNEGO with a Kerberos token taken from the Authorization header,
     * challenging the client when no token is sent.
     */
    @ClientXmlApiMethod(
        value = "KerberosLoginUrl",
        url = "/kerberos",
        useSsl = false,
        addedIn = ApiVersion.V031,
        clients = { ClientType.DESKTOP, ClientType.MOBILE })
    @RequestMapping(value = "/kerberos", method = RequestMethod.POST)
    @ResponseBody
    @Instrumented("api.clientXmlAuth.kerberosLogin")
    public JAXBElement<LoginResponseViewModel> kerberosLogin(
        @RequestParam(value = "target_site", required = false) String site, @ClientTypeParam ClientType clientType,
        HttpServletRequest request, HttpServletResponse response) throws Exception {
        // With Kerberos turned off in configuration, every call fails as a 401 with
        // KERBEROS_SSO_FAILURE and no challenge header.
        if (!m_app.getBool("wgserver.kerberos.enabled")) {
            throw new LoginFailedException(CommonErrorCode.KERBEROS_SSO_FAILURE, "Bad request");
        }

        // The Kerberos token comes in the HTTP Authorization header
        String auth = request.getHeader(AUTHZ_HEADER);

        // No Negotiate token: challenge the client.
        if (Strings.isNullOrEmpty(auth) || !auth.startsWith(NEGOTIATE + " ")) {
            // The challenge header is set before throwing. The authentication handler keeps it and
            // returns 401, which prompts the client to retry with a Negotiate token.
            response.setHeader(AUTHN_HEADER, NEGOTIATE);
            throw new LoginFailedException(CommonErrorCode.KERBEROS_SSO_FAILURE, "Kerberos 401");
        }

        // Drops the "Negotiate " prefix (9 letters plus a space, so the token starts at index 10).
        String inputToken = auth.substring(NEGOTIATE.length() + 1);

        RemoteIPChain remoteIpChain = m_remoteIP.createRemoteIPChain(request);

        // Do the login, get session ID
        KerberosLoginResult result;
        // Only this call is guarded. Other exceptions reach their own handlers unchanged.
        try {
            result = m_clientXmlLoginAppService.kerberosLogin(
                inputToken,
                remoteIpChain,
                site, // the site to log into, may be specified by client as target_site
                m_remoteIP.getServerUrl(request),
                clientType);
        } catch (MissingDataException | AmbiguousSiteException ex) {
          // Report these as a Kerberos 401.
          m_logger.warn(String.format("Failed to perform kerberosLogin with siteUrlName: %s", site), ex);
          // An AmbiguousSiteException thrown here becomes a 401 instead of reaching the 200
          // handler that lists the accessible sites.
          throw new LoginFailedException(CommonErrorCode.KERBEROS_SSO_FAILURE, "Kerberos 401");
        }

        // The result's getter is not typed to the view model, so the cast is unchecked.
        @SuppressWarnings("unchecked")
        JAXBElement<LoginResponseViewModel> loginResponse =
            (JAXBElement<LoginResponseViewModel>) result.getResult();

        String sessionId = loginResponse.getValue().getWorkgroupSessionId();

        // A non-empty output token is returned to the client in WWW-Authenticate after the
        // Negotiate prefix, so the client can complete the exchange.
        String outputToken = result.getOutputToken();
        if (!Strings.isNullOrEmpty(outputToken)) {
            response.setHeader(AUTHN_HEADER, NEGOTIATE + " " + outputToken);
        }

        // Set the session cookie
        m_sessionResolverService.setAuthenticatedUserInResponse(request, response, sessionId);

        return loginResponse;
    }


    /**
     * Exchanges a PKCE code verifier and authorization code for a session, then redirects the
     * client to loginInfo, which returns the XML for that session.
     */
    @ClientXmlApiMethod(
            value = "PKCELoginUrl",
            url = "/auth/pkce",
            useSsl = false,
            addedIn = ApiVersion.V031,
            clients = { ClientType.DESKTOP, ClientType.MOBILE },
            featureFlag = "PKCE")
    @RequestMapping(value = "/auth/pkce", method = RequestMethod.POST)
    @ResponseStatus(HttpStatus.FOUND)
    @Instrumented("api.clientXmlAuth.pkceLogin")
    public void pkceLogin(@RequestParam(value = "code_verifier", required = true) String codeVerifier,
                                    @RequestParam(value = "authorization_code", required = true) String authorizationCode,
                                    HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Do the login, get session ID
        RemoteIPChain remoteIpChain = m_remoteIP.createRemoteIPChain(request);

        // Unlike the other logins, no site, client type or server URL is passed; only the two
        // codes and the IP chain are.
        JAXBElement<LoginResponseViewModel> loginResponse = m_clientXmlLoginAppService.pkceLogin(codeVerifier,
                authorizationCode, remoteIpChain);

        String sessionId = loginResponse.getValue().getWorkgroupSessionId();

        // Set the session cookie
        m_sessionResolverService.setAuthenticatedUserInResponse(request, response, sessionId);

        // redirect
        String vizportalUrlRoot =  m_app.getString("vizportal.urlprefix") + "/api/clientxml";
        // The redirect target is built from the raw prefix setting with no slash normalization,
        // then the clientxml root and the login info path are appended.
        String uriToRedirect =  vizportalUrlRoot + "/auth/logininfo";
        response.sendRedirect(uriToRedirect);
    }

    /**
     * Logs in through SSPI/NTLM by trusting the remote user header, when that mode is enabled in
     * configuration.
     */
    @ClientXmlApiMethod(
        value = "SspiLoginUrl",
        url = "/sspi",
        useSsl = false,
        addedIn = ApiVersion.V031,
        clients = { ClientType.DESKTOP, ClientType.MOBILE })
    @RequestMapping(value = "/sspi", method = RequestMethod.POST)
    @ResponseBody
    @Instrumented("api.clientXmlAuth.sspiLogin")
    public JAXBElement<LoginResponseViewModel> sspiLogin(
            @RequestParam(value = "target_site", required = false) String site, @ClientTypeParam ClientType clientType,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        // With the setting off, the call fails as a 401 with SSPI_SSO_FAILURE.
        if (!m_app.getBool("wgserver.sspi.ntlm")) {
            throw new LoginFailedException(CommonErrorCode.SSPI_SSO_FAILURE, "Bad request");
        }

        // The username is read from a request header inside xRemoteUserLogin, not from a request
        // parameter.
        return xRemoteUserLogin(site, clientType, request, response);
    }

    // Client certificate authentication.
    private JAXBElement<LoginResponseViewModel> xClientCertificateLogin(String site,
            ClientType clientType, HttpServletRequest request, HttpServletResponse response) throws Exception {


        // The chain is built from the request before the certificate data is read.
        RemoteIPChain remoteIPChain = m_remoteIP.createRemoteIPChain(request);

        // The certificate and the CN both come from the request, by means of the shared client app
        // utilities.
        String base64EncodedCertificate = ClientAppUtils.getCertificateFromHeader(request);

        String cn = ClientAppUtils.getCnFromRequest(request);

        // This call passes the host and port rather than the server URL that the other logins
        // pass.
        JAXBElement<LoginResponseViewModel> loginResponse = m_clientXmlLoginAppService.certificateLogin(remoteIPChain,
            site, m_remoteIP.getHostAndPort(request), clientType, base64EncodedCertificate, cn);

        String sessionId = loginResponse.getValue().getWorkgroupSessionId();

        m_sessionResolverService.setAuthenticatedUserInResponse(request, response, sessionId);

        return loginResponse;
    }

    // Remote User Authentication via the X-Remote-User header.
    private JAXBElement<LoginResponseViewModel> xRemoteUserLogin(String site,
            ClientType clientType, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The header value is passed on as given, and is null when the header is absent.
        String username = request.getHeader("X-Remote-User");

        RemoteIPChain remoteIPChain = m_remoteIP.createRemoteIPChain(request);

        JAXBElement<LoginResponseViewModel> loginResponse =
                m_clientXmlLoginAppService.ssoLogin(username, remoteIPChain, site,
                        m_remoteIP.getServerUrl(request), clientType);

        String sessionId = loginResponse.getValue().getWorkgroupSessionId();

        m_sessionResolverService.setAuthenticatedUserInResponse(request, response, sessionId);

        return loginResponse;
    }

    /**
     * Maps missing parameters, upload failures and empty JPA results to 400, with a localized
     * bad-request message and the exception text as details.
     */
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ExceptionHandler({ MissingServletRequestParameterException.class, FileUploadException.class,
        NoResultException.class })
    @ResponseBody
    @Instrumented("api.clientXmlAuth.exception.User")
    JAXBElement<ErrorViewModel> handleUserException(final Exception ex, @RequestIdParam String requestId,
        @LanguageCodeParam LanguageCode languageCode) {
        // Expected failures are logged at info level without a stack trace.
        logException(ex);
        return m_clientXmlSystemAppService.createErrorResponse(
            ClientXmlAppUtils.getErrorCode(ex, null),
            m_localizedStrings.get("errors.xmlapi.bad_request", languageCode),
            ex.getMessage(), requestId);
    }

    /**
     * Maps failed logins, invalid sessions and missing data to 401. These are the exceptions the
     * login endpoints throw for bad credentials or disabled methods.
     */
    @ResponseStatus(HttpStatus.UNAUTHORIZED)
    @ExceptionHandler({ LoginFailedException.class, InvalidSessionException.class, MissingDataException.class })
    @ResponseBody
    @Instrumented("api.clientXmlAuth.exception.Authentication")
    JAXBElement<ErrorViewModel> handleAuthenticationException(final Exception ex, @RequestIdParam String requestId,
        @LanguageCodeParam LanguageCode languageCode) {
        logException(ex);

        String message;
        // A failed login whose error code matches SYSTEM_USER_NOT_FOUND gets its own message that
        // includes the configured server name. The codes are compared as values.
        if (ex instanceof LoginFailedException
                && ((LoginFailedException) ex).getErrorCode().getErrorCode() == CommonErrorCode.SYSTEM_USER_NOT_FOUND.getErrorCode()) {
            String serverName = m_app.getString("wgserver.name");
            message = m_localizedStrings.get("errors.xmlapi.system_user_not_found", languageCode, serverName);
        } else {
            message = m_localizedStrings.get("errors.xmlapi.unauthorized", languageCode);
        }

        return m_clientXmlSystemAppService.createErrorResponse(
            ClientXmlAppUtils.getErrorCode(ex, null),
            message,
            ex.getMessage(),
            requestId);
    }

    /**
     * An ambiguous site answers 200 rather than an error status, and the body lists the sites the
     * user can reach, built by the login service.
     */
    @ResponseStatus(HttpStatus.OK)
    @ExceptionHandler(AmbiguousSiteException.class)
    @ResponseBody
    @Instrumented("api.clientXmlAuth.exception.UnresolvedSite")
    JAXBElement<ErrorViewModel> handleUnresolvedSiteException(AmbiguousSiteException ex, @RequestIdParam String requestId,
        @LanguageCodeParam LanguageCode languageCode) {
        logException(ex);
        return m_clientXmlLoginAppService.createErrorResponse(ex.getAccessibleSites());
    }

    /**
     * Site unavailability answers 200. The exception's own message and details are used instead of
     * a localized string.
     */
    @ResponseStatus(HttpStatus.OK)
    @ExceptionHandler(SiteUnavailableException.class)
    @ResponseBody
    @Instrumented("api.clientXmlAuth.exception.SiteUnavailable")
    JAXBElement<ErrorViewModel> handleSiteUnavailableException(final SiteUnavailableException ex,
        @RequestIdParam String requestId, @LanguageCodeParam LanguageCode languageCode) {
        logException(ex);
        // The second argument to getErrorCode is 100 here and null in the bad-request,
        // authentication and license handlers.
        return m_clientXmlSystemAppService.createErrorResponse(
            ClientXmlAppUtils.getErrorCode(ex, 100),
            ex.getMessage(), ex.getDetails(), requestId);
    }

    /**
     * A suspended site answers 200, taking the code straight from the exception's error code.
     */
    @ResponseStatus(HttpStatus.OK)
    @ExceptionHandler(SiteSuspendedException.class)
    @ResponseBody
    @Instrumented("api.clientXmlAuth.exception.SiteSuspended")
    JAXBElement<ErrorViewModel> handleSiteSuspendedException(SiteSuspendedException ex,
        @RequestIdParam String requestId, @LanguageCodeParam LanguageCode languageCode) {
        logException(ex);
        return m_clientXmlSystemAppService.createErrorResponse(
            ex.getErrorCode().getErrorCode(),
            m_localizedStrings.get("errors.xmlapi.site_suspended", languageCode),
            ex.getMessage(), requestId);
    }

    /**
     * A locked site answers 200 in the same way, with the site-locked message.
     */
    @ResponseStatus(HttpStatus.OK)
    @ExceptionHandler(SiteLockedException.class)
    @ResponseBody
    @Instrumented("api.clientXmlAuth.exception.SiteLocked")
    JAXBElement<ErrorViewModel> handleSiteLockedException(SiteLockedException ex, @RequestIdParam String requestId,
                                                          @LanguageCodeParam LanguageCode languageCode) {
        logException(ex);
        return m_clientXmlSystemAppService.createErrorResponse(
                ex.getErrorCode().getErrorCode(),
                m_localizedStrings.get("errors.xmlapi.site_locked", languageCode),
                ex.getMessage(), requestId);
    }

    /**
     * Maps permission and disabled-resource failures to 403.
     */
    @ResponseStatus(HttpStatus.FORBIDDEN)
    @ExceptionHandler({ PermissionDeniedException.class, ResourceDisabledException.class })
    @ResponseBody
    @Instrumented("api.clientXmlAuth.exception.PermissionDenied")
    JAXBElement<ErrorViewModel> handlePermissionDeniedException(Exception ex, @RequestIdParam String requestId,
        @LanguageCodeParam LanguageCode languageCode) {
        logException(ex);

        String message;
        // A permission failure with the SITE_USER_NOT_FOUND code gets a message that names the
        // configured server instead of the generic forbidden text.
        if (ex instanceof PermissionDeniedException
                && ((PermissionDeniedException) ex).getErrorCode().getErrorCode() == CommonErrorCode.SITE_USER_NOT_FOUND.getErrorCode()) {
            String serverName = m_app.getString("wgserver.name");
            message = m_localizedStrings.get("errors.xmlapi.site_user_not_found", languageCode, serverName);
        } else {
            message = m_localizedStrings.get("errors.xmlapi.forbidden", languageCode);
        }

        return m_clientXmlSystemAppService.createErrorResponse(
            ClientXmlAppUtils.getErrorCode(ex, 100),
            message,
            ex.getMessage(), requestId);
    }

    /**
     * Redirects to another pod with a 301. The Location is set by hand and no body is written.
     */
    @ResponseStatus(HttpStatus.MOVED_PERMANENTLY)
    @ExceptionHandler(RedirectToOtherPodException.class)
    @ResponseBody
    @Instrumented("api.clientXmlAuth.exception.RedirectToOtherPod")
    void handleRedirectToOtherPodException(final RedirectToOtherPodException ex,
        final HttpServletRequest request, final HttpServletResponse response) {
        logException(ex);

        // Append the original requested path and query to the redirect URL.
        String location = ex.getRedirectURL() + request.getRequestURI();
        // Keeps the caller's path and query. For example, redirect URL R and request
        // "/api/clientxml/auth/login?x=1" give R + "/api/clientxml/auth/login?x=1".
        if (request.getQueryString() != null) {
            location += "?" + request.getQueryString();
        }
        // Location is set directly on the response, not through sendRedirect, so the 301 status
        // from the annotation stays.
        response.setHeader("Location", location);

        // HTTP 301 responses can be cached, so the response is set to expire in 30 days.
        response.setDateHeader("Expires", DateTime.now().plusDays(30).getMillis());
    }

    /**
     * Maps not-found errors to 404, including TypeMismatchException from parameters that cannot be
     * converted.
     */
    @ResponseStatus(HttpStatus.NOT_FOUND)
    @ExceptionHandler({ TypeMismatchException.class, Return404Exception.class, NotFoundException.class })
    @ResponseBody
    @Instrumented("api.clientXmlAuth.exception.NotFound")
    JAXBElement<ErrorViewModel> handleNotFoundException(Exception ex, @RequestIdParam String requestId,
        @LanguageCodeParam LanguageCode languageCode) {
        logException(ex);
        return m_clientXmlSystemAppService.createErrorResponse(
                ClientXmlAppUtils.getErrorCode(ex, 100),
                m_localizedStrings.get("errors.xmlapi.not_found", languageCode),
                ex.getMessage(), requestId);
    }

    /**
     * A license failure answers 403 with a fixed English message instead of a localized one.
     */
    @ResponseStatus(HttpStatus.FORBIDDEN)
    @ExceptionHandler(ServerUnlicensedException.class)
    @ResponseBody
    @Instrumented("api.clientXmlAuth.exception.License")
    JAXBElement<ErrorViewModel> handleLicenseException(ServerUnlicensedException ex, @RequestIdParam String requestId,
        @LanguageCodeParam LanguageCode languageCode) {
        logException(ex);
        return m_clientXmlSystemAppService.createErrorResponse(
            ClientXmlAppUtils.getErrorCode(ex, null),
            "Failed to acquire license for the server",
            ex.getMessage(), requestId);
    }

    /**
     * Maps repository failures to 500. It logs the full stack trace at error level and returns a
     * fixed message.
     */
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    @ExceptionHandler(PersistenceException.class)
    @ResponseBody
    @Instrumented("api.clientXmlAuth.exception.Persistence")
    JAXBElement<ErrorViewModel> handlePersistenceException(Exception ex, @RequestIdParam String requestId,
        @LanguageCodeParam LanguageCode languageCode) {
        logExceptionWithStackTrace(ex);
        return m_clientXmlSystemAppService.createErrorResponse(
                ClientXmlAppUtils.getErrorCode(ex, 100),
                "Tableau Server cannot complete the operation because the repository is not available. "
                        + "Wait a few minutes and then try to publish again.",
                ex.getMessage(), requestId);
    }

    /**
     * With no exception types listed, Spring takes them from the Exception parameter, so this
     * handles any exception that no more specific handler matches.
     */
    @SuppressWarnings("unused")
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    @ExceptionHandler
    @ResponseBody
    @Instrumented("api.clientXmlAuth.exception.Unexpected")
    JAXBElement<ErrorViewModel> handleUnexpectedException(Exception ex, @RequestIdParam String requestId,
        @LanguageCodeParam LanguageCode languageCode) {
        logExceptionWithStackTrace(ex);
        // The details field carries only the exception's simple class name, not its message.
        return m_clientXmlSystemAppService.createErrorResponse(
                ClientXmlAppUtils.getErrorCode(ex, 100),
                m_localizedStrings.get("errors.xmlapi.internal_server_error", languageCode),
                ex.getClass().getSimpleName(), requestId);
    }

    /**
     * An unverified user answers 200. The message is the root message of the exception chain, and
     * the details are empty.
     */
    @ResponseStatus(HttpStatus.OK)
    @ExceptionHandler(UnverifiedUserException.class)
    @ResponseBody
    @Instrumented("api.clientXmlAuth.exception.UnverifiedUser")
    JAXBElement<ErrorViewModel> handleUnverifiedUserException(Exception exc, @RequestIdParam String requestId,
                                                                 @LanguageCodeParam LanguageCode languageCode) {
        logException(exc);
        return m_clientXmlSystemAppService.createErrorResponse(
                ClientXmlAppUtils.getErrorCode(exc, 100),
                ClientXmlAppUtils.getThrowableRootMessage(exc),
                "", requestId);
    }

    /**
     * An invalid site name answers 400. It is logged with a stack trace and returns only the class
     * name as details.
     */
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ExceptionHandler(InvalidSiteNameException.class)
    @ResponseBody
    @Instrumented("api.clientXmlAuth.exception.InvalidSiteName")
    JAXBElement<ErrorViewModel> handleInvalidSiteNameException(Exception ex, @RequestIdParam String requestId,
                                                               @LanguageCodeParam LanguageCode languageCode) {
        logExceptionWithStackTrace(ex);
        return m_clientXmlSystemAppService.createErrorResponse(
                ClientXmlAppUtils.getErrorCode(ex, 100),
                m_localizedStrings.get("errors.xmlapi.invalid_parameter", languageCode),
                ex.getClass().getSimpleName(), requestId);
    }

    /**
     * Logs the class name and message only, at info level. The handlers use it for expected client
     * errors.
     */
    private void logException(Exception ex) {
        m_logger.info(ex.getClass().getName() + ": " + ex.getMessage());
    }

    /**
     * Logs at error level with the stack trace. It is used for repository failures, invalid site
     * names and unexpected exceptions.
     */
    private void logExceptionWithStackTrace(Exception ex) {
        m_logger.error(ex.getClass().getName() + ": " + ex.getMessage(), ex);
    }
}
