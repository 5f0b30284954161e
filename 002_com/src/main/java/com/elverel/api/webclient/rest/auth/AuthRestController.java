/*
 * Starts OAuth flows, receives the provider's callback and stores username/password credentials,
 * handing the token and credential work to the web-client REST service. requestOAuth asks that
 * service for a provider URL and redirects the browser there. The provider later calls
 * addOAuthToken, which either stores the token for the signed-in user and redirects to a localized
 * handleOAuthResponse page carrying an id or error code, or forwards the whole callback to the
 * originating pod host if that host is on the allowed list. addGenericAuthCredentials checks the
 * CSRF cookie, stores the credentials and writes the id or error code as plain text. Several
 * request strings are HTML-escaped through one shared escaper before use.
 */
package com.elverel.api.webclient.rest.auth;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.base.Strings;
import com.google.common.escape.Escaper;
import com.google.common.html.HtmlEscapers;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.webclient.rest.IWebClientRestService;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.user.WithAuthenticatedUser;
import com.elverel.core.util.CSRFUtils;
import com.elverel.core.util.IRemoteIP;
import com.elverel.domain.content.auth.OAuthRequestState;
import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.InvalidSessionException;
import com.elverel.domain.exceptions.OAuthException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserService;
import com.elverel.instrumentation.Instrumented;
import com.elverel.web.utils.SafeRedirectHttpServletResponse;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.validator.routines.RegexValidator;
import org.apache.commons.validator.routines.UrlValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every endpoint sits under /v1/auth, and GET is the method mapped at class level;
 * addGenericAuthCredentials names POST on its own mapping.
 */
@ApiRegistry(teamAlias = "cloudconnect")
@RestController
@RequestMapping(value = "/v1/auth", method = RequestMethod.GET)
public class AuthRestController
{
    protected final Logger m_logger = LoggerFactory.getLogger(AuthRestController.class);

    private final IWebClientRestService m_webClientRestService;
    private final IUserService m_userService;
    private final IRemoteIP m_remoteIP;
    private final IInternationalizationService m_i18nService;

    /**
     * Data classes whose token callback returns password entries to the client; the addOAuthToken
     * branch chooses between service overloads by checking the state's data class with contains.
     */
    private static final List<String> CLOUD_FILE_USING_OAUTH_SERVICE = Arrays.asList("azuredatalakestoragegen2");
    /**
     * Keys kept from the password entries before they are put into the redirect URL; any other key
     * the service adds to the map is dropped.
     */
    private static final List<String> ALLOWED_PASSWORD_FIELDS = Arrays
        .asList("access-token-expires-in", "ACCESSTOKEN", "REFRESHTOKEN", "username", "access-token-issue-time");

    /**
     * Guava's HTML escaper, built once in the constructor and shared by every call to
     * sanitizeInput; it replaces characters such as < > & and quotes with entities.
     */
    private final Escaper m_escaper;

    @Autowired
    public AuthRestController(
        IWebClientRestService webClientRestService,
        IUserService userService,
        IRemoteIP remoteIP,
        IInternationalizationService i18nService)
    {
        m_webClientRestService = webClientRestService;
        m_userService = userService;
        m_remoteIP = remoteIP;
        m_i18nService = i18nService;
        m_escaper = HtmlEscapers.htmlEscaper();
    }

    /**
     * Runs once after injection and only logs that the controller is ready.
     */
    @PostConstruct
    public void setUp() throws Exception
    {
        m_logger.info("Auth WebClient REST controller started successfully.");
    }

