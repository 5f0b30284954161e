/*
 * Builds the XML handshake reply a client receives when it opens a session, along with a
 * stand-alone system status reply and an error wrapper. performHandshake first checks that the
 * request reached the right pod or canonical host. It then fills an Authinfo root with ports, SSL
 * and login flags, the session public key and authenticity token, version data, the API methods
 * offered to this client type and version, quotas, system status and the accepted authentication
 * types; signed-in callers also get their user and site data and settings. Most values are read
 * from IAppConfig on each call. The per-version method table is built once in init, which must run
 * before any handshake.
 */
package com.elverel.api.clientxml.impl;

import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.elverel.api.clientxml.ApiVersion;
import com.elverel.api.clientxml.ClientType;
import com.elverel.api.clientxml.IClientXmlHandshakeAppService;
import com.elverel.api.clientxml.IClientXmlLoginAppService;
import com.elverel.api.clientxml.viewmodels.AuthenticationListViewModel;
import com.elverel.api.clientxml.viewmodels.Authinfo;
import com.elverel.api.clientxml.viewmodels.ErrorViewModel;
import com.elverel.api.clientxml.viewmodels.MethodListViewModel;
import com.elverel.api.clientxml.viewmodels.ObjectFactory;
import com.elverel.api.clientxml.viewmodels.QuotaViewModel;
import com.elverel.api.clientxml.viewmodels.SettingsViewModelFactory;
import com.elverel.api.clientxml.viewmodels.SimpleSiteUserViewModel;
import com.elverel.api.clientxml.viewmodels.SystemStatusViewModel;
import com.elverel.api.clientxml.viewmodels.VersionViewModel;
import com.elverel.api.util.DesktopClientVersion;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.session.SessionCookieResolver;
import com.elverel.core.util.IRemoteIP;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.nativeapi.INativeApiManager;
import com.elverel.domain.nativeapi.INativeApiVersion;
import com.elverel.domain.site.IPodAwarenessService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.IAuthenticationConfigurationService;
import com.elverel.domain.user.auth.ISessionService;
import com.elverel.domain.user.auth.PublicKey;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBElement;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.w3c.dom.Element;

@Service
public class ClientXmlHandshakeAppService implements IClientXmlHandshakeAppService {
    static final String CONFIG_PARAMETER_GATEWAY_PORT = "gateway.public.port";
    static final String CONFIG_PARAMETER_SSL_PORT = "ssl.port";
    static final String CONFIG_PARAMETER_SSL_ENABLED = "ssl.enabled";
    static final String CONFIG_PARAMETER_SSL_REDIRECT = "ssl.redirect";
    static final String CONFIG_PARAMETER_PROXY_LOGIN = "ssl.proxy_login";
    static final String CONFIG_PARAMETER_MAX_DOC_VERSION = "max_allowed_document_version";
    static final String CONFIG_PARAMETER_PUBLIC_STORAGE_QUOTA = "public.quota.storage.mb";
    static final String CONFIG_PARAMETER_PUBLIC_ROW_LIMIT = "public.quota.row_limit";
    static final String EXTERNAL_BROWSER_OAUTH_FEATURE = "ExternalBrowserOAuth";
    static final String EXTERNAL_BROWSER_OAUTH_SETTING = "wgserver.authentication.desktop_externalbrowser";

    /**
     * Creates every JAXB view model this class returns and wraps root models in JAXBElement
     * instances.
     */
    private final ObjectFactory m_objectFactory = new ObjectFactory();

    private final IAppConfig m_app;
    private final IAuthenticationConfigurationService m_authenticationConfigService;
    private final IRemoteIP m_remoteIP;
    private final INativeApiManager m_nativeApiManager;
    private final ISessionService m_sessionService;
    private final SessionCookieResolver m_sessionResolverService;
    private final ISiteService m_siteService;
    private final IClientXmlLoginAppService m_xmlLoginAppService;
    private final ClientXmlMetadataRelationshipAppService m_clientXmlMetadataRelationshipAppService;
    private final SettingsViewModelFactory m_settingsViewModelFactory;
    private final IPodAwarenessService m_podAwarenessService;
    private final IFeatureActivationService m_featureActivationService;

