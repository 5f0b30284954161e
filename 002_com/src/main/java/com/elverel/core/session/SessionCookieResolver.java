package com.elverel.core.session;

import com.vallalor.core.config.IAppConfig;
import com.elverel.auth.ApiTokenKeySerializer;
import com.elverel.core.util.AuthUtils;
import com.elverel.core.util.CSRFUtils;
import com.elverel.core.util.CookieUtils;
import com.elverel.core.util.IRemoteIP;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.exceptions.LoginFailedException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.ApiTokenKey;
import com.elverel.domain.user.auth.IAuthenticationService;
import com.elverel.domain.user.auth.ISessionService;
import com.elverel.domain.user.auth.SessionParameters;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Resolves authenticated users from session cookies and tokens for the core tier.
 */
@Component
public class SessionCookieResolver {
	private static final String SITE_PARAMETER_KEY = ":site";

	private IAppConfig m_appConfig;
	private IAuthenticationService m_authenticationService;
	private ISessionService m_sessionService;
	private IRemoteIP m_remoteIP;
	private final Logger m_logger = LoggerFactory.getLogger(this.getClass());

	@Autowired
	public SessionCookieResolver(IAppConfig appConfig, IAuthenticationService authenticationService, IRemoteIP remoteIP,
		ISessionService sessionService) {
		m_appConfig = appConfig;
		m_authenticationService = authenticationService;
		m_remoteIP = remoteIP;
		m_sessionService = sessionService;
	}

	public String getWorkgroupSessionId(HttpServletRequest request) {
		return  AuthUtils.getWGSessionIdFromCookie(request);
	}

	/**
	 * Retrieves an {@link IAuthenticatedUser} associated with the provided
	 * {@link javax.servlet.http.HttpServletRequest} or null
	 * if there is no authenticated user associated with the request.
	 *
	 * @param   extendSession   Indicates if the session should have its life extended.
	 */
	public IAuthenticatedUser getAuthenticatedUserFromRequest(HttpServletRequest request, boolean extendSession) {
		// Scoped sessions are disallowed unless the caller uses the three-argument overload.
		return getAuthenticatedUserFromRequest(request, extendSession, false);
	}

	/**
	 * Retrieves an {@link IAuthenticatedUser} associated with the provided
	 * {@link javax.servlet.http.HttpServletRequest} or null
	 * if there is no authenticated user associated with the request.
	 *
	 * @param   extendSession   Indicates if the session should have its life extended.
	 * @param   allowScopedSession   Indicates if the session should allow scoped sessions.
	 */
	public IAuthenticatedUser getAuthenticatedUserFromRequest(HttpServletRequest request, boolean extendSession, boolean allowScopedSession) {
		String securityToken = AuthUtils.getWGSessionIdFromCookie(request);
		return getAuthenticatedUserFromSessionId(request, securityToken, extendSession, allowScopedSession);
	}

	/**
	 * Retrieves an {@link IAuthenticatedUser} associated with the provided
	 * {@link javax.servlet.http.HttpServletRequest} or null
	 * if there is no authenticated user associated with the request.
	 *
	 * @param   extendSession   Indicates if the session should have its life extended.
	 */
	public IAuthenticatedUser getAuthenticatedUserFromRequestAfterXSRFValidation(HttpServletRequest request, boolean extendSession) {
		return getAuthenticatedUserFromRequestAfterXSRFValidation(request, extendSession, false);
	}

	/**
	 * Retrieves an {@link IAuthenticatedUser} associated with the provided
	 * {@link javax.servlet.http.HttpServletRequest} or null
	 * if there is no authenticated user associated with the request.
	 *
	 * @param   extendSession   Indicates if the session should have its life extended.
	 */
	public IAuthenticatedUser getAuthenticatedUserFromRequestAfterXSRFValidation(HttpServletRequest request, boolean extendSession, boolean allowScopedSession) {

		// A failed CSRF check returns before the session token is read. No session is resolved or
		// extended, and the session MDC key is not touched.
		if (!CSRFUtils.validateCookie(request)) {
			return null;
		}

		String securityToken = AuthUtils.getWGSessionIdFromCookie(request);
		return getAuthenticatedUserFromSessionId(request, securityToken, extendSession, allowScopedSession);
	}

