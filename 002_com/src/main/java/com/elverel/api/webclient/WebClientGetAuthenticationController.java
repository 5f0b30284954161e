/*
 * Handles browser GET sign-in for a web client. The login handlers authenticate through client
 * certificates, an SSPI remote-user header, Kerberos negotiation, OpenID Connect, OAuth access
 * tokens or embedded OAuth tokens. All of them finish in writeLoginResponse, which sets the
 * session cookie and then either returns session JSON or redirects to a relative destination.
 * signin is the entry for embedded views: it picks a SAML, OpenID, certificate, SSPI or Kerberos
 * entry URL from server configuration, or falls back to the embedded login page. The OpenID and
 * OAuth initiation handlers issue an XSRF cookie and carry its value through the provider round
 * trip so the completion handlers can compare the two. Embedded variants turn failures into
 * redirects to language-prefixed pages when a destination is present, and two exception handlers
 * answer everything else with a 401.
 */
package com.elverel.api.webclient;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.api.shared.LanguageCodeParam;
import com.elverel.api.util.ClientAppUtils;
import com.elverel.api.webclient.impl.WebClientServerSettingsAppService;
import com.elverel.api.webclient.impl.WebClientSessionAppService;
import com.elverel.api.webclient.remoting.HttpWebClientSerializer;
import com.elverel.api.webclient.util.VizportalLinkHelper;
import com.elverel.api.webclient.viewmodels.ServerSettingsUnauthenticatedViewModel;
import com.elverel.api.webclient.viewmodels.SessionViewModel;
import com.elverel.core.FeatureFlags;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.localization.LocalizationResolver;
import com.elverel.core.session.SessionCookieResolver;
import com.elverel.core.user.WithAuthenticatedUser;
import com.elverel.core.user.auth.RemoteIPChainResolver;
import com.elverel.core.util.BooleanUtils;
import com.elverel.core.util.CSRFUtils;
import com.elverel.core.util.CookieUtils;
import com.elverel.core.util.IRemoteIP;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.exceptions.CertificateUserNotFoundLoginFailedException;
import com.elverel.domain.exceptions.CertificateUsernameNotFoundLoginFailedException;
import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.LoginFailedException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.SiteLockedException;
import com.elverel.domain.exceptions.SiteNotFoundException;
import com.elverel.domain.exceptions.UnlicensedUserLoginFailedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.licensing.ServerUnlicensedException;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteSAMLConfiguration;
import com.elverel.domain.site.ISiteSAMLConfigurationService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.IAuthenticationConfigurationService;
import com.elverel.domain.user.auth.ILoginAppService;
import com.elverel.domain.user.auth.KerberosLoginResult;
import com.elverel.domain.user.auth.OAuthProvider;
import com.elverel.domain.user.auth.OAuthScopes;
import com.elverel.domain.user.auth.RemoteIPChain;
import com.elverel.domain.user.auth.SiteUserAuthSetting;
import com.elverel.domain.user.exceptions.AmbiguousSiteException;
import com.elverel.domain.user.exceptions.SiteSuspendedException;
import com.elverel.instrumentation.Instrumented;
import com.elverel.telemetry.client.ProductUsageEvent;
import com.elverel.telemetry.client.TelemetryEventCategory;
import com.elverel.telemetry.helper.TelemetryHelper;
import com.elverel.utils.EncodingUtils;
import com.elverel.web.utils.RedirectUrlUtils;
import com.elverel.web.utils.SafeRedirectHttpServletResponse;
import com.elverel.web.utils.WebSecurityUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.protocol.HTTP;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;
import org.springframework.web.util.WebUtils;

/**
 * The class-level mapping fixes every handler below to GET under /v1, so the method-level mappings
 * only add a path. The controller keeps no per-request state: every field is either a constant or
 * a final collaborator injected once.
 */
@ApiRegistry(teamAlias = "coresvcsauth")
@Controller
@RequestMapping(value = "/v1", method = RequestMethod.GET)
public class WebClientGetAuthenticationController {

    /**
     * Signin error route of the single-page client. The numeric error code is appended directly,
     * so code 5 gives /#/error/signin/5, and a query string with redirectPath may follow.
     */
    private static final String VIZPORTAL_SIGNIN_ERROR_URL = "/#/error/signin/";
    /**
     * Login-info endpoint used by XML-format clients after OpenID and OAuth logins, on success and
     * on failure. The outcome travels in query parameters such as target_site, client_type,
     * exceptionType and errorCode.
     */
    private static final String VIZPORTAL_API_EXTERNAL_AUTH_LOGIN_INFO = "/vizportal/api/clientxml/auth/logininfo.xml";
    /**
     * Root path. getDefaultDestination treats it as meaning no specific destination, and also
     * prefixes it onto paths that lack a leading slash.
     */
    private static final String DEFAULT_URL = "/";
    /**
     * Site picker route. It is chosen when the logged-in user can reach more than one site and no
     * concrete destination is given, or when a site pick is forced.
     */
    private static final String SITE_PICKER_URL = "/#/site";
    private static final String VIZPORTAL_DEFAULT_URL = "/vizportal";
    /**
     * The client sends the Authorization header as "Negotiate <token>". The server answers in
     * WWW-Authenticate either with a bare Negotiate challenge or with Negotiate plus an output
     * token.
     */
    private static final String AUTHZ_HEADER = "Authorization";
    private static final String AUTHN_HEADER = "WWW-Authenticate";
    private static final String NEGOTIATE = "Negotiate";
    private final Logger m_logger = LoggerFactory.getLogger(WebClientGetAuthenticationController.class);
    private final ILoginAppService m_loginAppService;
    private final IRemoteIP m_remoteIP;
    private final WebClientSessionAppService m_webClientSessionAppService;
    private final WebClientServerSettingsAppService m_webClientServerSettingsAppService;
    private final SessionCookieResolver m_sessionResolverService;
    private final LocalizationResolver m_localizationResolver;
    /**
     * Resolves the remote IP chain of a request. Every login call receives it, and signin also
     * reads the server URL from it.
     */
    private final RemoteIPChainResolver m_requestTopologyResolver;
    private final IAuthenticationConfigurationService m_authenticationConfigService;
    private final IAppConfig m_app;
    private final ISiteService m_siteService;
    private final ISiteSettingsService m_siteSettingsService;
    private final ISiteSAMLConfigurationService m_siteSAMLConfigurationService;
    private final HttpWebClientSerializer m_httpWebClientSerializer;
    private final IFeatureActivationService m_featureActivationService;
    /**
     * Wraps the session-info lookup in writeLoginResponse so it runs scoped to the logged-in
     * user's site.
     */
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

    /**
     * Spring supplies every collaborator here and nothing else is initialized. None of these
     * assignments can raise the declared Exception.
     */
    @Autowired
    public WebClientGetAuthenticationController(ILoginAppService loginAppService, WebClientSessionAppService webClientSessionAppService,
            WebClientServerSettingsAppService webClientServerSettingsAppService, SessionCookieResolver sessionResolverService,
            IRemoteIP remoteIP, IAuthenticationConfigurationService authenticationConfigService, IAppConfig app,
            ISiteService siteService, ISingleSiteQueryHandler singleSiteQueryHandler,
            ISiteSettingsService siteSettingsService, ISiteSAMLConfigurationService siteSAMLConfigurationService,
            LocalizationResolver localizationResolver, RemoteIPChainResolver requestTopologyResolver,
            HttpWebClientSerializer httpWebClientSerializer, IFeatureActivationService featureActivationService)
            throws Exception {
        this.m_loginAppService = loginAppService;
        this.m_webClientSessionAppService = webClientSessionAppService;
        this.m_webClientServerSettingsAppService = webClientServerSettingsAppService;
        this.m_sessionResolverService = sessionResolverService;
        this.m_remoteIP = remoteIP;
        this.m_authenticationConfigService = authenticationConfigService;
        this.m_app = app;
        this.m_siteService = siteService;
        this.m_singleSiteQueryHandler = singleSiteQueryHandler;
        this.m_siteSettingsService = siteSettingsService;
        this.m_siteSAMLConfigurationService = siteSAMLConfigurationService;
        this.m_localizationResolver = localizationResolver;
        this.m_requestTopologyResolver = requestTopologyResolver;
        this.m_httpWebClientSerializer = httpWebClientSerializer;
        this.m_featureActivationService = featureActivationService;
    }

    /**
     * Runs once after injection and only logs that the controller is ready.
     */
    @PostConstruct
    public void setUp() throws Exception {
        m_logger.info("VizPortal Web GET Login controller started successfully.");
    }