    /**
     * Maps each ApiVersion to the method definitions advertised for it, in the order they are
     * emitted. It stays null until init runs, so createApiListElement cannot be used before then.
     */
    private Map<ApiVersion, List<ApiMethodDefinition>> m_apiVersionTable;

    @Autowired
    public ClientXmlHandshakeAppService(IAppConfig app,
                                        IAuthenticationConfigurationService authenticationConfigService,
                                        IRemoteIP remoteIP,
                                        INativeApiManager nativeApiManager,
                                        ISessionService sessionService,
                                        SessionCookieResolver sessionResolverService,
                                        ISiteService siteService,
                                        IClientXmlLoginAppService loginAppService,
                                        ClientXmlMetadataRelationshipAppService clientXmlMetadataRelationshipAppService,
                                        SettingsViewModelFactory settingsViewModelFactory,
                                        IPodAwarenessService podAwarenessService,
                                        IFeatureActivationService featureActivationService) throws Exception {
        m_app = app;
        m_authenticationConfigService = authenticationConfigService;
        m_remoteIP = remoteIP;
        m_nativeApiManager = nativeApiManager;
        m_sessionService = sessionService;
        m_sessionResolverService = sessionResolverService;
        m_siteService = siteService;
        m_xmlLoginAppService = loginAppService;
        m_clientXmlMetadataRelationshipAppService = clientXmlMetadataRelationshipAppService;
        m_settingsViewModelFactory = settingsViewModelFactory;
        m_podAwarenessService = podAwarenessService;
        m_featureActivationService = featureActivationService;
    }

    /**
     * Spring calls this after constructor injection, so m_app is available; the table is built
     * once per instance from the configuration seen at that time.
     */
    @PostConstruct
    public void init() {
        m_apiVersionTable = ApiVersionTableBuilder.buildTable(m_app);
    }


