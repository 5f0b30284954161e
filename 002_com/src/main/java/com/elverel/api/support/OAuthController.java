/*
 * Serves the OAuth endpoints: an authorization endpoint that hands a signed-in browser an
 * encrypted authorization code bound to a PKCE challenge and a loopback redirect URI, a token
 * endpoint split by grant_type, and revoke endpoints. The /auth handler packs client, redirect
 * URI, session, challenge, device and site into an OAuthAuthorizationCode and encrypts it with an
 * AES key that loadSecretKey reads from config once and caches in m_secretKey. The
 * authorization_code grant decrypts the code with that key and checks it, then asks
 * IOAuthAppService to issue tokens. Tokens are returned either as a JSON body or as HttpOnly
 * secure cookies. The exception handlers turn failures into small JSON bodies carrying an OAuth
 * error code and an HTTP status.
 */
package com.elverel.api.support;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.app.vizportal.oauth.IOAuthAppService;
import com.elverel.app.vizportal.oauth.OAuthTokensViewModel;
import com.elverel.app.vizportal.oauth.impl.OAuthErrorException;
import com.elverel.app.vizportal.oauth.impl.OAuthErrorType;
import com.elverel.auth.SecurityUtils;
import com.elverel.core.FeatureFlags;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.core.user.WithAuthenticatedUser;
import com.elverel.core.user.auth.RemoteIPChainResolver;
import com.elverel.core.util.CSRFUtils;
import com.elverel.core.util.CookieUtils;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.exceptions.InvalidRefreshTokenException;
import com.elverel.domain.exceptions.InvalidSessionException;
import com.elverel.domain.exceptions.RefreshTokenCountExceededException;
import com.elverel.domain.exceptions.ServiceNonresponsiveException;
import com.elverel.domain.exceptions.SiteLockedException;
import com.elverel.domain.exceptions.SiteUnavailableException;
import com.elverel.domain.site.IPodAwarenessService;
import com.elverel.domain.site.exceptions.RedirectToOtherPodException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.RemoteIPChain;
import com.elverel.domain.user.exceptions.SiteSuspendedException;
import com.elverel.instrumentation.Instrumented;
import com.elverel.web.utils.ResponseWriterUtil;
import com.elverel.web.utils.SafeRedirectHttpServletResponse;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.UUID;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.http.client.utils.URIBuilder;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.util.WebUtils;

/**
 * This controller is responsible for implementing the OAuth APIs: issuing authorization codes,
 * issuing and rotating access/refresh tokens, and revoking tokens.
 */
@ApiRegistry(teamAlias = "coresvcsauth")
@Controller
@RequestMapping(value = OAuthController.REQUEST_MAPPING_PATH)
@SuppressWarnings("SpringMVCViewInspection")
@SuppressFBWarnings(value = "LO_STUTTERED_MESSAGE", justification = "intentional")
public class OAuthController {
    /**
     * Also used on its own to build absolute paths: "/oauth2/v1/auth" is the sign-in return
     * target, and "/oauth2/v1/token" is appended to another pod's base URL when a code must be
     * redeemed elsewhere.
     */
    static final String REQUEST_MAPPING_PATH = "/oauth2/v1";

    // The values of AUTH_ENDPOINT_PATH and TOKEN_ENDPOINT_PATH are relative paths
    // and these are combined with REQUEST_MAPPING_PATH to construct the full paths
    // of the APIs.
    static final String AUTH_ENDPOINT_PATH  = "/auth";
    static final String TOKEN_ENDPOINT_PATH = "/token";

    // Feature flag and configurations used for controlling OAuth
    static final String REFRESH_COOKIE_EXPIRY_SECONDS    = "refresh_token.idle_expiry_in_seconds";
    /**
     * This flag gates the whole authorization-code flow through throwIfOAuthDisabled. When it is
     * off, loadSecretKey also returns no key.
     */
    static final String EXTERNAL_BROWSER_OAUTH_FEATURE   = "ExternalBrowserOAuth";
    /**
     * The comparison against this value is case-sensitive, so "s256" or "plain" sends a
     * TRANSFORM_ALGO_NOT_SUPPORTED error redirect. generateCodeChallenge implements the matching
     * transform.
     */
    static final String CODE_CHALLENGE_METHOD_ALLOWED    = "S256"; // Hash algorithm is Sha-256
    /**
     * The value under this key must be Base64 that decodes to exactly 32 bytes, or loadSecretKey
     * throws InvalidKeyException.
     */
    static final String VIZPORTAL_SECRET_KEY_CONFIG      = "vizportal.secret_key";
    static final String VIZPORTAL_SECRET_KEY_ALGORITHM   = "AES";
    /**
     * Compared with String.equals against the parsed host, so only this exact IPv4 loopback
     * literal passes; "localhost" does not.
     */
    static final String OAUTH_REDIRECT_URI_HOST_ALLOWED  = "127.0.0.1";
    /**
     * Compared ignoring case against the parsed path. validateRedirectUri checks only the host and
     * this path, so the port in the redirect URI may be anything.
     */
    static final String OAUTH_REDIRECT_URI_PATH_ALLOWED  = "/callback";

    /**
     * Performs token issuance, rotation and revocation, and answers whether an authorization
     * code's UUID has already been redeemed.
     */
    private final IOAuthAppService m_oAuthAppService;
    private final IGlobalSettingService m_globalSettingService;
    /**
     * Resolves each request's remote IP chain, which is handed to every token issuance and
     * rotation call.
     */
    private final RemoteIPChainResolver m_requestTopologyResolver;
    /**
     * Supplies feature flags, booleans, the refresh-cookie lifetime and the Base64 secret key
     * string.
     */
    private final IAppConfig m_app;
    /**
     * Used only in the authorization_code grant, to send a code to the pod that serves the code's
     * site.
     */
    private final IPodAwarenessService m_podAwarenessService;

    // Secret key for AES encryption
    private SecretKey m_secretKey;

    private final Logger m_logger = LoggerFactory.getLogger(OAuthController.class);