    /**
     * Chooses the single sign-on entry URL for an embedded view from server configuration. It
     * returns a relative URL, or null when no scheme is enabled. signin treats null as the signal
     * to show the plain embedded login page.
     */
    private String getUnauthenticatedSSORedirectURL(String destination, String siteName, LanguageCode languageCode,
            HttpServletRequest request) {
        String vizportalUrlPrefix = m_app.getString("vizportal.urlprefix");
        boolean isSaml = m_app.getBool("wgserver.saml.enabled");
        boolean isSiteSaml = m_app.getBool("wgserver.site_saml.enabled");
        boolean isOpenId = m_app.getBool("vizportal.openid.enabled");
        boolean isSamlIframedIdpEnabled = m_app.getBool("wgserver.saml.iframed_idp.enabled");
        boolean isOpenIdIframedIdpEnabled = m_app.getBool("wgserver.openid.iframed_idp.enabled");
        // Resolved before any branch is taken. An unknown site name therefore throws
        // SiteNotFoundException even when no SSO scheme is enabled. signin catches that and
        // redirects to the site-not-found embedded error page.
        final String siteLuid = extractSiteLuid(siteName);

        // The checks run in a fixed order and only the first enabled scheme is used: SAML
        // (server-wide or per-site), then OpenID, then client certificates, then SSPI, then
        // Kerberos.
        if (isSaml || isSiteSaml) {
            // With the iframed IdP enabled, a site that has its own SAML configuration goes
            // through getEmbeddedAuthUrl, which honors that site's auth settings. Every other case
            // uses the SAML entry point with the DEFAULT setting.
            if (isSamlIframedIdpEnabled) {
                m_logger.debug("Using SAML and globally-enabled iframed IdP for authenticating embedded view");
                if (isSiteSaml && siteLuid != null) {
                    final ISiteSAMLConfiguration siteSAMLConfiguration = m_siteSAMLConfigurationService
                            .getSAMLConfiguration(siteLuid);
                    if (siteSAMLConfiguration != null) {
                        return getEmbeddedAuthUrl(languageCode.getLanguage(), destination, siteName, siteLuid, request);
                    }
                }
                return getEmbeddedSAMLEntryPointRedirect(destination, siteName, siteLuid, SiteUserAuthSetting.DEFAULT,
                        request);
            } else {
                m_logger.debug("Using SAML for authenticating embedded view");
                // Without the iframed IdP the user gets the embedded auth page. getEmbeddedAuthUrl
                // may still redirect straight to SAML when the site allows embedded SAML.
                return getEmbeddedAuthUrl(languageCode.getLanguage(), destination, siteName, siteLuid, request);
            }
        } else if (isOpenId) {
            if (isOpenIdIframedIdpEnabled) {
                m_logger.debug("Using OpenID and globally-enabled iframed IdP for authenticating embedded view");
                // The OpenID entry point is wrapped in the embedded redirect page. The wrapped URL
                // targets the same /v1/auth/openId path that openIdInitLoginHandler maps.
                return getEmbeddedOpenIdEntryPointUrl(destination, siteName);
            } else {
                m_logger.debug("Using OpenID for authenticating embedded view");
                // The site LUID is passed as null, so getEmbeddedAuthUrl skips any site SAML
                // lookup and lists only the DEFAULT setting.
                return getEmbeddedAuthUrl(languageCode.getLanguage(), destination, siteName, null, request);
            }
        } else if (m_app.getBool("ssl.client_certificate_login.required")) {
            m_logger.debug("Using client certificate login for authenticating embedded view");
            // Points at embeddedClientCertificateLogin in this controller. The destination is
            // encoded so that its own query string survives as the single path parameter.
            return String.format("/%s/api/web/v1/auth/embed/clientCertificateLogin?path=%s", vizportalUrlPrefix,
                    EncodingUtils.urlEncode(destination));
        } else if (m_app.getBool("wgserver.sspi.ntlm")) {
            m_logger.debug("Using SSPI login for authenticating embedded view");
            // Points at embeddedSspiLogin, which falls back to the embedded login page when the
            // login fails and a path is present.
            return String.format("/%s/api/web/v1/auth/embed/sspiLogin?path=%s&siteUrlName=%s", vizportalUrlPrefix,
                    EncodingUtils.urlEncode(destination), EncodingUtils.urlEncode(siteName));
        } else if (m_app.getBool("wgserver.kerberos.enabled")) {
            m_logger.debug("Using Kerberos login for authenticating embedded view");
            // Points at embeddedKerberosLogin. That handler keeps a negotiation challenge intact
            // and otherwise falls back like the SSPI one.
            return String.format("/%s/api/web/v1/auth/embed/kerberosLogin?path=%s&siteUrlName=%s", vizportalUrlPrefix,
                    EncodingUtils.urlEncode(destination), EncodingUtils.urlEncode(siteName));
        } else {
            // No scheme is enabled. signin reacts to null by calling embeddedRedirect.
            return null;
        }
    }

    /**
     * Returns {@code true} if a refresh token was requested for a given set of redirect parms.
     * Logs a warning if required parameters are absent.
     *
     * @param redirectParams the list of params passed when initiating embedded auth; may be empty.
     *
     * @return {@code true} if a refresh token was requested and all the required params were provided; {@code false}
     * otherwise.
     */
    @VisibleForTesting
    Boolean useRefreshToken(MultiValueMap<String, String> redirectParams) {
        // Keys keep the leading colon they carry in the destination's query string, as in
        // /views/a?:use_rt=true&:client_id=c&:device_id=d&:device_name=n. Only the first :use_rt
        // value is examined.
        List<String> useRtParam = redirectParams.get(":use_rt");
        if (useRtParam != null) {
            if (BooleanUtils.toBool(useRtParam.get(0))) {
                // Only the presence of these keys is checked here. getNewOauthTokenUrl later reads
                // the first value of each, so callers must run this check first or risk a null
                // lookup there.
                if (redirectParams.containsKey(":client_id") && redirectParams.containsKey(":device_id")
                        && redirectParams.containsKey(":device_name")) {
                    return true;
                } else {
                    m_logger.warn("Caller requested refresh tokens but did not provide all required params. Ignoring");
                }
            }
        }
        // Reached when :use_rt is absent, false, or incomplete. The last case has already been
        // logged.
        return false;
    }

    /**
     * Returns the URL for getting a new OAuth token.
     *
     * @param redirectParams the params passed when initiating embedded auth; must contain the client_id, device_id
     * and device_name params.
     *
     * @param destination the path to use when determining what to display once the user is logged in.
     *
     * @return the URL for getting a new OAuth token.
     */
    @VisibleForTesting
    String getNewOauthTokenUrl(MultiValueMap<String, String> redirectParams, String destination) {
        // A TreeMap emits its keys alphabetically, so the query order is always client_id, dest,
        // device_id, device_name, state. With client_id c, device_id d, device_name n and
        // destination home, the result is
        // /en/embeddedAuthTokens.html?client_id=c&dest=home&device_id=d&device_name=n&state=new.
        TreeMap<String, String> newQueryParams = Maps.newTreeMap();
        newQueryParams.put("client_id", EncodingUtils.urlEncode(redirectParams.get(":client_id").get(0)));
        newQueryParams.put("device_id", EncodingUtils.urlEncode(redirectParams.get(":device_id").get(0)));
        newQueryParams.put("device_name", EncodingUtils.urlEncode(redirectParams.get(":device_name").get(0)));
        newQueryParams.put("dest", EncodingUtils.urlEncode(destination));
        newQueryParams.put("state", "new");

        // Values are encoded before joining because Joiner only concatenates. The page path is
        // fixed to the en language.
        return "/en/embeddedAuthTokens.html?" + Joiner.on("&").withKeyValueSeparator("=").join(newQueryParams);
    }

    /**
     * Returns the URL for refreshing the OAuth token.
     *
     * @param destination the path to use when determining what to display once the user is logged in.
     *
     * @param siteName the name of the site to log into.
     *
     * @return the URL for refreshing the OAuth token.
     */
    @VisibleForTesting
    String getRefreshOauthTokenUrl(String destination, String siteName) {
        // The TreeMap again fixes the order, here dest, site, state. Destination home and site
        // sales give /en/embeddedAuthTokens.html?dest=home&site=sales&state=refresh.
        TreeMap<String, String> newQueryParams = Maps.newTreeMap();
        newQueryParams.put("dest", EncodingUtils.urlEncode(destination));
        newQueryParams.put("state", "refresh");
        newQueryParams.put("site", EncodingUtils.urlEncode(siteName));
        return "/en/embeddedAuthTokens.html?" + Joiner.on("&").withKeyValueSeparator("=").join(newQueryParams);
    }