    /**
     * Allows a session to be established and perform setup tasks, including
     * API version discovery and restriction, and retrieval of public key.
     */
    @Override
    public Authinfo performHandshake(IAuthenticatedUser user,
                                     ClientType clientType,
                                     String dateTime,
                                     Double api,
                                     String fullKeychainKey,
                                     LanguageCode languageCode,
                                     String siteUrlNamespace,
                                     HttpServletRequest request,
                                     HttpServletResponse response) throws
                                                                   Exception {

        // The resolved server URL is the host the pod checks compare against.
        String requestHost = m_remoteIP.getServerUrl(request);

        // A supplied site namespace takes priority and is checked against the pod; only without
        // one does the canonical-host check apply.
        if (siteUrlNamespace != null) {
            m_podAwarenessService.validateOnCorrectPod(siteUrlNamespace, null, requestHost);
        } else if (clientType != ClientType.TABCMD) {
            // Note: tabcmd is excluded from having to go through canonical name.
            m_podAwarenessService.validateAccessedThroughCanonicalName(m_remoteIP.getServerUrl(request));
        }

        // This flag feeds three places: the root ssl attribute, the choice of login public key,
        // and each advertised method's SSL flag.
        boolean isSSLRequest = m_remoteIP.determineSSL(request);

        Authinfo authInfo = createRootElement(user, clientType, isSSLRequest);

        // Anonymous callers get a key bound to a new login session; signed-in callers get the key
        // of their existing session.
        PublicKey publicKey = getPublicKey(user, isSSLRequest);

        authInfo.setExponent(publicKey.getPublicKeyExp());
        authInfo.setModulus(publicKey.getPublicKeyMod());

        // For an anonymous caller the new login session token is both written into the response by
        // the cookie resolver and returned as the authenticity token, so both carry the same
        // value.
        if (user == null) {
            String sessionToken = publicKey.getSessionToken();

            m_sessionResolverService.setAuthenticatedUserInResponse(request, response, sessionToken);

            authInfo.setAuthenticityToken(sessionToken);
        } else {
            authInfo.setAuthenticityToken(user.getSession().getAuthenticityToken());
        }

        // The same chosen version names the version element and selects the method list, so the
        // two always agree.
        ApiVersion clientApiVersion = SupportedApiVersion.pickClientApiVersion(api);
        VersionViewModel versionViewModel = createVersionElement(clientApiVersion);
        // This runs after createVersionElement, so for the two matched builds the fixed product
        // and external versions replace the native API values.
        if (isReleased201820Client(request))
        {
            versionViewModel.setProductVersion("2018.2");
            versionViewModel.setExternalVersion("2018.2.0");
        }
        authInfo.setVersion(versionViewModel);

        authInfo.setApi(createApiListElement(clientType, clientApiVersion, isSSLRequest));

        // With public mode off the row limit is an empty string, and the same value goes to both
        // quotas and system status; getSystemStatus reads the row limit without this check.
        String rowLimit;
        if (m_app.getBool("public.enabled")) {
            rowLimit = getPlainRowLimit();
        } else {
            rowLimit = "";
        }
        authInfo.setDefaultQuotas(createDefaultQuotasElement(rowLimit));
        authInfo.setSystemStatus(createSystemStatusElement(rowLimit));

        // Only desktop clients have their user agent parsed; every other client passes null, which
        // canDesktopClientHandlePublicInBrowserAuthMode treats as able to use public in-browser
        // auth.
        DesktopClientVersion dcv = clientType == ClientType.DESKTOP
                                   ? DesktopClientVersion.parseFromUserAgent(request.getHeader("user-agent"))
                                   : null;
        authInfo.setAuthentication(createAuthenticationElement(clientType, dcv));

        // User and settings elements are added only for a caller who is already signed in;
        // anonymous replies leave them unset.
        if (user != null) {

            ISite site = m_siteService.getSite(user);
            authInfo.setUser(createUserElement(user, site));
            authInfo.setSettings(m_settingsViewModelFactory.createViewModel(user));
        }

        return authInfo;
    }

    /**
     * Requires a full match: a run with no dots, a whitespace character, then the build number up
     * to the first semicolon. For example, "Client 1.2.3; x" yields "1.2.3", while a string with
     * no semicolon after the whitespace fails to match.
     */
    private static final Pattern USER_AGENT_PATTERN = Pattern.compile("[^\\.]*\\s(?<buildnumber>[^;]+);.*");

    /**
     * Returns true only when the captured build number exactly equals one of the two listed
     * strings; a missing header or a user agent that does not match the pattern gives false.
     */
    boolean isReleased201820Client(HttpServletRequest request) 
    {
        String userAgent = request.getHeader("user-agent");
        if (userAgent == null)
        {
            return false;
        }
        Matcher matcher = USER_AGENT_PATTERN.matcher(userAgent);
        if (!matcher.matches())
        {
            return false;
        }

        // The named group is not optional, so after a successful match it is never null.
        String buildNumber = matcher.group("buildnumber");
        return buildNumber.equals("20182.18.0627.2230") || buildNumber.equals("20182.18.0816.1427");
    }


    /**
     * Allows a caller who already has an established connection with the
     * Services Gateway to retrieve current system status information.
     */
    @Override
    public JAXBElement<SystemStatusViewModel> getSystemStatus(String fullKeychainKey,
                                                              String datetime) throws Exception {
        // Unlike performHandshake, this reads the row limit straight from configuration, whether
        // or not public mode is on.
        String rowLimit = m_app.getString(CONFIG_PARAMETER_PUBLIC_ROW_LIMIT);
        SystemStatusViewModel systemStatusViewModel = createSystemStatusElement(rowLimit);
        return m_objectFactory.createSystemStatus(systemStatusViewModel);
    }