    @RequestMapping("/request_oauth")
    @ApiRegistry(
        teamAlias = "connectivity",
        criticalityProfile = ApiRegistry.CriticalityProfile.HIGH_IMPACT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = { "SessionService", "oauth-service(sidecar service)", "GALOP" },
        supports = { "AccessRemoteDatabase" })
    @Instrumented("api.webClientRest.requestOAuth")
    public void requestOAuth(
        HttpServletRequest request,
        SafeRedirectHttpServletResponse response,
        IAuthenticatedUser user,
        @RequestParam(value = "data_class", required = true) String dataClass,
        @RequestParam(value = "data_subclass", required = false) String dataSubClass,
        @RequestParam(value = "secure", required = false) String secure,
        @RequestParam(value = "instanceURL", defaultValue = "") String instanceURL,
        @RequestParam(value = "role", defaultValue = "") String role)
        throws IOException, URISyntaxException
    {
        // Escaped before reaching the service; null or empty values pass through unchanged, so an
        // absent data_subclass stays null.
        dataClass = sanitizeInput(dataClass);
        dataSubClass = sanitizeInput(dataSubClass);
        secure = sanitizeInput(secure);
        role = sanitizeInput(role);

        // Validate the instance URL only when one is given
        UrlValidator urlValidator =
            new UrlValidator(new String[] { "http", "https" }, new RegexValidator(".*"), UrlValidator.ALLOW_LOCAL_URLS);
        if (!instanceURL.isEmpty() && !urlValidator.isValid(instanceURL))
        {
            throw new IllegalArgumentException(String.format("Invalid instanceURL: '%s'", sanitizeInput(instanceURL)));
        }

        // parseBoolean yields true only for "true" in any case; null or any other text, such as a
        // missing secure parameter, gives false.
        String url = m_webClientRestService.createOAuthRequestUrl(
            user,
            dataClass,
            dataSubClass,
            Boolean.parseBoolean(secure),
            instanceURL,
            role);

        // Enabled just before the redirect, because the URL comes from createOAuthRequestUrl and
        // may point to another host.
        response.allowExternalRedirectsWithPotentialSecurityRisk();
        response.sendRedirect(url);
    }