    /**
     * A single shared mapper serializes token view models. It is never reconfigured after
     * construction, so concurrent requests can share it for writing.
     */
    static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * Every dependency is constructor-injected. The secret key is not loaded here but on first use
     * in loadSecretKey.
     */
    @Autowired
    public OAuthController(
        IOAuthAppService oAuthAppService,
        RemoteIPChainResolver requestTopologyResolver,
        IAppConfig app,
        IGlobalSettingService globalSettingService,
        IPodAwarenessService podAwarenessService) {
        m_oAuthAppService         = oAuthAppService;
        m_globalSettingService    = globalSettingService;
        m_requestTopologyResolver = requestTopologyResolver;
        m_app                     = app;
        m_podAwarenessService     = podAwarenessService;
    }

    /**
     * API to issue authorization code to the calling application.
     */
    @RequestMapping(value = AUTH_ENDPOINT_PATH, method = RequestMethod.GET)
    @ResponseBody
    @Instrumented("api.oauth.issueAuthorizationCode")
    @WithAuthenticatedUser(required = false)
    public void issueAuthorizationCode(IAuthenticatedUser user, HttpServletRequest request, HttpServletResponse response,
                                  @RequestParam(value = "client_id")              final String clientId,
                                  @RequestParam(value = "state")                  final String state,
                                  @RequestParam(value = "code_challenge_method")  final String codeChallengeMethod,
                                  @RequestParam(value = "code_challenge")         final String codeChallenge,
                                  @RequestParam(value = "redirect_uri")           final String redirectUri,
                                  @RequestParam(value = "device_name")            final String deviceName,
                                  @RequestParam(value = "device_id")              final String deviceId,
                                  @RequestParam(value = "target_site", required = false) final String targetSite,
                                  @RequestParam(value = "client_type", required = false) final String clientType) throws Exception {
        m_logger.info("issueAuthorizationCode for clientId {}, deviceId: {}}", clientId, deviceId);

        // Gated by the feature flag before any parameter is looked at. When disabled, the
        // resulting OAuthErrorException becomes a 400 JSON body rather than a redirect, because no
        // redirector exists yet.
        throwIfOAuthDisabled();
        // The redirect URI is checked before any redirect is possible, so an unacceptable URI
        // yields a JSON invalid_request error and the browser is never sent to it. A URI that
        // cannot be parsed fails with URISyntaxException, which the generic handler answers with
        // invalid_request.
        validateRedirectUri(redirectUri);
        // The cast expects the servlet response to be the SafeRedirectHttpServletResponse wrapper.
        // Opting out of its redirect restriction is what allows the redirector to send the browser
        // to the loopback URI.
        final SafeRedirectHttpServletResponse redirectResponse = (SafeRedirectHttpServletResponse) response;
        redirectResponse.allowExternalRedirectsWithPotentialSecurityRisk();
        // From here on, failures are reported by redirecting to the validated URI with an error,
        // not by throwing. The redirector is bound to the client's state value.
        final OAuthRedirector redirector = new OAuthRedirector(redirectResponse, redirectUri, state);

        // Checked before the sign-in branch, so a bad method is reported straight to the client
        // even when nobody is signed in.
        if (StringUtils.isEmpty(codeChallengeMethod) || !codeChallengeMethod.equals(CODE_CHALLENGE_METHOD_ALLOWED)) {
            redirector.sendErrorRedirect(OAuthErrorType.TRANSFORM_ALGO_NOT_SUPPORTED);
            return;
        }

        // An empty challenge is rejected here, before a signed-out user would be sent through
        // sign-in only to fail afterwards.
        if (StringUtils.isEmpty(codeChallenge)) {
            redirector.sendErrorRedirect(OAuthErrorType.CODE_CHALLENGE_REQUIRED);
            return;
        }

        // User is null because the endpoint allows anonymous calls. In that case the browser is
        // sent to sign-in, with a return address that replays this request.
        if (user == null) {
            final URI authEndpointUri = new URIBuilder()
                   .setPath(REQUEST_MAPPING_PATH + AUTH_ENDPOINT_PATH)
                   .build();

            // The builder has no scheme, host or path, so build yields just the query, e.g.
            // "?client_id=a&state=b&...". target_site and client_type are left out here and
            // appended to the sign-in URI itself.
            final URI originalParams = new URIBuilder()
                   .setParameter("client_id", clientId)
                   .setParameter("state", state)
                   .setParameter("code_challenge_method", codeChallengeMethod)
                   .setParameter("code_challenge", codeChallenge)
                   .setParameter("redirect_uri", redirectUri)
                   .setParameter("device_name", deviceName)
                   .setParameter("device_id", deviceId)
                   .build();

            // The whole query is URL-encoded so that its & and = stay inside the externalRedirect
            // value and do not split into sign-in parameters. For example, "?client_id=a&state=b"
            // becomes "%3Fclient_id%3Da%26state%3Db", appended unencoded after "/oauth2/v1/auth".
            final String encodedParams   = URLEncoder.encode(originalParams.toString(), StandardCharsets.UTF_8.toString());
            // After signing in, the user is sent back to this endpoint with the original parameters
            String signinUri = "/#/signin?forceSitePick=true&externalRedirect=" + authEndpointUri + encodedParams;
            // These two values are added as plain sign-in parameters only when non-empty.
            if (!StringUtils.isEmpty(targetSite)) signinUri += "&target_site=" + targetSite;
            if (!StringUtils.isEmpty(clientType)) signinUri += "&client_type=" + clientType;
            // Relative redirect to the sign-in page through the servlet container. No
            // authorization code is produced on this path.
            response.sendRedirect(signinUri);
        } else {
            // A signed-in user whose site differs from the requested target_site gets an
            // invalid_request error redirect instead of a code for the wrong site. An empty
            // target_site skips this check.
            if (!StringUtils.isEmpty(targetSite) && !user.getSiteUrlNamespace().equals(targetSite)) {
                m_logger.warn("User logged in to different site. Requested site {}", targetSite);
                redirector.sendErrorRedirect(OAuthErrorType.INVALID_REQUEST);
                return;
            }
            // Returns the cached AES key once loaded. InvalidKeyException from a malformed key
            // reaches the 500 handler.
            final SecretKey secretKey = loadSecretKey();
            // Everything the token endpoint later checks — client, redirect URI, session,
            // challenge and method, device and site namespace — is sealed into the code.
            // Decrypting with the same key recovers these fields.
            final String authCode = OAuthAuthorizationCode
                .newInstance(clientId, redirectUri, user.getSessionId(), codeChallenge, codeChallengeMethod, deviceId,
                         deviceName, user.getSiteUrlNamespace())
                .encrypt(secretKey);
            // Success ends by redirecting to the loopback URI with the encrypted code.
            redirector.sendAuthCodeRedirect(authCode);
        }
    }