	/**
	 * Retrieves an {@link IAuthenticatedUser} associated with
	 * a provided access token, found in an OAuth Bearer token from the
	 * Authorization request header.
	 *
	 * @param extendSession Indicates if the session should have its life extended.
	 */
	public IAuthenticatedUser getAuthenticatedUserFromBearerAccessToken(HttpServletRequest request,
			boolean extendSession) {
		String authToken = AuthUtils.getBearerAccessTokenFromHeader(request);
		// Scoped sessions are never allowed on the bearer-token path.
		return getAuthenticatedUserFromSessionId(request, authToken, extendSession);
	}

	/**
	 * Retrieves an {@link IAuthenticatedUser} associated with
	 * a provided access token, found in a cookie.
	 */
	public IAuthenticatedUser getAuthenticatedUserFromAccessTokenCookie(HttpServletRequest request) {
		String authToken = AuthUtils.getAccessTokenFromCookie(request);
		// Access-token cookies always extend the session.
		return getAuthenticatedUserFromSessionId(request, authToken, true);
	}

	public IAuthenticatedUser getAuthenticatedUserFromSessionTokenInXTableauAuthHeader(HttpServletRequest request) {
		return getAuthenticatedUserFromSessionTokenInXTableauAuthHeader(request, false);
	}

	public IAuthenticatedUser getAuthenticatedUserFromSessionTokenInXTableauAuthHeader(HttpServletRequest request, boolean allowScopedSession) {
		String authToken = AuthUtils.getRestApiAuthTokenFromHeader(request);
		// A session token in the header always extends the session.
		return getAuthenticatedUserFromSessionId(request, authToken, true, allowScopedSession);
	}

	public IAuthenticatedUser getAuthenticatedUserFromApiTokenInXTableauAuthHeader(HttpServletRequest request,
			String apiTokenScope) {
		String authToken = AuthUtils.getRestApiAuthTokenFromHeader(request);
		// A missing or non-API token returns null rather than reaching the deserializer.
		if (authToken == null || !ApiTokenKeySerializer.isApiToken(authToken)) {
			m_logger.info("Auth token is not an API Token");
			return null;
		}

		ApiTokenKey apiTokenKey = ApiTokenKeySerializer.deserialize(authToken);
		// The key is put into MDC before resolving, so the revoked-token log line carries it. It
		// is not removed here.
		MDC.put("apitokenkey", apiTokenKey.toString());

		try {
			return m_authenticationService.resolveApiToken(apiTokenKey, apiTokenScope);
		} catch(MissingDataException ex) {
			// A revoked or unknown key also yields null, so callers cannot tell it apart from a
			// non-API token.
			m_logger.info("API Token " + apiTokenKey + " was revoked or invalid.");
			return null;
		}
	}

	/**
	 * Sets the session cookie, given a session id token.
	 *
	 * @param request the http servlet request
	 * @param response the http servlet response
	 * @param securityToken the session id token that will be a part of the cookie
	 */
	public void setAuthenticatedUserInResponse(HttpServletRequest request, HttpServletResponse response,
		String securityToken) {
		// -1 leaves Max-Age unset, so the cookie lasts for the browser session.
		setAuthenticatedUserInResponse(request, response, securityToken, -1);
	}