    /**
     * Adds the embedded refresh-token flow in front of the SAML entry point, but only when the
     * EmbeddedRefreshTokens flag is set and the destination asks for refresh tokens. Every other
     * combination returns the plain SAML entry point.
     */
    private String getEmbeddedSAMLEntryPointRedirect(String destination, String siteName, String siteLuid,
            SiteUserAuthSetting authSetting, HttpServletRequest request) {
        String resultUrl;
        if (FeatureFlags.isFeatureFlagSet(m_app, "EmbeddedRefreshTokens")) {
            // The destination's own query is parsed, for example /views/a?:use_rt=true&..., to
            // learn whether the embedding page requested refresh tokens.
            UriComponents uriComp = UriComponentsBuilder.fromUriString(destination).build();
            MultiValueMap<String, String> redirectParams = uriComp.getQueryParams();
            if (useRefreshToken(redirectParams)) {
                Cookie refreshTokenCookie = WebUtils.getCookie(request, "tableau_refresh_token");
                // With no stored refresh token (cookie missing or empty), a new token has to be
                // obtained after SAML login, so the token page URL becomes the SAML destination.
                // When a refresh cookie is present, the refresh page is returned directly with no
                // SAML hop.
                if ((refreshTokenCookie == null) || StringUtils.isEmpty(refreshTokenCookie.getValue())) {
                    resultUrl = getNewOauthTokenUrl(redirectParams, destination);
                    resultUrl = getEmbeddedSAMLEntryPointUrl(resultUrl, siteName, siteLuid, authSetting);
                } else {
                    resultUrl = getRefreshOauthTokenUrl(destination, siteName);
                }
            } else {
                resultUrl = getEmbeddedSAMLEntryPointUrl(destination, siteName, siteLuid, authSetting);
            }
        } else {
            resultUrl = getEmbeddedSAMLEntryPointUrl(destination, siteName, siteLuid, authSetting);
        }
        return resultUrl;
    }

    /**
     * Builds the inner SAML entry URL and then wraps it. The outer redirect page receives the
     * whole inner URL, encoded, as auth, and the original destination as dest.
     */
    private String getEmbeddedSAMLEntryPointUrl(String destination, String siteName, String siteLuid,
            SiteUserAuthSetting authSetting) {
        m_logger.debug(String.format(
                "Returning embedded SAML entry point URL for destination=%s, siteName=%s, siteLuid=%s, authSetting=%s",
                destination, siteName, siteLuid, authSetting));
        String entryPointUrl = "/" + m_app.getString("vizportal.urlprefix") + "/api/saml?dest="
                + EncodingUtils.urlEncode(destination) + "&embedded=true&siteLuid=" + siteLuid + "&authSetting="
                + authSetting;
        // The target site is added only when a site name is known. The siteLuid and authSetting
        // values are always written, taking their string forms.
        if (siteName != null) {
            entryPointUrl += "&target_site=" + EncodingUtils.urlEncode(siteName);
        }
        if (SiteUserAuthSetting.SAML.equals(authSetting)) {
            // The IdP entity ID is added only for the SAML setting. DEFAULT leaves the identity
            // provider unspecified.
            entryPointUrl += "&idp=" + m_authenticationConfigService.getSamlServiceEntityId();
        }
        // The inner URL is encoded once more here, so the dest it already carries ends up doubly
        // encoded inside auth. That keeps the inner URL intact as a single parameter of the outer
        // one.
        return "/en/embeddedAuthRedirect.html?" + "auth=" + EncodingUtils.urlEncode(entryPointUrl) + "&dest="
                + EncodingUtils.urlEncode(destination);
    }

    /**
     * Same wrapping as the SAML variant: the inner URL targets the OpenID initiation handler with
     * embedded=true, and the outer page gets it as auth next to the raw destination.
     */
    private String getEmbeddedOpenIdEntryPointUrl(String destination, String siteName) {
        m_logger.debug(String.format("Returning embedded OpenId entry point URL for destination=%s, siteName=%s",
                destination, siteName));
        String entryPointUrl = "/" + m_app.getString("vizportal.urlprefix") + "/api/web/v1/auth/openId?path="
                + EncodingUtils.urlEncode(destination) + "&embedded=true";
        if (siteName != null) {
            entryPointUrl += "&siteUrlName=" + EncodingUtils.urlEncode(siteName);
        }
        return "/en/embeddedAuthRedirect.html?" + "auth=" + EncodingUtils.urlEncode(entryPointUrl) + "&dest="
                + EncodingUtils.urlEncode(destination);
    }

    /**
     * Narrows a list to the preferred element when that element is present. Otherwise the list
     * comes back unchanged. With available [DEFAULT, SAML], preferred SAML gives [SAML]; a null
     * preferred value, or one not in the list, returns [DEFAULT, SAML].
     */
    private static <T> List<T> filter(List<T> available, T preferred) {
        if (preferred == null) {
            return available;
        }

        if (available.contains(preferred)) {
            return Arrays.asList(preferred);
        }
        return available;
    }

    /**
     * Decides between a direct embedded SAML redirect and the embedded auth page. A site SAML
     * configuration is consulted only when a site LUID is given.
     */
    private String getEmbeddedAuthUrl(String stateLanguage, String destination, String siteName, String siteLuid,
            HttpServletRequest request) {
        final List<SiteUserAuthSetting> authenticationSettings;
        boolean allowEmbeddedSAMLAuthentication;

        // A null LUID, as passed by embeddedRedirect and by the non-iframed OpenID branch, skips
        // the lookup and leads to the DEFAULT-only result.
        final ISiteSAMLConfiguration siteSAMLConfig = siteLuid != null
                ? m_siteSAMLConfigurationService.getSAMLConfiguration(siteLuid) : null;
        if (siteSAMLConfig == null) {
            m_logger.debug("SiteSAML is not enabled; using default embedded auth page");
            authenticationSettings = Lists.newArrayList(SiteUserAuthSetting.DEFAULT);
            allowEmbeddedSAMLAuthentication = false;
        } else {
            m_logger.debug("SiteSAML is enabled; using site-specific auth and embedding settings (if configured)");
            final List<SiteUserAuthSetting> available = m_siteSAMLConfigurationService
                    .getAvailableAuthSettings(siteLuid);
            // Embedded SAML is used only when the site allows embedded authentication and
            // filtering leaves exactly [SAML]. Available [DEFAULT, SAML] with preferred SAML
            // qualifies. With no preference set, the list stays two long and the auth page is
            // shown instead.
            authenticationSettings = filter(available, siteSAMLConfig.getAuthSettingForEmbeddedViews());
            allowEmbeddedSAMLAuthentication = siteSAMLConfig.isAllowEmbeddedAuthentication()
                    && authenticationSettings.equals(Lists.newArrayList(SiteUserAuthSetting.SAML));
        }

        if (allowEmbeddedSAMLAuthentication) {
            return getEmbeddedSAMLEntryPointRedirect(destination, siteName, siteLuid, SiteUserAuthSetting.SAML,
                    request);

        } else {
            // The page receives the settings' string forms joined by commas, for example a single
            // DEFAULT, or two settings as A,B. ObjectUtils.toString writes a null siteName or
            // siteLuid as an empty value.
            return "/" + stateLanguage + "/" + "embeddedAuth.html?" + "path=" + EncodingUtils.urlEncode(destination)
                    + "&siteUrlName=" + ObjectUtils.toString(siteName) + "&siteLuid=" + ObjectUtils.toString(siteLuid)
                    + "&authSettings=" + Joiner.on(',').join(authenticationSettings);
        }
    }

    /**
     * Maps a site URL namespace to its LUID, whether the site is local or remote.
     * NotFoundException is converted into SiteNotFoundException so that
     * handleEmbeddedAuthenticationException can pick the site-not-found page.
     */
    private String extractSiteLuid(String siteName) throws SiteNotFoundException {
        try {
            final String siteLuid = m_siteService.getLocalOrRemoteSiteLuidByUrlNamespace(siteName);
            m_logger.debug(String.format("Returning site LUID '%s' for site '%s'", siteLuid, siteName));
            return siteLuid;
        } catch (NotFoundException e) {
            final String message = String.format("Site LUID could not be found for site '%s'", siteName);
            logWarningWithException(message, e);
            throw new SiteNotFoundException(message);
        }
    }