    /**
     * API to issue access/refresh tokens to the calling application. Only supported if the grant type is "authorization_code".
     */
    @RequestMapping(value = TOKEN_ENDPOINT_PATH, method = RequestMethod.POST, params = { "grant_type=authorization_code" })
    @ResponseBody
    @Instrumented("api.oauth.issueTokenForAuthorizationCode")
    public void issueTokenForAuthorizationCode(HttpServletRequest request, HttpServletResponse response,
                                  @RequestParam(value = "code")            final String code,
                                  @RequestParam(value = "redirect_uri")    final String redirectUri,
                                  @RequestParam(value = "client_id")       final String clientId,
                                  @RequestParam(value = "code_verifier")   final String codeVerifier) throws Exception {
        m_logger.info("issueTokenForAuthorizationCode clientId: {}", clientId);

        // The token exchange is gated by the same feature flag as /auth, not by throwIfDisabled.
        // checkIfEnabled is instead evaluated at 268 and passed along to issuance.
        throwIfOAuthDisabled();

        // For redeeming the authorization code controller need to redirect to the tableau server that
        // code has been initiated from
        final String code_siteUrlNamespace = OAuthAuthorizationCode.extractSiteUrlNamespace(code);

        // The site namespace is read from the code before the key is loaded or the code decrypted.
        // When it is empty, the pod check is skipped and the code is redeemed on this pod.
        if (!StringUtils.isEmpty(code_siteUrlNamespace)) {
            try {
                // Throws RedirectToOtherPodException when the site is served by another pod. The
                // two other arguments are passed as null.
                m_podAwarenessService.validateOnCorrectPod(code_siteUrlNamespace, null, null);
            } catch (RedirectToOtherPodException exception){
                // The exception is logged at info and debug only, because the redirect is an
                // expected outcome here.
                logException(exception);
                // With another pod's base URL B, the location becomes "B/oauth2/v1/token". The
                // POST form parameters are not copied into it.
                final String location =
                    String.format("%s%s%s", exception.getRedirectURL(), REQUEST_MAPPING_PATH, TOKEN_ENDPOINT_PATH);
                m_logger.debug("Auth code for site {} not valid on this pod. Redirect to {}", code_siteUrlNamespace, location);
                response.setHeader("Location", location);
                // A 307 status, unlike the 301 in handleRedirectToOtherPodException, requires
                // clients to repeat the same POST with its body, so code, verifier and client id
                // reach the other pod.
                response.setStatus(HttpStatus.TEMPORARY_REDIRECT.value());
                // Returning here keeps the 307 and bypasses the exception handlers.
                return;
            }
        }

        final SecretKey secretKey = loadSecretKey();
        // Recovers the fields sealed at 189. Every check below compares request values against
        // them.
        final OAuthAuthorizationCode authorizationCode = OAuthAuthorizationCode.decrypt(code, secretKey);

        // Must equal exactly, case included, the redirect URI that the code was issued for. A
        // mismatch gives invalid_grant.
        if (!redirectUri.equals(authorizationCode.getRedirectUri())) {
            m_logger.debug("issueTokenForAuthorizationCode: Invalid redirect uri");
            throw new OAuthErrorException(OAuthErrorType.INVALID_GRANT);
        }

        // Expiry is tested only after the redirect URI matches, and it has its own error type, so
        // clients can tell a stale code from a wrong one.
        if (authorizationCode.isExpired()) {
            m_logger.debug("issueTokenForAuthorizationCode: Authorization code expired");
            throw new OAuthErrorException(OAuthErrorType.INVALID_GRANT_CODE_EXPIRED);
        }

        // A code is bound to the client that requested it. Another client id gives the generic
        // invalid_grant.
        if (!clientId.equals(authorizationCode.getClientId())) {
            m_logger.debug("issueTokenForAuthorizationCode: Invalid client id");
            throw new OAuthErrorException(OAuthErrorType.INVALID_GRANT);
        }

        // Rebuilds the S256 challenge from the verifier that the client kept secret since /auth.
        final String codeChallengeFromCodeVerifier = generateCodeChallenge(codeVerifier);
        final String codeChallenge = authorizationCode.getCodeChallenge();

        // Only a verifier whose hash equals the stored challenge proves that the caller started
        // the flow. A mismatch gives invalid_grant.
        if (!codeChallenge.equals(codeChallengeFromCodeVerifier)) {
            m_logger.debug("issueTokenForAuthorizationCode: Invalid code verifier");
            throw new OAuthErrorException(OAuthErrorType.INVALID_GRANT);
        }

        final UUID uuid = authorizationCode.getUUID();

        // Single use is checked last, by the code's UUID, after all binding checks pass. A repeat
        // gives REDEEMED_AUTHORIZATION_CODE.
        if (m_oAuthAppService.isUsedAuthorizationCode(uuid)) {
            m_logger.debug("issueTokenForAuthorizationCode: Authorization code is already redeemed");
            throw new OAuthErrorException(OAuthErrorType.REDEEMED_AUTHORIZATION_CODE);
        }

        final String sessionId                           = authorizationCode.getSessionId();
        // The user is looked up from the session that was signed in at /auth time, not from the
        // current request.
        final IAuthenticatedUser userOfAuthCode          = m_oAuthAppService.getAuthenticatedUser(sessionId, false);
        final String deviceId                            = authorizationCode.getDeviceId();
        final String deviceName                          = authorizationCode.getDeviceName();
        final RemoteIPChain remoteIpChain                = m_requestTopologyResolver.resolveRemoteIpChain(request);
        // Unlike the session grants, which pass true, this flow passes the actual
        // config-and-global-setting state to issuance.
        final boolean enableConnectedClients             = checkIfEnabled();

        // This is the only caller that passes the decoded authorization code. The session grants
        // pass null.
        final OAuthTokensViewModel viewModel = m_oAuthAppService.issueTokensForSessionId(userOfAuthCode,
                clientId,
                deviceName,
                deviceId,
                remoteIpChain,
                authorizationCode,
                enableConnectedClients);

        // A success response is a 200 JSON body holding the serialized view model.
        writeTokensToJsonResponse(viewModel, response);

        m_logger.debug("issueTokenForAuthorizationCode: Token issued successfully");
    }