	/**
	 * Sets the session cookie, given a session id token.
	 *
	 * @param request the http servlet request
	 * @param response the http servlet response
	 * @param securityToken the session id token that will be a part of the cookie
	 * @param expiry sets the cookie expiry in seconds. 0 means to expire the cookie now.
	 *            negative values means to remove the 'expires' field entirely (session lifetime)
	 */
	public void setAuthenticatedUserInResponse(HttpServletRequest request, HttpServletResponse response,
		String securityToken, int expiry) {

		// One SSL decision drives the Secure flag on both cookies and the SameSite value.
		boolean isSSLRequest = m_remoteIP.determineSSL(request);

		String domain = m_appConfig.getString("vizportal.session_cookie_domain");

		String sameSite = CookieUtils.getSameSiteValueForCookie(m_appConfig, isSSLRequest);

		String userAgentHeader = request.getHeader("User-Agent");

		Cookie authCookie = generateAuthCookie(securityToken, expiry, isSSLRequest, domain);
		// The CSRF cookie is reissued with every session cookie, using the same Secure flag,
		// domain and SameSite value. The expiry argument applies only to the session cookie.
		Cookie csrfCookie = CSRFUtils.generateCookie(isSSLRequest, domain);

		CookieUtils.addCookie(response, authCookie, sameSite, userAgentHeader);
		CookieUtils.addCookie(response, csrfCookie, sameSite, userAgentHeader);
	}

	private Cookie generateAuthCookie(String securityToken, int expiry, boolean isSSLRequest, String domain) {
		return generateCookie("workgroup_session_id", securityToken, domain, expiry, isSSLRequest, true);
	}

	private Cookie generateCookie(String name, String value, String domain, int expiry, boolean isSSLRequest, boolean isHttpOnly) {
		Cookie cookie = new Cookie(name, value);

		// Path "/" makes the browser send the cookie for every path on the host.
		cookie.setPath("/");
		cookie.setHttpOnly(isHttpOnly);
		cookie.setSecure(isSSLRequest);
		cookie.setMaxAge(expiry);

		// A null or empty domain leaves Domain unset, giving a host-only cookie.
		if (!StringUtils.isEmpty(domain)) {
			cookie.setDomain(domain);
		}

		return cookie;
	}

	/**
	 * Retrieves an {@link IAuthenticatedUser} for the guest user after logging in. Looks for a String parameter
	 * for site value in the request and if not present sets it to be empty.
	 *
	 * If login is not successful, returns null.
	 */
	public IAuthenticatedUser getAuthenticatedGuestUser(HttpServletRequest request) {
		String siteUrlNamespace = request.getParameter(SITE_PARAMETER_KEY);
		String remoteAddr = request.getRemoteAddr();
		String xforwarded = request.getHeader("x-forwarded-for");
		return getAuthenticatedGuestUser(siteUrlNamespace, remoteAddr, xforwarded);
	}

	/**
	 * Logs in a guest user to enter a site.
	 *
	 */
	public IAuthenticatedUser getAuthenticatedGuestUser(String siteUrlNamespace, String remoteAddr, String xforwarded) {
		String remoteIP = m_remoteIP.getRemoteIp(remoteAddr, xforwarded);

		// A missing site parameter is sent to loginAsGuest as an empty namespace, not null.
		if (siteUrlNamespace == null) {
			m_logger.info("No site parameter specified in request, setting it to empty.");
			siteUrlNamespace = "";
		}

		SessionParameters sessionParameters = SessionParameters.builder()
				.withRemoteHostIP(remoteIP)
				.build();

		try {
			return m_authenticationService.loginAsGuest(siteUrlNamespace, sessionParameters);
		} catch (IllegalArgumentException | LoginFailedException exp) {
			if (m_logger.isDebugEnabled()) {
				m_logger.debug("Guest login attempted but not allowed due to being disabled for site or server.");
			}
		} catch (MissingDataException exp) {
			m_logger.error("Failed to login as guest.", exp);
		}

		return null;
	}

	private IAuthenticatedUser getAuthenticatedUserFromSessionId(
		HttpServletRequest request, String sessionToken, boolean extendSession) {
		return getAuthenticatedUserFromSessionId(request, sessionToken, extendSession, false);
	}