    @RequestMapping("/add_oauth_token")
    @ApiRegistry(
        teamAlias = "connectivity",
        criticalityProfile = ApiRegistry.CriticalityProfile.HIGH_IMPACT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = { "VizQL", "oauth-service(sidecar)"},
        supports = { "AccessRemoteDatabase" })
    @Instrumented("api.webClientRest.addOAuthToken")
    @WithAuthenticatedUser(allowCachedSession = false, required = false)
    public void addOAuthToken(
        HttpServletRequest request,
        SafeRedirectHttpServletResponse response,
        IAuthenticatedUser user,

        // OAuth 2 response parameters
        @RequestParam(value = "error", required = false) String error,
        @RequestParam(value = "code", required = false) String code,
        @RequestParam(value = "state", required = false) String stateParam,

        // OAuth 1 response parameters
        @RequestParam(value = "oauth_token", required = false) String oAuthToken,
        @RequestParam(value = "oauth_verifier", required = false) String oAuthVerifier,

        @RequestParam(value = "realmId", required = false) String realmId)
        throws IOException
    {
        // code and stateParam are not escaped; the state is URL-decoded and parsed into an
        // OAuthRequestState below.
        error = sanitizeInput(error);
        oAuthToken = sanitizeInput(oAuthToken);
        oAuthVerifier = sanitizeInput(oAuthVerifier);
        realmId = sanitizeInput(realmId);
        // Filled with a language and a query suffix; for example "en" with "?id=42" gives
        // "/en/handleOAuthResponse.html?id=42", and an empty suffix leaves just the page path.
        String handleResponseUrlFormat = "/%s/handleOAuthResponse.html%s";
        // defaultString turns a missing state into "", so the decoder never gets null.
        String decodedStateParam = URLDecoder.decode(StringUtils.defaultString(stateParam), "UTF-8");
        OAuthRequestState state = new OAuthRequestState(decodedStateParam);

        // Ensure we are redirecting to a trusted host.
        try
        {
            // The origin host comes from the state; the current host is the host part of this
            // server's own URL.
            String originHost = state.getOriginHost();
            String currentHost = new URI(m_remoteIP.getServerUrl(request)).getHost();
            m_logger.info("Current host: '{}', Origin host: '{}'", currentHost, originHost);
            // Handled on this server when a user is present or when the hosts match ignoring case.
            // If the hosts match and there is no user, the method throws InvalidSessionException
            // outside the URISyntaxException handler, so no redirect is sent.
            if (user != null || StringUtils.equalsIgnoreCase(currentHost, originHost))
            {
                if (user == null)
                {
                    throw new InvalidSessionException("No valid session found.");
                }

                // Taken from the user's system user and used as the path prefix of the response
                // page.
                String language = m_userService.getLanguageForSystemUser(user.getUser().getSystemUser().getSystemUserId());
                String suffix = StringUtils.EMPTY;

                try
                {
                    if (CLOUD_FILE_USING_OAUTH_SERVICE.contains(state.getDataClass()))
                    {
                        Map<String, String> passwordEntries = new HashMap<>();
                        // This overload also fills passwordEntries, which are filtered and encoded
                        // into the redirect below.
                        String id = m_webClientRestService.addOAuthToken(user, error, code, state, oAuthToken, oAuthVerifier, realmId, passwordEntries);
                        // Only the allowed fields are passed back to the client.
                        passwordEntries.keySet().retainAll(ALLOWED_PASSWORD_FIELDS);
                        suffix = constructResponseQueryString(passwordEntries, id);
                    }
                    else
                    {
                        String id = m_webClientRestService.addOAuthToken(user, error, code, state, oAuthToken, oAuthVerifier, realmId);
                        // A null id leaves the suffix empty, so the page gets no query string.
                        if (id != null)
                        {
                            suffix = "?id=" + id;
                        }
                    }
                }
                catch (OAuthException e)
                {
                    // These handlers come before the DomainException and generic ones, so OAuth
                    // and argument failures propagate after logging instead of becoming an
                    // errorCode redirect.
                    m_logger.error("Failed to add OAuth token", e);
                    throw e;
                }
                catch (IllegalArgumentException e)
                {
                    m_logger.error("Failed to add OAuth token", e);
                    throw e;
                }
                catch (DomainException e)
                {
                    m_logger.error("Failed to add OAuth token", e);
                    // Other domain failures are reported to the page through their own error code.
                    suffix = "?errorCode=" + e.getErrorCode().getErrorCode();
                }
                catch (Exception e)
                {
                    m_logger.error("Failed to add OAuth token", e);
                    // Any remaining failure maps to the common unexpected-error code, so the
                    // browser still lands on the response page.
                    suffix = "?errorCode=" + CommonErrorCode.UNEXPECTED_ERROR_OCCURRED.getErrorCode();
                }

                // The return keeps the forwarding code below from running after a redirect has
                // been sent.
                response.sendRedirect(String.format(handleResponseUrlFormat, language, suffix));
                return;
            }

            // Reached only with no user and a different host: the callback belongs to another pod
            // and is forwarded there.
            URI originHostParsedUrl = new URI(originHost);

            // The origin host may come without a scheme; add one so the host can be parsed
            if (originHostParsedUrl.getHost() == null)
            {
                m_logger.warn("No host was given.");
                String scheme = m_remoteIP.determineSSL(request) ? "https" : "http";
                originHostParsedUrl = new URI(scheme + "://" + originHost);
            }

            m_logger.info("Combined address is: " + originHostParsedUrl);

            String originHostParsed = originHostParsedUrl.getHost();
            m_logger.info("Origin Host parsed {} ", originHostParsed);

            // The check is an exact, case-sensitive list match on the parsed host; an empty list
            // only adds a warning before the same rejection.
            List<String> allowedPods = m_webClientRestService.getOAuthWhitelistRedirectPodOriginHosts();
            if (!allowedPods.contains(originHostParsed))
            {
                if (allowedPods.isEmpty())
                {
                    m_logger.warn("No values set for 'oauth.whitelisted.redirect_to_origin_host'.");
                }

                m_logger.error("Attempt to redirect to unrecognized host {} . Unable to redirect.", originHost);
                throw new IllegalArgumentException(
                    "Attempt to redirect to unrecognized host " + originHost + ". Unable to redirect. "
                        + "If this host is a trusted host, add this host to the 'oauth.whitelisted.redirect_to_origin_host' list.");
            }

            m_logger.info("Redirecting to host {} to handle OAuth callback.", originHost);

            // The query is decoded first because this multi-argument URI constructor quotes
            // characters itself, including '%', and would otherwise encode it twice. The rebuilt
            // URI keeps this request's path and query but carries no port and no fragment.
            URI redirectUri = new URI(
                m_remoteIP.determineSSL(request) ? "https" : "http", originHostParsed, request.getRequestURI(),
                URLDecoder.decode(request.getQueryString(), StandardCharsets.UTF_8.name()), null);

            response.allowExternalRedirectsWithPotentialSecurityRisk();
            response.sendRedirect(redirectUri.toString());
        }
        catch (URISyntaxException e)
        {
            // Raised by a malformed server URL, origin host or rebuilt URI; the user then gets the
            // error page in the default language, since no user language is known here.
            m_logger.warn("Unable to determine redirect URL", e);
            response.sendRedirect(String.format(
                handleResponseUrlFormat,
                m_i18nService.getDefaultLanguage(),
                "?errorCode=" + CommonErrorCode.UNEXPECTED_ERROR_OCCURRED.getErrorCode()));
        }
    }