    /**
     * API to issue access/refresh tokens to the calling application. Only supported if the grant type is "session".
     */
    @RequestMapping(value = TOKEN_ENDPOINT_PATH, method = RequestMethod.POST, params = { "grant_type=session" })
    @ResponseBody
    @Instrumented("api.oauth.issueTokensForSessionId")
    public void issueTokensForSessionId(IAuthenticatedUser user, HttpServletRequest request, HttpServletResponse response,
                                  @RequestParam(value = "client_id")   final String clientId,
                                  @RequestParam(value = "device_name") final String deviceName,
                                  @RequestParam(value = "session_id")  final String sessionId,
                                  @RequestParam(value = "device_id")   final String deviceId) throws Exception {
        m_logger.debug(String.format("issueTokensForSessionId grant_type=session called with deviceId: %s", deviceId));
        // The session grants are gated by config and global setting, not by the external-browser
        // feature flag.
        throwIfDisabled();
        // The session_id parameter must equal the authenticated user's session token, compared
        // with SecurityUtils.slowEquals over default-charset bytes. On a mismatch, the "session id
        // does not match" message reaches only the log; the response body carries
        // invalid_request's own text.
        if (!SecurityUtils.slowEquals(user.getSessionToken().getBytes(), sessionId.getBytes())) {
            throw new OAuthErrorException(OAuthErrorType.INVALID_REQUEST, "session id does not match");
        }

        final RemoteIPChain remoteIPChain             = m_requestTopologyResolver.resolveRemoteIpChain(request);
        // Issues tokens with no authorization code and with the enable flag fixed to true.
        final OAuthTokensViewModel issuedTokensResult = m_oAuthAppService.issueTokensForSessionId(user, clientId, deviceName, deviceId, remoteIPChain, null, true);
        writeTokensToJsonResponse(issuedTokensResult, response);
    }

    /**
     * API to issue access/refresh tokens cookies to the calling application. Only supported if the grant type is "session_cookie".
     */
    @RequestMapping(value = TOKEN_ENDPOINT_PATH, method = RequestMethod.POST, params = { "grant_type=session_cookie" })
    @ResponseBody
    @Instrumented("api.oauth.issueTokensForSessionIdWithCookies")
    public void issueTokensForSessionIdWithCookies(IAuthenticatedUser user, HttpServletRequest request, HttpServletResponse response,
                                  @RequestParam(value = "client_id")              final String clientId,
                                  @RequestParam(value = "device_name")            final String deviceName,
                                  @RequestParam(value = "device_id")              final String deviceId,
                                  @RequestParam(value = "xsrf_token", required = false) final String xsrfToken) throws MissingDataException, IOException, URISyntaxException {
        m_logger.debug(String.format("issueTokensForSessionId grant_type=session_cookie called with deviceId: %s", deviceId));
        throwIfDisabled();

        // A supplied xsrf_token is compared with the session's authenticity token. Otherwise
        // CSRFUtils.validateCookie must accept the request. Either failure throws
        // InvalidSessionException, which only the generic handler matches, giving invalid_request
        // 400.
        if (StringUtils.isNotEmpty(xsrfToken)) {
            validateCSRF(user, xsrfToken);
        } else if (!CSRFUtils.validateCookie(request)) {
            throw new InvalidSessionException("Session not found.");
        }

        final RemoteIPChain remoteIPChain             = m_requestTopologyResolver.resolveRemoteIpChain(request);
        final OAuthTokensViewModel issuedTokensResult = m_oAuthAppService.issueTokensForSessionId(user, clientId, deviceName, deviceId, remoteIPChain, null, true);
        // The tokens go out as cookies. The session cookie is then overwritten with an empty value
        // and no max age.
        writeTokensAndClientIdToCookieResponse(issuedTokensResult, clientId, request, response);

        // Clear the session id cookie.
        addSecureCookie(request, response, "workgroup_session_id", "");
    }

    /**
     * API to issue access/refresh tokens to the calling application. Only supported if the grant type is "refresh_token".
     */
    @RequestMapping(value = TOKEN_ENDPOINT_PATH, method = RequestMethod.POST, params = { "grant_type=refresh_token" })
    @ResponseBody
    @Instrumented("api.oauth.issueTokensForRefreshToken")
    public void issueTokensForRefreshToken(HttpServletRequest request, HttpServletResponse response,  @RequestParam(value = "client_id")              final String clientId,
                                    @RequestParam(value = "refresh_token")          final String refreshToken,
                                    @RequestParam(value = "site_namespace") final String siteNamespace) throws MissingDataException, IOException, URISyntaxException {
        m_logger.debug("issueTokensForSessionId grant_type=refresh_token called");
        // Refresh rotation is gated the same way as the session grants.
        throwIfDisabled();

        final RemoteIPChain remoteIPChain             = m_requestTopologyResolver.resolveRemoteIpChain(request);
        // rotateTokens receives the client id, refresh token, IP chain and site namespace, and
        // returns the new token pair, sent back as JSON.
        final OAuthTokensViewModel renewedTokensResult = m_oAuthAppService.rotateTokens(clientId, refreshToken, remoteIPChain, siteNamespace);
        writeTokensToJsonResponse(renewedTokensResult, response);
    }