    @RequestMapping(value = "/auth/signin", produces = "application/json; charset=utf-8")
    @ResponseBody
    @Instrumented("api.webClientAuth.signin")
    @WithAuthenticatedUser(required = false, oauthScopes = OAuthScopes.UNRESTRICTED_ACCESS)
    public void signin(IAuthenticatedUser user, @RequestParam(value = "siteUrlName", required = false) String urlNamespace,
            @RequestParam(value = "path", required = false) String destination, @LanguageCodeParam LanguageCode languageCode,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The chain is needed both for switching sites and, further down, for the server URL used
        // as a redirect prefix.
        RemoteIPChain remoteIpChain = m_requestTopologyResolver.resolveRemoteIpChain(request);
        LocalizationInfo localizationInfo = new LocalizationInfo(languageCode.getLanguage(), null);

        // If user is already authenticated, attempt to switch to the desired site before redirecting on success
        if (user != null) {
            try {
                ISite site = m_siteService.getSiteByUrlNamespace(urlNamespace);
                // A switch happens only when the requested site differs from the session's site.
                // Either way the user then gets the session cookie and the destination handling of
                // writeLoginResponse.
                if (site.getId() != user.getSiteId()) {
                    user = m_loginAppService.switchSite(user, urlNamespace, remoteIpChain, localizationInfo);
                }
                m_logger.debug(String.format("signin ensured user %d on correct site %s ", user.getUserId(), urlNamespace));
                writeLoginResponse(destination, user, request, response, localizationInfo);
                return;
            } catch (MissingDataException | DomainException ex) {
                m_logger.debug(
                        String.format("signin redirecting to login - failed to switch user %d to site %s", user.getUserId(), urlNamespace));
            }
        }

        String authPath = null;
        // Any exception here, including SiteNotFoundException from extractSiteLuid, becomes a
        // redirect to a language-specific embedded error page instead of a 401 response.
        try {
            authPath = getUnauthenticatedSSORedirectURL(destination, urlNamespace, languageCode, request);
        } catch (Exception e) {
            handleEmbeddedAuthenticationException(e, languageCode, response);
            return;
        }
        if (authPath != null) {
            String path = "";
            try {
                final ISite site = m_siteService.getSiteByUrlNamespace(urlNamespace);
                // Without guest access on the site, prefix the auth path with the server URL
                if (!m_siteSettingsService.isGuestEnabledOnSite(site.getId())) {
                    path = remoteIpChain.getServerUrl();
                }
            } catch (NotFoundException e) {
                m_logger.debug(String.format("site %s not found", urlNamespace));
            }

            m_logger.debug(String.format("signin redirecting to %s%s", path, authPath));
            // With guest access disabled the redirect becomes the server URL followed by authPath.
            // With guest access enabled it stays relative.
            response.sendRedirect(path + authPath);
            return;
        }

        m_logger.debug(String.format("signin redirecting to login for %s", urlNamespace));
        // No SSO scheme applies, so the embedded login page is shown. Because embeddedRedirect
        // passes no site LUID, it offers only DEFAULT auth.
        embeddedRedirect(response, destination, languageCode, urlNamespace, request);
    }

    @RequestMapping(value = "/auth/clientCertificateLogin", produces = "application/json; charset=utf-8")
    @ResponseBody
    @Instrumented("api.webClientAuth.clientCertificateLogin")
    public void clientCertificateLogin(@RequestParam(value = "siteUrlName", required = false) String urlNamespace,
            @RequestParam(value = "path", required = false) String destination, @LanguageCodeParam LanguageCode languageCode,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        // When certificate logon is disabled, LoginFailedException reaches
        // handleLoginFailedException, which writes a 401 error body. Otherwise
        // xClientCertificateLogin reads the certificate and CN from the request.
        if (!m_authenticationConfigService.isClientCertificateLogonEnabled()) {
            throw new LoginFailedException(CommonErrorCode.CLIENT_CERTIFICATE_LOGIN_NOT_ENABLED,
                    "Client certificate login is not enabled");
        }

        LocalizationInfo localizationInfo = new LocalizationInfo(languageCode.getLanguage(), null);
        xClientCertificateLogin(urlNamespace, destination, request, response, localizationInfo);
    }

    @RequestMapping(value = "/auth/embed/clientCertificateLogin", produces = "application/json; charset=utf-8")
    @ResponseBody
    @Instrumented("api.webClientAuth.embeddedClientCertificateLogin")
    public void embeddedClientCertificateLogin(@RequestParam(value = "siteUrlName", required = false) String urlNamespace,
            @RequestParam(value = "path", required = false) String destination, @LanguageCodeParam LanguageCode languageCode,
            HttpServletRequest request, HttpServletResponse response) throws Exception {

        // A blank destination means the caller expects the JSON contract, so the exception is
        // rethrown to the exception handlers. With a destination, the browser is redirected to an
        // embedded error page chosen by exception type, such as the certificate-user-not-found
        // page.
        try {
            clientCertificateLogin(urlNamespace, destination, languageCode, request, response);
        } catch (Exception e) {
            if (StringUtils.isBlank(destination)) {
                throw e;
            }
            handleEmbeddedAuthenticationException(e, languageCode, response);
        }
    }

    @RequestMapping(value = "/auth/sspiLogin", produces = "application/json; charset=utf-8")
    @ResponseBody
    @Instrumented("api.webClientAuth.sspiLogin")
    public void sspiLogin(@RequestParam(value = "siteUrlName", required = false) String urlNamespace,
            @RequestParam(value = "path", required = false) String destination, @LanguageCodeParam LanguageCode languageCode,
            HttpServletRequest request, HttpServletResponse response) throws Exception {

        // Uses the same SSPI flag that getUnauthenticatedSSORedirectURL checks, so the embedded
        // SSPI URL is emitted only when this handler will accept it.
        if (!m_app.getBool("wgserver.sspi.ntlm")) {
            throw new LoginFailedException(CommonErrorCode.SSPI_SSO_FAILURE, "Bad request");
        }

        LocalizationInfo localizationInfo = new LocalizationInfo(languageCode.getLanguage(), null);
        xRemoteUserLogin(urlNamespace, destination, request, response, localizationInfo);
    }

    @RequestMapping(value = "/auth/openId", produces = "application/json; charset=utf-8")
    @ResponseBody
    @Instrumented("api.webClientAuth.openIdInitLoginHandler")
    public void openIdInitLoginHandler(@RequestParam(value = "siteUrlName", required = false) String urlNamespace,
            @RequestParam(value = "path", required = false) String path,
            @RequestParam(value = "format", required = false) String format,
            @RequestParam(value = "client_type", required = false) String clientType,
            @RequestParam(value = "forceSitePick", required = false) Boolean forceSitePick, HttpServletRequest request,
            SafeRedirectHttpServletResponse response) throws Exception {

        // Checked outside the try, so a server without OpenID gets a 401 from
        // handleLoginFailedException rather than the error redirect below.
        if (!m_authenticationConfigService.isOpenIDConnectEnabled()) {
            throw new LoginFailedException(CommonErrorCode.FEATURE_NOT_ENABLED, "OpenId is not enabled for this server");
        }

        Map<String, String> queryParams = new HashMap<>();
        try {

            boolean isSSL = m_remoteIP.determineSSL(request);
            String domain = m_app.getString("vizportal.session_cookie_domain");
            // The fresh token is set as a cookie and also stored in the state map under the
            // cookie's name. openIdLoginHandler compares the XSRF-TOKEN cookie with that entry, so
            // the round trip passes only when this cookie is named XSRF-TOKEN.
            Cookie newCookie = CSRFUtils.generateCookie(isSSL, domain);
            if (newCookie.getValue() == null || newCookie.getValue().isEmpty()) {
                throw new LoginFailedException(CommonErrorCode.OPEN_ID_FAILURE, "Bad request");
            }

            queryParams.put(newCookie.getName(), newCookie.getValue());

            String hd = null;
            String loginHint = null;

            if (!Strings.isNullOrEmpty(path)) {
                // Stored already URL-encoded. openIdLoginHandler decodes it again after reading
                // the state.
                queryParams.put("path", EncodingUtils.urlEncode(path));

                // Check if the users gave any of the openID claims
                UriComponents uriComponents = UriComponentsBuilder.fromUriString(path).build();
                MultiValueMap<String, String> pathParams = uriComponents.getQueryParams();
                // Hosted-domain and login-hint values come from the path's own query: a path
                // /views/a?:openid_hd=corp gives hd corp. Both stay null when the path is empty or
                // lacks them.
                hd = pathParams.getFirst(":openid_hd");
                loginHint = pathParams.getFirst(":openid_login_hint");
            }

            addFormatAndSiteUrlParams(format, urlNamespace, queryParams);

            if (!Strings.isNullOrEmpty(clientType)) {
                queryParams.put("client_type", clientType);
            }

            if (forceSitePick != null && forceSitePick) {
                queryParams.put("forceSitePick", forceSitePick.toString());
            }

            // Initial request handler
            String redirectRequest = m_loginAppService.openIDConnectLoginInitialRequestHandler(
                    encodeStateParameter(queryParams), hd, loginHint);
            // The SameSite value depends on whether the request arrived over SSL. The user agent
            // is passed along because addCookie takes it into account when writing the cookie.
            final String sameSite = CookieUtils.getSameSiteValueForCookie(m_app, isSSL);
            final String userAgentHeader = request.getHeader(HTTP.USER_AGENT);
            CookieUtils.addCookie(response, newCookie, sameSite, userAgentHeader);
            response.allowExternalRedirectsWithPotentialSecurityRisk();
            // The cookie is added before the redirect so both go out on the same response. The
            // redirect target comes entirely from the login service.
            response.sendRedirect(redirectRequest);
        } catch (Exception ex) {
            // Every failure inside the try, including an empty token, is reported by redirect.
            // When format is xml in any case, the target is the login-info endpoint; otherwise it
            // is the signin error route. Either way the target carries whatever queryParams
            // already held.
            boolean isXmlFormat = "xml".equalsIgnoreCase(format);
            response.sendRedirect(composeErrorRedirectForOpenIDRequests(ex, queryParams, isXmlFormat, path));
            return;
        }
    }