    /**
     * The SSL flag only matters for the anonymous path; signed-in callers' keys come from their
     * existing session.
     */
    PublicKey getPublicKey(IAuthenticatedUser user, boolean isSslRequest) throws IOException {
        if (user == null) {
            return m_sessionService.getPublicKeyForLoginSession(isSslRequest);
        } else {
            return m_sessionService.getPublicKey(user.getSession());
        }
    }

    /**
     * Fills only configuration- and service-derived flags; key, version, methods and the other
     * children are attached later by performHandshake.
     */
    Authinfo createRootElement(IAuthenticatedUser user, ClientType clientType, boolean isSSLRequest) throws Exception {
        Authinfo authInfo = m_objectFactory.createAuthinfo();

        authInfo.setSsl(isSSLRequest);
        authInfo.setHttpPort(m_app.getInt(CONFIG_PARAMETER_GATEWAY_PORT));
        authInfo.setSslPort(m_app.getInt(CONFIG_PARAMETER_SSL_PORT));

        // If we authenticate via SAML, then we don't need credentials from the user.
        authInfo.setNeedsCredentials(!m_xmlLoginAppService.useSAML(clientType));

        authInfo.setMultiSiteEnabled(m_siteService.isMultiSite());
        authInfo.setSiteLookupExternal(m_authenticationConfigService.isSiteLookupExternal());

        authInfo.setSyncClientEnabled(m_app.getBool("saas.bridge.enabled"));

        authInfo.setDelegation(m_app.getBool("wgserver.delegation.enabled"));

        return authInfo;
    }

    /**
     * Walks the definitions for this version in table order and keeps only those used by the given
     * client type. It relies on the table holding an entry for every version pickClientApiVersion
     * can return, since a missing entry leaves apiMap null.
     */
    MethodListViewModel createApiListElement(
            ClientType clientType, ApiVersion api, boolean isSSLRequst) throws Exception {

        MethodListViewModel apiElement = m_objectFactory.createMethodListViewModel();

        boolean sslEnabled = m_app.getBool(CONFIG_PARAMETER_SSL_ENABLED);
        boolean sslLogin = m_app.getBool(CONFIG_PARAMETER_PROXY_LOGIN);

        ApiMethodViewModelFactory elementfactory = new ApiMethodViewModelFactory();

        List<ApiMethodDefinition> apiMap = m_apiVersionTable.get(api);

        for (ApiMethodDefinition methodDef : apiMap) {
            if (methodDef.isUsedByClient(clientType)) {
                // SSL availability is read once per call, and the method's own useSsl value serves
                // as the login-like flag in calculateSSL.
                boolean sslflag = calculateSSL(sslEnabled, sslLogin, isSSLRequst, methodDef.useSsl());
                Element elem = elementfactory.createViewModel(methodDef, sslflag);
                apiElement.getAny().add(elem);
            }
        }

        return apiElement;
    }

    VersionViewModel createVersionElement(ApiVersion clientVersion) {
        VersionViewModel versionElement = m_objectFactory.createVersionViewModel();
        versionElement.setVersion(clientVersion.getName());
        versionElement.setApiVersion(clientVersion.getName());
        // Version and apiVersion echo the client's negotiated version, while serverApiVersion
        // always reports the server's current one.
        versionElement.setServerApiVersion(SupportedApiVersion.getCurrentVersion().getName());

        INativeApiVersion nativeApiVersion = m_nativeApiManager.getNativeApiVersion();
        versionElement.setDocumentVersion(nativeApiVersion.getDocumentVersion());
        versionElement.setProductVersion(nativeApiVersion.getProductVersion());
        versionElement.setBuild(nativeApiVersion.getBuildInfo());
        versionElement.setExternalVersion(nativeApiVersion.getExternalVersion());

        versionElement.setMobileApiVersion(SupportedApiVersion.getCurrentMobileApiVersion().getVersionStr());

        versionElement.setMetadataApiVersion(m_clientXmlMetadataRelationshipAppService.getMetadataApiVersion());

        // The max allowed document version is set only when the configured string is non-empty;
        // otherwise the element keeps its default.
        String maxAllowedDocumentVersion = m_app.getString(CONFIG_PARAMETER_MAX_DOC_VERSION);
        if (!Strings.isNullOrEmpty(maxAllowedDocumentVersion)) {
            versionElement.setMaxAllowedDocumentVersion(maxAllowedDocumentVersion);
        }

        // Public mode reports "restricted" publishing; any other setup reports "unrestricted".
        if (m_app.getBool("public.enabled")) {
            versionElement.setPublishingMethod("restricted");
        } else {
            versionElement.setPublishingMethod("unrestricted");
        }

        return versionElement;
    }