    /**
     * API to issue access/refresh tokens cookies to the calling application. Only supported if the grant type is "refresh_token_cookie".
     */
    @RequestMapping(value = TOKEN_ENDPOINT_PATH, method = RequestMethod.POST, params = { "grant_type=refresh_token_cookie" })
    @ResponseBody
    @Instrumented("api.oauth.issueTokensForRefreshTokenWithCookies")
    public void issueTokensForRefreshTokenWithCookies(HttpServletRequest request, HttpServletResponse response,
                                    @RequestParam(value = "site_namespace") final String siteNamespace) throws MissingDataException, IOException, URISyntaxException {
        m_logger.debug("issueTokensForSessionId grant_type=refresh_token_cookie called");
        throwIfDisabled();

        // Both cookies are required. The client id is read first, so when both are missing the
        // invalid_request message names the client id.
        final String clientId = getRequiredCookie(request, "tableau_client_id", "client id");
        final String refreshToken = getRequiredCookie(request, "tableau_refresh_token", "refresh token");

        final RemoteIPChain remoteIPChain             = m_requestTopologyResolver.resolveRemoteIpChain(request);
        final OAuthTokensViewModel renewedTokensResult = m_oAuthAppService.rotateTokens(clientId, refreshToken, remoteIPChain, siteNamespace);
        // The cookie response re-sends the client id cookie along with the new tokens, so its
        // lifetime restarts with the refresh cookie's.
        writeTokensAndClientIdToCookieResponse(renewedTokensResult, clientId, request, response);

        // Clear the session id cookie.
        addSecureCookie(request, response, "workgroup_session_id", "");
    }

    /**
     * API to revoke the given refresh token. Only supported if the token hint is "refresh_token".
     */
    @RequestMapping(value = "/revoke", method = RequestMethod.POST, params = { "token_hint=refresh_token" })
    @ResponseBody
    @Instrumented("api.oauth.revokeRefreshToken")
    public void revokeRefreshToken(HttpServletRequest request, HttpServletResponse response,  @RequestParam(value = "token") final String refreshToken) {
        // No enablement check runs before any revocation endpoint, so tokens can be revoked while
        // issuance is switched off.
        m_oAuthAppService.revokeRefreshToken(refreshToken);
    }


    /**
     * API to revoke the given refresh token. Only supported if the token hint is "refresh_token_cookie".
     */
    @RequestMapping(value = "/revoke", method = RequestMethod.POST, params = { "token_hint=refresh_token_cookie" })
    @ResponseBody
    @Instrumented("api.oauth.revokeRefreshTokenWithCookies")
    public void revokeRefreshTokenWithCookies(HttpServletRequest request, HttpServletResponse response) {
        // A missing refresh cookie is rejected with invalid_request before the service is called.
        final String refreshToken = getRequiredCookie(request, "tableau_refresh_token", "refresh token");
        m_oAuthAppService.revokeRefreshToken(refreshToken);
    }

    /**
     * API to revoke the given access token. Only supported if the token hint is "access_token".
     */
    @RequestMapping(value = "/revoke", method = RequestMethod.POST, params = { "token_hint=access_token" })
    @ResponseBody
    @Instrumented("api.oauth.revokeAccessToken")
    public void revokeAccessToken(HttpServletRequest request, HttpServletResponse response, @RequestParam(value = "token") final String accessToken) {
        // The raw token from the form is handed straight to the service.
        m_oAuthAppService.revokeAccessToken(accessToken);
    }

    /**
     * API to revoke the given access token. Only supported if the token hint is "access_token_cookie".
     */
    @RequestMapping(value = "/revoke", method = RequestMethod.POST, params = { "token_hint=access_token_cookie" })
    @ResponseBody
    @Instrumented("api.oauth.revokeAccessTokenWithCookies")
    public void revokeAccessTokenWithCookies(HttpServletRequest request, HttpServletResponse response) {
        // Reads the access token from its cookie. A missing cookie gives invalid_request.
        final String accessToken = getRequiredCookie(request, "tableau_access_token", "access token");
        m_oAuthAppService.revokeAccessToken(accessToken);
    }

    /**
     * API to revoke the access/refresh tokens issued for a given user. Only supported if the token hint is "access_token_cookie".
     */
    @RequestMapping(value = "/revoke_all", method = RequestMethod.POST, params = { "token_hint=access_token_cookie" })
    @ResponseBody
    @Instrumented("api.oauth.revokeAllSessionsForUserWithCookies")
    public void revokeAllTokensForUserWithCookies(HttpServletRequest request, HttpServletResponse response) {
        // A single access token identifies the user whose tokens are all revoked.
        final String accessToken = getRequiredCookie(request, "tableau_access_token", "access token");
        m_oAuthAppService.revokeAllTokensForUserByAccessToken(accessToken);
    }

    /**
     * Rejects unsupported grant types with an OAuth error.
     *
     * <p>The request mapping for this controller is kept as "post" with no parameters. This is done intentionally to have this method
     * for all unsupported grants.
     */
    @RequestMapping(value = "/token", method = RequestMethod.POST)
    @Instrumented("api.oauth.catchUnsupportedGrantTypes")
    public void catchUnsupportedGrantTypes(HttpServletRequest request, HttpServletResponse response, @RequestParam(value = "grant_type") final String grantType) {
        // Spring prefers the mappings above whose grant_type condition matches, so only other
        // grant types land here. A disabled setup reports DISABLED first. A missing grant_type
        // fails parameter binding and reaches the generic handler instead.
        throwIfDisabled();
        final String message = (grantType == null) ? "undefined grant type" : "invalid grant type:" + grantType;
        // The message naming the grant type is only logged. The body carries INVALID_GRANT's own
        // error strings.
        throw new OAuthErrorException(OAuthErrorType.INVALID_GRANT, message);
    }

    // ########################### Exception handlers ##########################

    @ExceptionHandler(RefreshTokenCountExceededException.class)
    @Instrumented("api.oauth.exception.RefreshTokenCountExceeded")
    public void handleRefreshTokenCountExceededException(RefreshTokenCountExceededException e,
                HttpServletRequest request, HttpServletResponse response) throws IOException {
        // The count limit is logged at error level and reported to the client as a 400 with its
        // own OAuth error type.
        m_logger.error(e.getMessage(), e);
        final String authErrorResponseText = convertToOAuthErrorReponse(new OAuthErrorException(OAuthErrorType.EXCEEDED_MAX_REFRESH_TOKEN_COUNT));
        writeErrorToResponse(authErrorResponseText, response, HttpStatus.BAD_REQUEST.value());
    }