    @RequestMapping(value = "/auth/openIdLogin", produces = "application/json; charset=utf-8")
    @ResponseBody
    @Instrumented("api.webClientAuth.openIdLoginHandler")
    public void openIdLoginHandler(@LanguageCodeParam LanguageCode languageCode, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        if (!m_authenticationConfigService.isOpenIDConnectEnabled()) {
            throw new LoginFailedException(CommonErrorCode.FEATURE_NOT_ENABLED, "OpenID is not enabled.");
        }

        RemoteIPChain remoteIpChain = m_requestTopologyResolver.resolveRemoteIpChain(request);
        String state = request.getParameter("state");

        // A missing state fails before any decoding, and the result is a 401 from
        // handleLoginFailedException.
        if (state == null) {
            m_logger.warn("state parameter is missing");
            throw new LoginFailedException(CommonErrorCode.OPEN_ID_FAILURE, "Bad Request");
        }

        // Malformed Base64 throws here, outside the try, so it ends in handleGenericException.
        Map<String, String> stateMap = decodeStateParameter(state);
        String format = stateMap.get("format");
        boolean isXmlFormat = "xml".equalsIgnoreCase(format);
        String path = stateMap.get("path");
        // Reverses the extra encoding openIdInitLoginHandler applied to path. An empty or null
        // path is left as it is.
        path = Strings.isNullOrEmpty(path) ? path : EncodingUtils.urlDecode(path);
        String urlNamespace = stateMap.get("siteUrlName");
        String clientType = stateMap.get("client_type");
        boolean isForceSitePick = Boolean.parseBoolean(stateMap.get("forceSitePick"));
        Map<String, String> queryParams = new HashMap<>();
        // Only XML clients get target_site and client_type forwarded. The map is built before the
        // try so the error redirect below carries them as well.
        if (isXmlFormat) {
            if (urlNamespace != null) {
                queryParams.put("target_site", urlNamespace);
            }
            if (clientType != null) {
                queryParams.put("client_type", clientType);
            }
        }

        IAuthenticatedUser user = null;

        try {
            // Double-submit check. The XSRF-TOKEN cookie issued at initiation must equal the value
            // that came back inside state. getXSRFToken throws when the cookie is absent, and an
            // empty cookie or a mismatch is rejected below.
            Cookie cookie = getXSRFToken(request.getCookies());

            String cookieVal = cookie.getValue();
            if (Strings.isNullOrEmpty(cookieVal)) {
                m_logger.warn("Failure: XSRF token not set");
                throw new LoginFailedException(CommonErrorCode.OPEN_ID_FAILURE, "Bad request");
            }

            if (!cookie.getValue().equals(stateMap.get(cookie.getName()))) {
                String paramVal = stateMap.get(cookie.getName());
                m_logger.warn("Failure: XSRF tokens do not match. Cookie: " + cookieVal + "  State Parameter: " + paramVal);
                throw new LoginFailedException(CommonErrorCode.OPEN_ID_FAILURE, "Bad request");
            }

            // Without a site name the login is not tied to a site, and for browser clients
            // getDefaultDestination picks the landing page. With a site, the site-specific login
            // is used and path stays as given. The full callback query string is handed to the
            // login service in both cases.
            if (urlNamespace == null) {
                user = m_loginAppService.openIDConnectLogin(request.getQueryString(), false, remoteIpChain);
                if (!isXmlFormat) {
                    path = getDefaultDestination(path, isForceSitePick, user);
                }
            } else {
                user = m_loginAppService.openIDConnectLoginWithSite(request.getQueryString(), urlNamespace, remoteIpChain);
            }
        } catch (Exception ex) {
            // Failures of the cookie check and of the login itself both redirect. This path is
            // only decoded, never passed through getDefaultDestination.
            response.sendRedirect(composeErrorRedirectForOpenIDRequests(ex, queryParams, isXmlFormat, path));
            return;
        }

        LocalizationInfo localizationInfo = new LocalizationInfo(languageCode.getLanguage(), null);
        // XML clients go to the login-info endpoint with the forwarded parameters, and browser
        // clients go to path. An empty path makes writeLoginResponse return session JSON instead
        // of redirecting.
        String destination = isXmlFormat
                ? VIZPORTAL_API_EXTERNAL_AUTH_LOGIN_INFO + "?" + VizportalLinkHelper.getQueryString(queryParams)
                : path;
        writeLoginResponse(destination, user, request, response, localizationInfo);
    }

    @RequestMapping(value = "/auth/embed/sspiLogin", produces = "application/json; charset=utf-8")
    @ResponseBody
    @Instrumented("api.webClientAuth.embeddedSspiLogin")
    public void embeddedSspiLogin(@RequestParam(value = "siteUrlName", required = false) String urlNamespace,
            @RequestParam(value = "path", required = false) String destination, @LanguageCodeParam LanguageCode languageCode,
            HttpServletRequest request, HttpServletResponse response) throws Exception {

        // Any failure is logged first. With a destination the user gets the embedded login page;
        // without one the exception continues to the exception handlers.
        try {
            sspiLogin(urlNamespace, destination, languageCode, request, response);
        } catch (Exception e) {
            logWarningWithException(
                    "Failed to perform embeddedSspiLogin with siteUrlName: " + urlNamespace + " and path: " + destination, e);
            if (destination != null && !destination.isEmpty()) {
                embeddedRedirect(response, destination, languageCode, urlNamespace, request);
            } else {
                throw e;
            }
        }
    }

    @RequestMapping(value = "/auth/kerberosLogin", produces = "application/json; charset=utf-8")
    @ResponseBody
    @Instrumented("api.webClientAuth.kerberosLogin")
    public void kerberosLogin(@RequestParam(value = "siteUrlName", required = false) String urlNamespace,
            @RequestParam(value = "path", required = false) String destination, @LanguageCodeParam LanguageCode languageCode,
            HttpServletRequest request, HttpServletResponse response) throws IOException {

        // The Kerberos flag guards this handler just as it guards the embedded Kerberos URL
        // emitted by getUnauthenticatedSSORedirectURL.
        if (!m_app.getBool("wgserver.kerberos.enabled")) {
            throw new LoginFailedException(CommonErrorCode.KERBEROS_SSO_FAILURE, "Bad request");
        }

        String authorizationHeader = request.getHeader(AUTHZ_HEADER);
        // Expects the form "Negotiate <token>". The prefix and its space are stripped, so
        // "Negotiate abc" yields the input token abc. Any other scheme is treated like a missing
        // header.
        if (!Strings.isNullOrEmpty(authorizationHeader) && authorizationHeader.startsWith(NEGOTIATE + " ")) {
            String inputToken = authorizationHeader.substring((NEGOTIATE + " ").length());
            RemoteIPChain remoteIpChain = m_requestTopologyResolver.resolveRemoteIpChain(request);
            KerberosLoginResult<IAuthenticatedUser> loginResult;
            try {
                if (urlNamespace == null) {
                    loginResult = m_loginAppService.kerberosLogin(inputToken, false, remoteIpChain);
                } else {
                    loginResult = m_loginAppService.kerberosLoginWithSite(urlNamespace, inputToken, remoteIpChain);
                }
            } catch (MissingDataException | AmbiguousSiteException e) {
                logWarningWithException(
                        String.format("Failed to perform kerberosLogin with siteUrlName: %s and path: %s", urlNamespace, destination),
                        e);
                // Report these failures with the same generic Kerberos 401 message
                throw new LoginFailedException(CommonErrorCode.KERBEROS_SSO_FAILURE, "Kerberos 401");
            }

            String outputToken = loginResult.getOutputToken();
            // A non-empty output token is sent back in WWW-Authenticate as "Negotiate <token>"
            // alongside the successful login response.
            if (!Strings.isNullOrEmpty(outputToken)) {
                response.setHeader(AUTHN_HEADER, NEGOTIATE + " " + outputToken);
            }

            LocalizationInfo localizationInfo = new LocalizationInfo(languageCode.getLanguage(), null);
            writeLoginResponse(destination, loginResult.getResult(), request, response, localizationInfo);
        } else {
            // No negotiate token was received. The bare Negotiate challenge plus the 401 written
            // by handleLoginFailedException asks the client to retry with a Kerberos token.
            response.setHeader(AUTHN_HEADER, NEGOTIATE);
            throw new LoginFailedException(CommonErrorCode.KERBEROS_SSO_FAILURE, "Kerberos 401");
        }
    }