    /**
     * Maintenance, publishing and accounts flags are fixed values here; only the row limit and
     * storage quota vary, with the quota read from configuration.
     */
    SystemStatusViewModel createSystemStatusElement(String rowLimit) {
        SystemStatusViewModel systemStatus = m_objectFactory.createSystemStatusViewModel();
        systemStatus.setMaintenance(false);
        systemStatus.setPublishingAllowed(true);
        systemStatus.setAccountsEnabled(true);
        systemStatus.setDefaultRowLimit(rowLimit);
        systemStatus.setDefaultQuota(m_app.getInt(CONFIG_PARAMETER_PUBLIC_STORAGE_QUOTA));

        // systemMessage is omitted
        return systemStatus;
    }

    /**
     * The storage limit uses the same configuration key as the system status default quota, so
     * both report the same figure.
     */
    QuotaViewModel createDefaultQuotasElement(String rowLimit) {
        QuotaViewModel defaultQuotas = m_objectFactory.createQuotaViewModel();
        defaultQuotas.setStorageLimit(m_app.getInt(CONFIG_PARAMETER_PUBLIC_STORAGE_QUOTA));
        defaultQuotas.setRowLimit(rowLimit);
        return defaultQuotas;
    }

    /**
     * Types are appended in the order of these checks, so the list order is fixed. For example,
     * client-certificate logon with password fallback enabled yields "ssl-client-certificate"
     * followed later by "user-password"; without the fallback, "user-password" is left out.
     */
    AuthenticationListViewModel createAuthenticationElement(ClientType clientType, DesktopClientVersion dcv) {
        AuthenticationListViewModel authentication = m_objectFactory.createAuthenticationListViewModel();

        List<String> authenticationTypes = authentication.getAuthenticationType();
        // OAuth needs both the feature flag and the configuration setting to be on.
        if (m_featureActivationService.isFeatureActive(EXTERNAL_BROWSER_OAUTH_FEATURE) && m_app.getBool(EXTERNAL_BROWSER_OAUTH_SETTING)) {
            authenticationTypes.add("oauth");
        }
        if (m_app.getBool("wgserver.kerberos.enabled")) {
            authenticationTypes.add("windows-integrated");
        }
        if (m_app.getBool("wgserver.sspi.ntlm")) {
            authenticationTypes.add("sspi");
        }
        if (m_authenticationConfigService.isClientCertificateLogonEnabled()) {
            authenticationTypes.add("ssl-client-certificate");
        }

        // SiteSAML is not supported on SaaS.
        if (m_authenticationConfigService.isSiteSAMLEnabled() && !m_app.getBool("saas.enabled")) {
            authenticationTypes.add("sitesaml");
        }

        // This uses the same check as the needsCredentials flag in createRootElement, so whenever
        // "saml" is listed, needsCredentials is false.
        if (m_xmlLoginAppService.useSAML(clientType)) {
            authenticationTypes.add("saml");
        }
        if (m_authenticationConfigService.isOpenIDConnectEnabled()) {
            authenticationTypes.add("openid");
        }
        // For desktop clients, public in-browser auth is also limited by the client flavor and
        // version parsed from the user agent.
        if (m_app.getBool("public.in_browser_auth.enabled")
            && canDesktopClientHandlePublicInBrowserAuthMode(dcv)) {
            authenticationTypes.add("public-in-browser");
        }

        // Password login is offered whenever certificate logon is off, or when it is on and
        // falling back to a password is allowed.
        if (!m_authenticationConfigService.isClientCertificateLogonEnabled()
            || m_authenticationConfigService.isClientCertificateFallbackToPasswordEnabled()) {
            authenticationTypes.add("user-password");
        }
        return authentication;
    }