    @ExceptionHandler(OAuthErrorException.class)
    @Instrumented("api.oauth.exception.OAuthError")
    public void handleOAuthErrorException(OAuthErrorException e, HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Logged only at debug level, since these are expected client errors. The exception's
        // message is not put in the body.
        m_logger.debug(e.getMessage(), e);
        final String authErrorResponseText = convertToOAuthErrorReponse(e);
        // TOKEN_DISABLED_SITE is the only OAuth error type answered with 401. Every other type
        // gets 400.
        if (OAuthErrorType.TOKEN_DISABLED_SITE.equals(e.getOAuthErrorType())) {
            writeErrorToResponse(authErrorResponseText, response, HttpStatus.UNAUTHORIZED.value());
        } else {
            writeErrorToResponse(authErrorResponseText, response, HttpStatus.BAD_REQUEST.value());
        }
    }

    @ExceptionHandler(InvalidRefreshTokenException.class)
    @Instrumented("api.oauth.exception.InvalidRefreshToken")
    public void handleInvalidRefreshTokenException(InvalidRefreshTokenException e, HttpServletRequest request, HttpServletResponse response) throws IOException {
        m_logger.error(e.getMessage(), e);
        // All three token cookies are expired through max age 0, so a cookie client stops
        // replaying a refresh token that was rejected.
        clearSecureCookie(request, response, "tableau_refresh_token");
        clearSecureCookie(request, response, "tableau_client_id");
        clearSecureCookie(request, response, "tableau_access_token");
        final String authErrorResponseText = convertToOAuthErrorReponse(new OAuthErrorException(OAuthErrorType.INVALID_REFRESH_TOKEN));
        // A 401 tells the client to start a new authorization rather than retry.
        writeErrorToResponse(authErrorResponseText, response, HttpStatus.UNAUTHORIZED.value());
    }

    @ResponseStatus(value = HttpStatus.MOVED_PERMANENTLY)
    @ExceptionHandler(value = RedirectToOtherPodException.class)
    @ResponseBody
    @Instrumented("api.oauth.exception.RedirectToOtherPod")
    void handleRedirectToOtherPodException(RedirectToOtherPodException ex, HttpServletRequest request, HttpServletResponse response) {
        // The 301 status comes from @ResponseStatus. The body stays empty.
        m_logger.error(ex.getMessage(), ex);
        // For a pod URL B and the request "/oauth2/v1/revoke?x=1", the location is
        // "B/oauth2/v1/revoke?x=1". A null query string adds nothing.
        final String location =
                String.format("%s%s%s", ex.getRedirectURL(), request.getRequestURI(),
                        request.getQueryString() == null ? "" : "?" + request.getQueryString());
        response.setHeader("Location", location);
        // The Expires header is set 30 days ahead, so clients may cache the permanent redirect
        // that long.
        response.setDateHeader("Expires", DateTime.now().plusDays(30).getMillis());
    }

    @ExceptionHandler(SiteUnavailableException.class)
    @Instrumented("api.oauth.exception.SiteUnavailableException")
    public void handleSiteUnavailableException(SiteUnavailableException e, HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Each of the three site-state handlers logs at error level and answers 401 with its
        // matching OAuth error type.
        m_logger.error(e.getMessage(), e);
        final String authErrorResponseText = convertToOAuthErrorReponse(new OAuthErrorException(OAuthErrorType.SITE_UNAVAILABLE));
        writeErrorToResponse(authErrorResponseText, response, HttpStatus.UNAUTHORIZED.value());
    }

    @ExceptionHandler(SiteSuspendedException.class)
    @Instrumented("api.oauth.exception.SiteSuspendedException")
    public void handleSiteSuspendedException(SiteSuspendedException e, HttpServletRequest request, HttpServletResponse response) throws IOException {
        m_logger.error(e.getMessage(), e);
        final String authErrorResponseText = convertToOAuthErrorReponse(new OAuthErrorException(OAuthErrorType.SITE_SUSPENDED));
        writeErrorToResponse(authErrorResponseText, response, HttpStatus.UNAUTHORIZED.value());
    }

    @ExceptionHandler(SiteLockedException.class)
    @Instrumented("api.oauth.exception.SiteLockedException")
    public void handleSiteLockedException(SiteLockedException e, HttpServletRequest request, HttpServletResponse response) throws IOException {
        m_logger.error(e.getMessage(), e);
        final String authErrorResponseText = convertToOAuthErrorReponse(new OAuthErrorException(OAuthErrorType.SITE_LOCKED));
        writeErrorToResponse(authErrorResponseText, response, HttpStatus.UNAUTHORIZED.value());
    }

    /**
     * NoSuchElementException and InvalidKeyException, the latter thrown by loadSecretKey for a key
     * that is not 32 bytes, both become server_error. The explicit 500 matches the annotation.
     */
    @ResponseStatus(value = HttpStatus.INTERNAL_SERVER_ERROR)
    @ExceptionHandler(value = {NoSuchElementException.class, InvalidKeyException.class})
    @Instrumented("api.oauth.exception.ServiceInternalServerError")
    void handleInternalServerError(Throwable e, HttpServletRequest request, HttpServletResponse response) throws IOException {
        m_logger.error(e.getMessage(), e);
        final String authErrorResponseText = convertToOAuthErrorReponse(new OAuthErrorException(OAuthErrorType.SERVER_ERROR));
        writeErrorToResponse(authErrorResponseText, response, HttpStatus.INTERNAL_SERVER_ERROR.value());
    }