    @RequestMapping(value = "/auth/embed/kerberosLogin", produces = "application/json; charset=utf-8")
    @ResponseBody
    @Instrumented("api.webClientAuth.embeddedKerberosLogin")
    public void embeddedKerberosLogin(@RequestParam(value = "siteUrlName", required = false) String urlNamespace,
            @RequestParam(value = "path", required = false) String destination, @LanguageCodeParam LanguageCode languageCode,
            HttpServletRequest request, HttpServletResponse response) throws Exception {

        try {
            kerberosLogin(urlNamespace, destination, languageCode, request, response);
        } catch (Exception e) {
            // A WWW-Authenticate header already on the response means a challenge or output token
            // was set, so the exception is rethrown to keep that header on the 401. Redirecting
            // instead would drop the negotiation.
            String responseAuthnHeader = response.getHeader(AUTHN_HEADER);
            if (!Strings.isNullOrEmpty(responseAuthnHeader)) {
                throw e;
            }

            logWarningWithException(
                    "Failed to perform embeddedKerberosLogin with siteUrlName: " + urlNamespace + " and path: " + destination, e);
            // Only failures without such a header reach here. They redirect to the embedded login
            // page when a destination exists and are rethrown otherwise.
            if (destination != null && !destination.isEmpty()) {
                embeddedRedirect(response, destination, languageCode, urlNamespace, request);
            } else {
                throw e;
            }
        }
    }

    /**
     * The certificate and CN are read from the request, then passed to either the site-bound or
     * the site-agnostic certificate login. Any exception from the login service propagates to the
     * caller's handling.
     */
    void xClientCertificateLogin(String urlNamespace, String destination, HttpServletRequest request,
            HttpServletResponse response, LocalizationInfo localizationInfo) throws Exception {

        RemoteIPChain remoteIpChain = m_requestTopologyResolver.resolveRemoteIpChain(request);

        String base64EncodedCertificate = ClientAppUtils.getCertificateFromHeader(request);
        String cn = ClientAppUtils.getCnFromRequest(request);
        IAuthenticatedUser user = null;
        if (urlNamespace == null) {
            user = m_loginAppService.certificateLogin(base64EncodedCertificate, cn, false, remoteIpChain);
        } else {
            user = m_loginAppService.certificateLoginWithSite(urlNamespace, base64EncodedCertificate, cn, remoteIpChain);
        }
        writeLoginResponse(destination, user, request, response, localizationInfo);
    }

    private void xRemoteUserLogin(String urlNamespace, String destination, HttpServletRequest request,
            HttpServletResponse response, LocalizationInfo localizationInfo) throws Exception {

        // The user name comes only from the X-Remote-User header. Only a missing header is
        // rejected, and it is reported as an ordinary invalid-credentials failure; an empty value
        // is passed on.
        String userName = request.getHeader("X-Remote-User");
        if (userName == null) {
            throw new LoginFailedException(CommonErrorCode.LOGIN_FAILED, "Invalid username or password");
        }

        RemoteIPChain remoteIpChain = m_requestTopologyResolver.resolveRemoteIpChain(request);
        IAuthenticatedUser user = null;
        if (urlNamespace == null) {
            // No password or domain is given, only the header's user name. The site-bound variant
            // is chosen when a site name is present.
            user = m_loginAppService.ssoLogin(null, userName, null, false, remoteIpChain, Collections.emptySet());
        } else {
            user = m_loginAppService.ssoLoginWithSite(urlNamespace, null, userName, remoteIpChain, Collections.emptySet());
        }
        writeLoginResponse(destination, user, request, response, localizationInfo);
    }

    @RequestMapping(value = "/auth/initiateOauthLogin", method = RequestMethod.GET)
    @ResponseStatus(HttpStatus.FOUND)
    @Instrumented("api.webClientAuth.oauthRedirectLogin")
    public void oauthRedirectLogin(@RequestParam(value = "authProvider", required = true) OAuthProvider authProvider,
            @RequestParam(value = "format", required = false) String format,
            @RequestParam(value = "full_keychain_key", required = false) String fullKeychainKey,
            @RequestParam(value = "path", required = false) String destination,
            @RequestParam(value = "siteUrlName", required = false) String urlNamespace, HttpServletRequest request,
            SafeRedirectHttpServletResponse response) throws Exception {
        // Starts an OAuth login. After the flag check, a fresh XSRF cookie is issued and its value
        // is handed to initiateOAuthLogin as xsrfToken. oauthLogin later requires its xsrfToken
        // parameter to equal that cookie.
        if (!m_app.getBool("vizportal.oauth_login.enabled")) {
            throw new LoginFailedException(CommonErrorCode.LOGIN_FAILED, "Bad request");
        }

        boolean isSSL = m_remoteIP.determineSSL(request);
        String domain = m_app.getString("vizportal.session_cookie_domain");
        Cookie newCookie = CSRFUtils.generateCookie(isSSL, domain);
        if (newCookie.getValue() == null || newCookie.getValue().isEmpty()) {
            throw new LoginFailedException(CommonErrorCode.OPEN_ID_FAILURE, "Bad request");
        }

        Map<String, String> extraUriParams = new HashMap<>();
        extraUriParams.put("xsrfToken", newCookie.getValue());
        // full_keychain_key may be null. HashMap accepts null values, so the key is present even
        // when the caller omitted the parameter.
        extraUriParams.put("full_keychain_key", fullKeychainKey);
        addFormatAndSiteUrlParams(format, urlNamespace, extraUriParams);

        String redirectRequest = m_loginAppService.initiateOAuthLogin(authProvider, destination, extraUriParams);
        final String sameSite = CookieUtils.getSameSiteValueForCookie(m_app, isSSL);
        final String userAgentHeader = request.getHeader(HTTP.USER_AGENT);
        CookieUtils.addCookie(response, newCookie, sameSite, userAgentHeader);
        response.allowExternalRedirectsWithPotentialSecurityRisk();
        // The cookie is written before the redirect so it accompanies this 302. Exceptions raised
        // above go to the exception handlers instead.
        response.sendRedirect(redirectRequest);
    }

    /**
     * Adds only non-empty values, so an absent site or format never appears as an empty key. The
     * same key names are read back on completion: from state by openIdLoginHandler, or as request
     * parameters by oauthLogin.
     */
    private void addFormatAndSiteUrlParams(String format, String urlNamespace, Map<String, String> uriParams) {
        if (!Strings.isNullOrEmpty(urlNamespace)) {
            uriParams.put("siteUrlName", urlNamespace);
        }
        if (!Strings.isNullOrEmpty(format)) {
            uriParams.put("format", format);
        }
    }

    @RequestMapping(value = "/auth/oauthLogin", produces = "application/json; charset=utf-8")
    @ResponseBody
    @Instrumented("api.webClientAuth.oauthLogin")
    public void oauthLogin(@RequestParam(value = "accessToken", required = true) String accessToken,
            @RequestParam(value = "authProvider", required = true) OAuthProvider authProvider,
            @RequestParam(value = "path", required = false) String path,
            @RequestParam(value = "format", required = false) String format,
            @RequestParam(value = "siteUrlName", required = false) String urlNamespace,
            @RequestParam(value = "xsrfToken", required = false) String xsrfToken, @LanguageCodeParam LanguageCode languageCode,
            HttpServletRequest request, HttpServletResponse response) throws Exception {

        if (!m_app.getBool("vizportal.oauth_login.enabled")) {
            throw new LoginFailedException(CommonErrorCode.LOGIN_FAILED, "Bad request");
        }

        IAuthenticatedUser user = null;
        RemoteIPChain remoteIpChain = m_requestTopologyResolver.resolveRemoteIpChain(request);
        // The comparison is case-insensitive, so both XML and xml select the XML response. A null
        // format means browser mode.
        boolean isXmlFormat = format != null && format.equalsIgnoreCase("xml");
        StringBuilder destination = new StringBuilder();

        // The XSRF check runs before the try. A missing cookie, an empty value or a mismatched
        // xsrfToken is therefore answered with a 401 by handleLoginFailedException rather than by
        // the failure redirect.
        Cookie cookie = getXSRFToken(request.getCookies());

        if (cookie.getValue() == null || cookie.getValue().isEmpty() || !cookie.getValue().equals(xsrfToken)) {
            throw new LoginFailedException(CommonErrorCode.OPEN_ID_FAILURE, "Bad request");
        }

        try {
            if (urlNamespace == null) {
                user = m_loginAppService.oauthLogin(accessToken, authProvider, false, remoteIpChain);
            } else {
                user = m_loginAppService.oauthLoginWithSite(urlNamespace, accessToken, authProvider, remoteIpChain);
            }
        } catch (LoginFailedException ex) {
            // Special case logic to handle the oauth login failed due to no corresponding user
            if (ex.getErrorCode().equals(CommonErrorCode.SYSTEM_USER_NOT_FOUND)) {
                m_logger.info("OAuth login failed because corresponding user cannot be found!");
                // A missing matching user is answered as a 404 error body carrying the service's
                // error code, instead of a redirect.
                m_httpWebClientSerializer.writeErrorResponseWithStatus(ex.getErrorCode().getErrorCode(),
                        "No corresponding user found!", HttpServletResponse.SC_NOT_FOUND, response);
                return;
            } else {
                handleOauthLoginFailure(path, urlNamespace, response, isXmlFormat, destination, ex);
                return;
            }
        } catch (Exception ex) {
            handleOauthLoginFailure(path, urlNamespace, response, isXmlFormat, destination, ex);
            return;
        }

        if (user != null) {
            // Copies the session's authenticity token into an XSRF cookie before the response is
            // written.
            response.addCookie(CSRFUtils.makeCookie("tableau_xsrf_token", user.getSession().getAuthenticityToken(),
                    true, null));
        }

        LocalizationInfo localizationInfo = new LocalizationInfo(languageCode.getLanguage(), null);
        // destination is appended to only in handleOauthLoginFailure, so on success it is still
        // empty. XML clients therefore receive session JSON from writeLoginResponse. Browser
        // clients are redirected to path, or also get JSON when path is empty.
        String responsePath = isXmlFormat ? destination.toString() : path;
        writeLoginResponse(responsePath, user, request, response, localizationInfo);
    }