    /**
     * Builds the "?response=..." query string carrying the stored password entries as JSON and,
     * when present, the id of the stored credentials.
     */
    private String constructResponseQueryString(final Map<String, String> passwordEntries, final String id)
        throws IOException
    {
        final ObjectMapper objectMapper = new ObjectMapper();
        // The entries are serialized to a JSON string and stored as a string value, so they travel
        // as JSON inside JSON: {"username":"a"} becomes "password": "{\"username\":\"a\"}".
        final String escapedCredentialsInJson = objectMapper.writeValueAsString(passwordEntries);

        final ObjectNode urlQueryNode = objectMapper.createObjectNode();
        if (id != null)
        {
            // The id travels as a ready-made query fragment, for example "id=42"; it is left out
            // when null.
            urlQueryNode.put("id-query-string", "id=" + id);
        }

        urlQueryNode.put("msgName", "submit");
        final ObjectNode propsNode = objectMapper.createObjectNode();
        propsNode.put("password", escapedCredentialsInJson);

        urlQueryNode.set("props", propsNode);

        // The whole node is URL-encoded so it fits in one query parameter; form encoding turns
        // spaces into '+'.
        final String encodedQuery = URLEncoder.encode(objectMapper.writeValueAsString(urlQueryNode));
        return "?response=" + encodedQuery;
    }

    @RequestMapping(value = "/add_generic_auth_credentials", method = RequestMethod.POST)
    @ApiRegistry(
        teamAlias = "connectivity",
        criticalityProfile = ApiRegistry.CriticalityProfile.HIGH_IMPACT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = { "SessionService"},
        supports = { "AccessRemoteDatabase" })
    @Instrumented("api.webClientRest.addGenericAuthCredentials")
    public void addGenericAuthCredentials(
        HttpServletRequest request,
        HttpServletResponse response,
        IAuthenticatedUser user,
        @RequestParam(value = "username", required = true) String username,
        @RequestParam(value = "password", required = true) String password,
        @RequestParam(value = "data_class", required = true) String dbClass,
        @RequestParam(value = "username_alias", required = false) String usernameAlias,
        @RequestParam(value = "instance_url", required = false) String instanceUrl,
        @RequestParam(value = "role", required = false) String role)
        throws IOException
    {
        // The password is left out of this log line.
        m_logger.info(
            "Adding Generic Auth credentials, dbClass is {}, username is {}, usernameAlias is {}, instanceUrl is {}, role is {}",
            dbClass, username, usernameAlias, instanceUrl, role);

        // Ensure that we are not going to create a connection for a potentially wrong session.
        if (!CSRFUtils.validateCookie(request))
        {
            // Thrown before any service call, so a failed cookie check stores nothing and writes
            // no body.
            throw new InvalidSessionException("No valid session found.");
        }

        String suffix = StringUtils.EMPTY;
        try
        {
            Integer id =
                m_webClientRestService.addGenericAuthCredentials(user, username, password, dbClass, usernameAlias, instanceUrl, role);
            if (id != null)
            {
                // Unlike addOAuthToken, this suffix has no leading '?', because it is written as
                // the response body, for example "id=7" or "errorCode=..." .
                suffix = "id=" + id;
            }
        }
        catch (DomainException e)
        {
            m_logger.error(String.format("Failed to add Generic Auth credentials for dbClass %s, username %s", dbClass, username), e);
            // Domain failures send back their own code; every other failure falls to the common
            // unexpected-error code.
            suffix = "errorCode=" + e.getErrorCode().getErrorCode();
        }
        catch (Exception e)
        {
            m_logger.error(String.format("Failed to add Generic Auth credentials for dbClass %s, username %s", dbClass, username), e);
            suffix = "errorCode=" + CommonErrorCode.UNEXPECTED_ERROR_OCCURRED.getErrorCode();
        }

        response.setContentType("text");
        Writer w = new BufferedWriter(new OutputStreamWriter(response.getOutputStream(), "UTF-8"));
        w.write(suffix);
        // Flushing pushes the buffered text to the servlet stream; without it the BufferedWriter
        // could keep the bytes.
        w.flush();
    }

    /**
     * Null and "" are returned as they are; other input is HTML-escaped, so "a<b" becomes
     * "a&lt;b".
     */
    private String sanitizeInput(String input)
    {
        return !Strings.isNullOrEmpty(input) ? m_escaper.escape(input) : input;
    }

}