    /**
     * A service that does not respond is reported as 502 with SERVICE_NONRESPONSIVE.
     */
    @ResponseStatus(value = HttpStatus.BAD_GATEWAY)
    @ExceptionHandler(value = ServiceNonresponsiveException.class)
    @Instrumented("api.oauth.exception.ServiceNonresponsiveException")
    void handleServiceNonresponsiveException(ServiceNonresponsiveException e, HttpServletRequest request, HttpServletResponse response) throws IOException {
        m_logger.error(e.getMessage(), e);
        final String authErrorResponseText = convertToOAuthErrorReponse(new OAuthErrorException(OAuthErrorType.SERVICE_NONRESPONSIVE));
        writeErrorToResponse(authErrorResponseText, response, HttpStatus.BAD_GATEWAY.value());
    }

    /**
     * Spring chooses the handler whose exception type is closest, so this catches only what the
     * handlers above do not, such as InvalidSessionException, URISyntaxException or a missing
     * parameter. All of these become invalid_request 400.
     */
    @ExceptionHandler(value = Throwable.class)
    @Instrumented("api.oauth.exception.Generic")
    void handleGenericException(Throwable e, HttpServletRequest request, HttpServletResponse response) throws IOException {
        m_logger.error(e.getMessage(), e);
        final String authErrorResponseText = convertToOAuthErrorReponse(new OAuthErrorException(OAuthErrorType.INVALID_REQUEST));
        writeErrorToResponse(authErrorResponseText, response, HttpStatus.BAD_REQUEST.value());
    }


    // ########################## Utility methods ###############################

    private static String convertToOAuthErrorReponse(OAuthErrorException ex) {
        // Builds the body by hand. With error string "x" and description "y", it produces
        // {"error": "x", "error_description": "y"} on separate lines. The description field is
        // left out when absent.
        final StringBuilder sb = new StringBuilder("{");

        sb.append(String.format("\n\"error\": \"%s\"", ex.getOAuthErrorType().getErrorString()));

        final Optional<String> description = ex.getOAuthErrorType().getErrorDescription();
        if (description.isPresent()) {
            sb.append(String.format(",\n\"error_description\": \"%s\"", description.get()));
        }

        sb.append("\n}");

        return sb.toString();
    }

    /**
     * Throws an exception if OAuth is disabled for the site or tableau server
     */
    private void throwIfDisabled() {
        // Unlike throwIfOAuthDisabled, this check does not log.
        if (!checkIfEnabled()) {
            throw new OAuthErrorException(OAuthErrorType.DISABLED);
        }
    }

    /**
     * Throws an exception if the external browser OAuth feature is disabled
     */
    private void throwIfOAuthDisabled() {
        // This is the feature-flag gate for the authorization-code endpoints. A warning is logged
        // before the DISABLED error.
        if (!FeatureFlags.isFeatureFlagSet(m_app, EXTERNAL_BROWSER_OAUTH_FEATURE)) {
            m_logger.warn("{} - feature disabled", EXTERNAL_BROWSER_OAUTH_FEATURE);
            throw new OAuthErrorException(OAuthErrorType.DISABLED);
        }
    }

    /**
     * Checks to see that OAuth is enabled on this site and pod
     *
     * @return true, if OAuth is enabled on this site and pod
     */
    private boolean checkIfEnabled() {
        // Both the app config switch and the global refresh-token setting must be true. Either
        // false disables the session and refresh grants.
        return m_app.getBool("access_token.enable") && m_globalSettingService.getBoolean(GlobalSetting.Setting.ENABLE_REFRESH_TOKENS);
    }

    /**
     * Writes tokens into json body in response object.
     *
     * @param tokens      The tokens to be added to the response.
     * @param response    The http response object which tokens are written to.
     * @throws IOException If unable to get response writer.
     */
    private void writeTokensToJsonResponse(final OAuthTokensViewModel tokens, final HttpServletResponse response) throws IOException {
         // The field names in the JSON come from the view model's Jackson mapping.
         final String callResponse = OBJECT_MAPPER.writeValueAsString(tokens);
         ResponseWriterUtil.writeTextToResponse(callResponse, "UTF-8", "application/json", HttpStatus.OK.value(), response);
     }

    /**
     * Writes tokens and client id into cookies in response object.
     *
     * @param tokens      The generated tokens and client id to be added to the response.
     * @param clientId    The client identifier.
     * @param response    The http response object which tokens are added to.
     */
    private void writeTokensAndClientIdToCookieResponse(final OAuthTokensViewModel tokens, final String clientId, final HttpServletRequest request, final HttpServletResponse response) throws IOException {
         // The access token cookie gets no max age, so it lasts only for the browser session.
         addSecureCookie(request,response, "tableau_access_token", tokens.getAccessToken());
         // Read from config on every call. The refresh and client id cookies share this idle
         // lifetime, so they expire together.
         final int refreshExpirySeconds = m_app.getInt(REFRESH_COOKIE_EXPIRY_SECONDS); // refresh_token.idle_expiry_in_seconds
         addSecureCookie(request, response, "tableau_refresh_token", tokens.getRefreshToken(), refreshExpirySeconds);
         addSecureCookie(request, response, "tableau_client_id", clientId, refreshExpirySeconds);
     }

    /**
     * Writes error description into response body.
     *
     * @param errorMessage    The message to be written to the response.
     * @param response        The http response object which error message is written to.
     * @param statusCode      The status code for response. (Response to the requests are http content type of application/json,
     *                        even if the request has an error. For this reason, be sure to do expectation testing on
     *                        "error_description", vs expectation on status code.)
     * @throws IOException     If unable to get response writer
     */
    private void writeErrorToResponse(final String errorMessage, final HttpServletResponse response, final int statusCode) throws IOException {
        // Error bodies are always written as UTF-8 JSON, with the status chosen by the caller.
        ResponseWriterUtil.writeTextToResponse(errorMessage, "UTF-8", "application/json", statusCode, response);
    }

    /**
     * Adds cookie with the specified name and value elements to the http servlet response.
     */
    private void addSecureCookie(final HttpServletRequest request, final HttpServletResponse response, final String name, final String value) {
        // With no max age set, the cookie keeps the servlet default and is a session cookie.
        addSecureCookie(request, response, name, value, Optional.empty());
    }

    /**
     * Adds cookie with the specified name, value and max age elements to the http servlet response.
     */
    private void addSecureCookie(final HttpServletRequest request, final HttpServletResponse response, final String name, final String value, final int maxAgeSeconds) {
        addSecureCookie(request, response, name, value, Optional.of(maxAgeSeconds));
    }