    @Instrumented("api.webClientAuth.embeddedOauthLogin")
    @RequestMapping(value = "/auth/embed/target", produces = "application/json; charset=utf-8")
    @ResponseBody
    @WithAuthenticatedUser(required = false, oauthScopes = OAuthScopes.UNRESTRICTED_ACCESS)
    public void embeddedOauthLogin(IAuthenticatedUser user, @RequestParam("target") String vizUrl,
            @RequestParam(value = "token", required = false) String token, @LanguageCodeParam LanguageCode languageCode,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The site comes from the /t/<name> segment of the target, so /t/sales/views/a gives
        // sales. The feature must be active for that site; otherwise FeatureNotEnabledException
        // leads to a 401 from handleGenericException.
        String siteName = getSiteFromVizUrl(vizUrl);
        ISite site = m_siteService.getSiteByUrlNamespace(siteName);
        if (!m_featureActivationService.isFeatureActive("OAuthExternalAuthorizationServer", site.getId())) {
            throw new FeatureNotEnabledException("OAuthExternalAuthorizationServer");
        }
        if (token != null) {
            m_logger.debug("Access token has been provided. Kicking off External OAuthProvider flow");
            RemoteIPChain remoteIpChain = m_requestTopologyResolver.resolveRemoteIpChain(request);
            LocalizationInfo localizationInfo = new LocalizationInfo(languageCode.getLanguage(), null);
            // The current session user, which may be null, is passed along with the token for the
            // site-bound login.
            IAuthenticatedUser authenticatedUser = m_loginAppService.embeddedOAuthLoginForSite(siteName, token,
                    OAuthProvider.EXTERNAL, user, remoteIpChain);
            m_logger.info("User={} logged into Site={} successfully for embedded view={}", authenticatedUser.getUser().getLuid(),
                    site.getLuid(), vizUrl);
            reportJwtLogin(authenticatedUser, vizUrl);
            // Success is reported to telemetry before the session cookie and the redirect to the
            // target are written.
            writeLoginResponse(vizUrl, authenticatedUser, request, response, localizationInfo);
        } else {
            m_logger.info("No token provided. Redirecting to login.");
            // Without a token the browser is sent to the target itself, which must be relative; an
            // absolute target ends in a 401.
            redirectIfValidRelativeDestination(vizUrl, response);
        }
    }

    /**
     * Report User Login events from Jwt Service Provider. Failures are logged and do not interrupt the login flow.
     *
     * @param authenticatedUser
     * @param vizUrl
     */
    public void reportJwtLogin(IAuthenticatedUser authenticatedUser, String vizUrl) {
        // getInstance runs outside the try, so only failures while building or sending the event
        // are swallowed and logged at info.
        TelemetryHelper telemetryHelper = TelemetryHelper.getInstance(m_app);
        try {
            ProductUsageEvent event = new ProductUsageEvent(new TelemetryEventCategory("JwtLogin"));
            event.setProperty("user_luid", authenticatedUser.getUser().getLuid());
            event.setProperty("site_id", authenticatedUser.getSiteLuid());
            event.setProperty("client_id", authenticatedUser.getSession().getScopedSessionAttributes().getClientId());
            event.setProperty("viz_url", vizUrl);
            event.setProperty("session_id", authenticatedUser.getSessionId());
            telemetryHelper.getEventReporter().report(event);
        } catch (Exception ex) {
            m_logger.info("Unable to report jwt login event to telemetry. Error: {}", ex.getMessage());
        }
    }

    /**
     * Writes the redirect target into the caller's builder and sends it. The code is always
     * LOGIN_FAILED's, whatever the exception. For example, browser mode with path /views/a gives
     * /#/error/signin/<code>?redirectPath=..., while XML mode with a site gives the login-info URL
     * with target_site, exceptionType and errorCode.
     */
    private void handleOauthLoginFailure(String path, String urlNamespace, HttpServletResponse response, boolean isXmlFormat,
            StringBuilder destination, Exception ex) throws IOException {
        String exceptionType = ex.getClass().getCanonicalName();
        String errorCode = Integer.toString(CommonErrorCode.LOGIN_FAILED.getErrorCode());
        Map<String, String> queryParams = new HashMap<>();

        if (isXmlFormat) {
            destination.append(VIZPORTAL_API_EXTERNAL_AUTH_LOGIN_INFO);
            if (urlNamespace != null) {
                queryParams.put("target_site", urlNamespace);
            }
            queryParams.put("exceptionType", exceptionType);
            queryParams.put("errorCode", errorCode);
        } else {
            destination.append(VIZPORTAL_SIGNIN_ERROR_URL).append(errorCode);
            if (path != null) {
                queryParams.put("redirectPath", path);
            }
        }
        destination.append("?").append(VizportalLinkHelper.getQueryString(queryParams));
        response.sendRedirect(destination.toString());
    }