	private IAuthenticatedUser getAuthenticatedUserFromSessionId(
		HttpServletRequest request, String sessionToken, boolean extendSession, boolean allowScopedSession) {

		String remoteAddr = request.getRemoteAddr();
		String xforwarded = request.getHeader("x-forwarded-for");
		return getAuthenticatedUserFromSessionId(sessionToken, remoteAddr, xforwarded, extendSession, allowScopedSession);
	}

	public IAuthenticatedUser getAuthenticatedUserFromSessionId(
		String sessionToken, String remoteAddr, String xforwarded, boolean extendSession) {
		return getAuthenticatedUserFromSessionId(sessionToken, remoteAddr, xforwarded, extendSession, false);
	}

	public IAuthenticatedUser getAuthenticatedUserFromSessionId(
		String sessionToken, String remoteAddr, String xforwarded, boolean extendSession, boolean allowScopedSession) {
		// A null token skips the lookup. A token that is expired, unknown or fails the IP check
		// also reaches the final debug line and the MDC reset below.
		if (sessionToken != null) {
			// Both the MDC value and the debug lines use the value from getSessionId, not the
			// token passed in.
			String sessionForLogging = m_sessionService.getSessionId(sessionToken);
			MDC.put("wgsessionid", sessionForLogging);

			if (m_logger.isDebugEnabled()) {
				m_logger.debug("Session Id " + sessionForLogging + " was found in the request. Proceeding to validate.");
			}
			try {
				// pass in extendSession flag
				IAuthenticatedUser user = m_authenticationService.resolveAuthToken(sessionToken, extendSession, allowScopedSession);

				if (sessionValidForIp(remoteAddr, xforwarded, user)) {
					if (m_logger.isDebugEnabled()) {
						m_logger.debug(
							"Session Id " + sessionForLogging +
							" was validated and user " +
							user.getUser().getSystemUser().getQualifiedName() +
							" was found for it.");
					}
					return user;
				}
			} catch(MissingDataException ex) {
				if (m_logger.isDebugEnabled()) {
					m_logger.debug("Session Id " + sessionForLogging + " was expired or invalid.");
				}
			}
		}

		m_logger.debug("No session Id was found in the request.");
		// MDC is per thread. The key is reset so later log lines on this thread do not carry the
		// last session id.
		MDC.put("wgsessionid", "-");
		return null;
	}

	private boolean sessionValidForIp(String remoteAddr, String xforwarded, IAuthenticatedUser user) {
		// IP stickiness applies only when this setting is on. Otherwise every resolved session
		// passes.
		if (m_appConfig.getBool("session.ipsticky")) {
			String remoteIp = m_remoteIP.getRemoteIp(remoteAddr, xforwarded);
			String sessionRemoteIp = user.getSession().getRemoteIp();

			try {
				// A request from a worker skips the IP comparison. Any exception from this check
				// becomes a TableauRuntimeException. The MissingDataException handler in the
				// caller does not catch it, so it escapes to whoever resolved the session.
				if (m_remoteIP.requestIsFromWorker(remoteAddr, xforwarded))
					return true;
			} catch (Exception e) {
				throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(1699558189),
												  TableauErrorSource.NeedsClassification,
												  TableauStatusCode.UNKNOWN), e);
			}

			// Sessions without a recorded IP are accepted.
			if ((sessionRemoteIp != null) && (!sessionRemoteIp.equals(remoteIp))) {
				m_logger.warn(String.format("Attempting to hijack session from remoteIp %s, session Ip is %s",
					remoteIp, sessionRemoteIp));
				return false;
			}
		}

		return true;
	}

	public IAuthenticatedUser getAuthenticatedUserNoCache(IAuthenticatedUser user) {
		return m_authenticationService.getAuthenticatedUserNoCache(user);
	}
}