    /**
     * Clears the cookie with the specified name by setting an empty value and a max age of zero.
     */
    private void clearSecureCookie(final HttpServletRequest request, final HttpServletResponse response, final String name) {
        // Max age 0 tells the browser to delete the cookie. Deletion only works because this
        // method sets the same path "/" as when the cookie was created.
        addSecureCookie(request, response, name, "", 0);
    }

    /**
     * Adds cookie with the specified name and value elements to the http servlet response.
     */
    private void addSecureCookie(final HttpServletRequest request, final HttpServletResponse response, final String name, final String value, final Optional<Integer> optMaxAgeSeconds) {
        // Every cookie from this controller is HttpOnly and Secure and scoped to the whole host,
        // so the token cookies are sent to all paths and are hidden from page scripts.
        final Cookie cookie = new Cookie(name, value);
        cookie.setHttpOnly(true);
        cookie.setSecure(true);
        cookie.setPath("/");

        // setMaxAge is called only when a value is given. An empty Optional leaves the Cookie
        // default.
        optMaxAgeSeconds.ifPresent(maxAgeSeconds -> {
            cookie.setMaxAge(maxAgeSeconds);
        });

        // When the EmbeddedRefreshTokens flag is on, CookieUtils writes the cookie with a SameSite
        // value taken from config and the request's User-Agent. Otherwise, the plain servlet call
        // adds no SameSite attribute.
        if (FeatureFlags.isFeatureFlagSet(m_app, "EmbeddedRefreshTokens")) {
            final String sameSite = CookieUtils.getSameSiteValueForCookie(m_app, true);
            CookieUtils.addCookie(response, cookie, sameSite, request.getHeader("User-Agent"));
        } else {
            response.addCookie(cookie);
        }
    }

    /**
     * Returns the value of the specified cookie.
     *
     * @param cookieName      The name of the cookie to get the value of.
     * @param friendlyName    The human-friendly name of the cookie for use in error messages.
     * @return                The value of the cookie.
     * @throws OAuthErrorException if the cookie is not found.
     */
    private String getRequiredCookie(final HttpServletRequest request, final String cookieName, final String friendlyName) {
        // WebUtils returns the first cookie with that name, or null. A cookie that exists with an
        // empty value passes, and its empty value is returned.
        final Cookie cookie = WebUtils.getCookie(request, cookieName);
        if (cookie == null) {
            throw new OAuthErrorException(OAuthErrorType.INVALID_REQUEST, String.format("no %s found", friendlyName));
        }

        return cookie.getValue();
    }

    private void validateCSRF(IAuthenticatedUser authenticatedUser, String authenticity)
    {
        // The expected token is the one stored on the user's session.
        String savedAuthenticationToken = authenticatedUser.getSession().getAuthenticityToken();

        // Callers pass only a non-empty token, but null is rejected here too. Any difference
        // throws InvalidSessionException.
        if (authenticity == null || !SecurityUtils.slowEquals(savedAuthenticationToken.getBytes(), authenticity.getBytes()))
        {
            throw new InvalidSessionException("Session not found.");
        }
    }

    /**
     * Only redirect URIs pointing to the local callback listener are accepted.
     */
    private void validateRedirectUri(final String redirectUri) throws URISyntaxException {
        // Parses the raw redirect_uri. Malformed input throws URISyntaxException out of the
        // endpoint.
        URI uri = new URIBuilder(redirectUri).build();

        boolean result =
            uri.getHost().equals(OAUTH_REDIRECT_URI_HOST_ALLOWED) &&
            uri.getPath().equalsIgnoreCase(OAUTH_REDIRECT_URI_PATH_ALLOWED);

        if (!result) {
            m_logger.warn("Invalid OAuth redirect_uri: {}", redirectUri);
            throw new OAuthErrorException(OAuthErrorType.INVALID_REQUEST);
        }
    }

    private SecretKey loadSecretKey() throws InvalidKeyException {
        // Check if feature flag is enabled
        final boolean isRefreshTokenEnabled = FeatureFlags.isFeatureFlagSet(m_app, EXTERNAL_BROWSER_OAUTH_FEATURE);
        if (!isRefreshTokenEnabled) {
            return null;
        }

        // The decoded key is cached on the controller after the first successful load. Config is
        // not read again.
        if (m_secretKey != null) {
            return m_secretKey;
        }

        final String secretKey = m_app.getString(VIZPORTAL_SECRET_KEY_CONFIG);
        // Config text that is not valid Base64 throws IllegalArgumentException, which the generic
        // handler turns into invalid_request.
        final byte[] decodedSecretKey = Base64.getDecoder().decode(secretKey);

        // 32 bytes is 256 bits, the AES-256 key size. Other lengths raise InvalidKeyException and,
        // through the 500 handler, server_error.
        if (decodedSecretKey.length != 32) {
            throw new InvalidKeyException("Vizportal secret key must be 256 bits");
        }

        // The key is cached only after passing the length check, so a bad config value is checked
        // again on each call.
        m_secretKey = new SecretKeySpec(decodedSecretKey, 0, decodedSecretKey.length, VIZPORTAL_SECRET_KEY_ALGORITHM);

        return m_secretKey;
    }

    private String generateCodeChallenge(final String codeVerifier) throws NoSuchAlgorithmException {
        // SHA-256 over the verifier's ASCII bytes, then Base64url without padding. The 32-byte
        // digest always encodes to 43 characters, the form stored in the code at /auth.
        final MessageDigest digest = MessageDigest.getInstance("SHA-256");
        final byte[] encodedHash = digest.digest(codeVerifier.getBytes(StandardCharsets.US_ASCII));
        final String codeChallenge  = Base64.getUrlEncoder().withoutPadding().encodeToString(encodedHash);
        return codeChallenge;
    }

    private void logException(Exception exc) {
        // The class and message are logged at info; the full stack trace appears only at debug.
        m_logger.info("{}:{}", exc.getClass().getName(), exc.getMessage());
        m_logger.debug("OAuthController call failed", exc);
    }
}