    /**
     * Site quota is reported as enabled whenever the site has a non-null storage quota, whatever
     * its value.
     */
    SimpleSiteUserViewModel createUserElement(IAuthenticatedUser user,
                                              ISite site) throws
                                                          PermissionDeniedException,
                                                          ContentNotFoundException {
        SimpleSiteUserViewModel userElement = m_objectFactory.createSimpleSiteUserViewModel();
        userElement.setId(user.getUserId());
        userElement.setSitePrefix(site.getPrefix());
        userElement.setSiteDisplayname(site.getName());
        userElement.setSiteNamespace(site.getUrlNamespace());
        userElement.setSiteQuotaEnabled(site.getStorageQuota() != null);
        return userElement;
    }

    /**
     * Converts the configured integer to text because the view models carry the row limit as a
     * string.
     */
    String getPlainRowLimit() {
        return m_app.getInt(CONFIG_PARAMETER_PUBLIC_ROW_LIMIT).toString();
    }

    /**
     * It is a bit odd to have the base description implemented as a boolean algebra statement,
     * but this makes the intent visually analogous to the list in the api table.
     * and helps clarify situations where ssl is forced (not optional) and not available.
     *
     * @param sslEnabled   true only if the ssl port is available.
     * @param sslLogin     true if proxy login is enabled
     * @param askedWithSSL true only if the user asked with SSL
     * @param actAsLogin   true if this api (using any approach) should act as if it is the login method.
     */
    boolean calculateSSL(boolean sslEnabled, boolean sslLogin, boolean askedWithSSL, boolean actAsLogin) {
        // Worked cases: an available SSL port gives true for every method. With it off and proxy
        // login on, only login-like methods get true, so (false, true, true, false) gives false
        // even for an SSL request. With both off, the request's own scheme decides.
        if (sslEnabled) {
            return true;
        } else if (sslLogin) {
            return actAsLogin; //note sslEnabled == false is implied.
        } else {
            if (askedWithSSL) {
                return true;
            }
        }

        //for completeness
        return false;
    }

    /**
     * The code, message, detail and request id are copied as given; the language code does not
     * affect the result.
     */
    @Override
    public JAXBElement<ErrorViewModel> createErrorResponse(int code, String message, String detail,
                                                           String requestId, LanguageCode languageCode) {
        ErrorViewModel errorViewModel = m_objectFactory.createErrorViewModel();
        errorViewModel.setCode(code);
        errorViewModel.setMessage(message);
        errorViewModel.setDetails(detail);
        errorViewModel.setRequestid(requestId);
        return m_objectFactory.createError(errorViewModel);
    }

    /**
     * A null version, meaning a non-desktop client or an unparsed desktop agent, passes. Public
     * and Unknown flavors pass. Any other flavor passes only at version 9.2 or later.
     */
    private static boolean canDesktopClientHandlePublicInBrowserAuthMode(DesktopClientVersion dcv) {
        if (dcv == null) {
            return true;
        }
        if (dcv.getDesktopFlavor() == DesktopClientVersion.DesktopFlavor.Public
            || dcv.getDesktopFlavor() == DesktopClientVersion.DesktopFlavor.Unknown) {
            return true;
        }

        // All 9.2+ versions are fine
        return dcv.isVersionGreaterThanOrEqualTo92();
    }
}