    /**
     * Returns the first cookie named XSRF-TOKEN and never returns null. A null cookie array, or no
     * match, throws LoginFailedException, which both callers let propagate to the 401 handler.
     */
    private Cookie getXSRFToken(Cookie[] cookies) {
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (cookie != null && "XSRF-TOKEN".equals(cookie.getName())) {
                    return cookie;
                }
            }
        }
        m_logger.warn("No XSRF-TOKEN cookie found in request");
        throw new LoginFailedException(CommonErrorCode.UNEXPECTED_ERROR_OCCURRED, "Bad Request");
    }

    /**
     * Shared success path of every login handler. The session cookie is set first, so it is on the
     * response whether JSON is written or a redirect is sent. user must not be null.
     */
    @VisibleForTesting
    void writeLoginResponse(String destination, IAuthenticatedUser user, HttpServletRequest request,
            HttpServletResponse response, LocalizationInfo localizationInfo) throws IOException {
        // write out the session cookie
        m_sessionResolverService.setAuthenticatedUserInResponse(request, response, user.getSessionToken());
        m_logger.info("Successfully set the session cookie in the response. Future requests from this user will use SessionID = "
                + user.getSessionId());

        // A null or empty destination means the client wants data rather than navigation. Session
        // info is computed inside a query scope for the user's own site and written as JSON.
        if (destination == null || destination.isEmpty()) {
            SessionViewModel session = m_singleSiteQueryHandler.makeSingleSiteQuery(user.getSiteId(), user.getSiteLuid(),
                    () -> m_webClientSessionAppService.getSessionInfo(user, localizationInfo));
            m_httpWebClientSerializer.writeResponse(session, response);
        } else {
            redirectIfValidRelativeDestination(destination, response);
        }
    }

    private void redirectIfValidRelativeDestination(String destination, HttpServletResponse response) throws IOException {
        String encodedDestination = WebSecurityUtils.encodeSpecialCharactersInPath(destination);
        try {
            URI u = new URI(encodedDestination);
            if (!u.isAbsolute() && u.getRawAuthority() == null) {
                response.sendRedirect(encodedDestination);
            } else {
                throw new IllegalArgumentException(
                        String.format("Redirect destination %s is absolute and not allowed", encodedDestination));
            }
        } catch (URISyntaxException e) {
            String error = String.format("Syntax error in destination string, %s", encodedDestination);
            throw new IllegalArgumentException(error, e);
        }
    }

    /**
     * Passes no site LUID, so getEmbeddedAuthUrl always takes the DEFAULT-only branch and this
     * always redirects to the language-prefixed embedded auth page.
     */
    protected void embeddedRedirect(HttpServletResponse response, String destination, LanguageCode languageCode,
            String urlNamespace, HttpServletRequest request) throws IOException {
        String redirect = getEmbeddedAuthUrl(languageCode.getLanguage(), destination, urlNamespace, null,
                request);
        m_logger.info("Redirecting to: " + redirect);
        response.sendRedirect(redirect);
    }

    /**
     * Serializes the map as a query string, then applies URL-safe Base64 without padding so the
     * value can sit in a URL unescaped. Unpadded output is ceil(4n/3) characters for n bytes: 1500
     * bytes give exactly 2000 characters and pass silently, while 1501 bytes give 2002 and log the
     * warning.
     */
    protected String encodeStateParameter(Map<String, String> parameterMap) throws Exception {
        String serializedParams = VizportalLinkHelper.getQueryString(parameterMap);
        String encodedParams = Base64.getUrlEncoder().withoutPadding().encodeToString(serializedParams.getBytes("UTF8"));
        if (encodedParams.length() > 2000) {
            m_logger.warn("This encoded string is close to the URL length limit!"
                    + "HTTP requests using this value as the state parameter may fail");
        }
        return encodedParams;
    }

    protected Map<String, String> decodeStateParameter(String encodedState) throws Exception {
        // Reverses encodeStateParameter. The URL-safe decoder accepts the unpadded text, and
        // URLEncodedUtils splits and percent-decodes the pairs. A repeated name keeps its last
        // value, and input that is not valid Base64 throws.
        String decodedStateMap = new String(Base64.getUrlDecoder().decode(encodedState.getBytes("UTF8")));
        Map<String, String> pairs = Maps.newHashMap();
        for (NameValuePair pair : URLEncodedUtils.parse(decodedStateMap, HTTP.DEF_CONTENT_CHARSET)) {
            pairs.put(pair.getName(), pair.getValue());
        }
        return pairs;
    }

    /**
     * Picks the landing page after a site-agnostic OpenID login. A forced pick with a path and
     * more than one accessible site gives the site picker with externalRedirect set to the encoded
     * path. A concrete path is returned as is, or with / prefixed, so views/a becomes /views/a. An
     * empty path, / or the portal default path (case-insensitive) leads to the site picker for
     * users with more than one site and to / otherwise.
     */
    private String getDefaultDestination(String path, Boolean isForceSitePick, IAuthenticatedUser loggedOnUser) {
        if (isForceSitePick && !Strings.isNullOrEmpty(path)
                && m_siteService.getAccessibleSiteCount(loggedOnUser, false) > 1) {
            return SITE_PICKER_URL + "?externalRedirect=" + EncodingUtils.urlEncode(path);
        } else if (!Strings.isNullOrEmpty(path) && !DEFAULT_URL.equalsIgnoreCase(path)
                && !VIZPORTAL_DEFAULT_URL.equalsIgnoreCase(path)) {
            if (!path.startsWith(DEFAULT_URL)) {
                return DEFAULT_URL + path;
            } else {
                return path;
            }
        } else {
            // Without a user, no site count can be taken, so an empty destination is returned.
            // writeLoginResponse then answers with JSON.
            if (loggedOnUser == null) {
                return "";
            }
            int accessibleSites = m_siteService.getAccessibleSiteCount(loggedOnUser, false);
            if (accessibleSites > 1) {
                return SITE_PICKER_URL;
            } else {
                return DEFAULT_URL;
            }
        }
    }

    /**
     * Builds the redirect target for a failed OpenID step. DomainException supplies its own code
     * and class name, and any other exception uses the OpenID failure code. The caller's map is
     * extended in place, so entries it already holds, such as the state values from
     * openIdInitLoginHandler, appear in the query too.
     */
    private String composeErrorRedirectForOpenIDRequests(Exception ex, Map<String, String> queryParams, boolean isXmlFormat,
            String path) {
        logWarningWithException("WebClientGetAuthenticationController failed during OpenID login attempt", ex);

        StringBuilder destination = new StringBuilder();
        Integer errorCode;
        String exceptionType;

        if (ex instanceof DomainException) {
            errorCode = ((DomainException) ex).getErrorCode().getErrorCode();
            exceptionType = ex.getClass().getCanonicalName();
        } else {
            errorCode = CommonErrorCode.OPEN_ID_FAILURE.getErrorCode();
            exceptionType = CommonErrorCode.OPEN_ID_FAILURE.getClass().getCanonicalName();
        }

        if (isXmlFormat) {
            destination.append(VIZPORTAL_API_EXTERNAL_AUTH_LOGIN_INFO);
            queryParams.put("exceptionType", exceptionType);
            queryParams.put("errorCode", Integer.toString(errorCode));
        } else {
            // In browser mode the path is encoded before it is stored as redirectPath. The target
            // then has the shape /#/error/signin/<code>?redirectPath=...
            destination.append(VIZPORTAL_SIGNIN_ERROR_URL).append(errorCode);
            if (path != null) {
                queryParams.put("redirectPath", EncodingUtils.urlEncode(path));
            }
        }
        destination.append("?").append(VizportalLinkHelper.getQueryString(queryParams));
        return destination.toString();
    }

    @Instrumented("api.webClientAuth.exception.Generic")
    @ExceptionHandler(Exception.class)
    void handleGenericException(HttpServletRequest request, HttpServletResponse response, Exception ex) throws IOException {
        // Catches every exception thrown by this controller's handlers that the more specific
        // LoginFailedException handler does not. It answers 401 with the unauthenticated server
        // settings, localized for the request.
        logWarningWithException("Exception in WebClientGetAuthenticationController", ex);
        LocalizationInfo locInfo = m_localizationResolver.getLocalizationInfo(request);
        ServerSettingsUnauthenticatedViewModel serverSettingsUnauthenticatedViewModel = m_webClientServerSettingsAppService
                .getServerSettingsUnauthenticated(locInfo);
        m_httpWebClientSerializer.writeResponseWithStatus(serverSettingsUnauthenticatedViewModel,
                HttpServletResponse.SC_UNAUTHORIZED, response);
    }

    @Instrumented("api.webClientAuth.exception.LoginFailed")
    @ExceptionHandler(LoginFailedException.class)
    void handleLoginFailedException(HttpServletRequest request, HttpServletResponse response, LoginFailedException lfex)
            throws IOException {
        // Spring prefers this handler for LoginFailedException and its subclasses. It writes the
        // exception's error code and message with status 401.
        logWarningWithException("LoginFailedException in WebClientGetAuthenticationController", lfex);
        m_httpWebClientSerializer.writeErrorResponseWithStatus(lfex.getErrorCode().getErrorCode(), lfex.getMessage(),
                HttpServletResponse.SC_UNAUTHORIZED, response);
    }

    /**
     * Maps an exception to a language-prefixed embedded error page by rethrowing it and catching
     * by type. For example, SiteNotFoundException with language de gives
     * /de/embeddedSiteNotFoundError.html, and any unlisted type keeps embeddedError.html.
     */
    private void handleEmbeddedAuthenticationException(Exception embeddedException,
            @LanguageCodeParam LanguageCode languageCode, HttpServletResponse response) throws Exception {

        String fileName = "embeddedError.html";
        try {
            throw embeddedException;
        } catch (CertificateUserNotFoundLoginFailedException e) {
            fileName = "embeddedClientCertificateUserNotFoundOnServer.html";
        } catch (CertificateUsernameNotFoundLoginFailedException e) {
            fileName = "embeddedClientCertificateUserNotFoundInCertificate.html";
        } catch (UnlicensedUserLoginFailedException e) {
            fileName = "embeddedUserUnlicensedForSiteError.html";
        } catch (SiteLockedException e) {
            fileName = "embeddedSiteLockedError.html";
        } catch (SiteSuspendedException e) {
            fileName = "embeddedSiteSuspendedError.html";
        } catch (SiteNotFoundException e) {
            fileName = "embeddedSiteNotFoundError.html";
        } catch (ServerUnlicensedException e) {
            fileName = "embeddedServerUnlicensedError.html";
        } catch (Exception e) {
            // use default error page
        }

        // Only the file name varies; the language segment always comes from the request's language
        // code.
        String redirectUrl = "/" + languageCode.getLanguage() + "/" + fileName;
        logWarningWithException("Redirecting to " + redirectUrl, embeddedException);
        response.sendRedirect(redirectUrl);
    }

    /**
     * Logs the full stack trace only when debug or trace is enabled. Otherwise only the message
     * and the exception's message are logged, at warn level.
     */
    private void logWarningWithException(String message, Throwable t) {
        /*
         * If the logger is in a debug or trace mode, then print the exception. Otherwise, just print out the message.
         */
        if (m_logger.isDebugEnabled() || m_logger.isTraceEnabled()) {
            m_logger.warn(message, t);
        } else {
            m_logger.warn(message + " : " + t.getMessage());
        }
    }

    private String getSiteFromVizUrl(String vizUrl) {
        // Captures the segment after /t/ in the viz URL, so /t/sales/views/a yields sales.
        return RedirectUrlUtils.extractSiteNameFromFullUrl(vizUrl, Pattern.compile("/t/([^/]*)"));
    }
}
