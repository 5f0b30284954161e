/*
 * Pulls authentication values out of an HTTP request: the workgroup session id from its cookie or
 * header, a bearer token from the Authorization header, the REST API token header and the
 * access-token cookie. getSessionId chains three of these readers in a fixed order and returns the
 * first non-null result. The header readers and getSessionId return null for a null request, while
 * the cookie readers pass the request straight to WebUtils.getCookie.
 */
package com.elverel.core.util;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.springframework.web.util.WebUtils;

public class AuthUtils {
    //Cookie that stores workgroup's session id.
    public static final String SESSION_ID = "workgroup_session_id";

    public static final String ACCESS_TOKEN_COOKIE = "tableau_access_token";
    public static final String SESSION_XSRF_COOKIE = "tableau_xsrf_token";
    public static final String REFRESH_TOKEN_COOKIE = "tableau_refresh_token";
    public static final String CLIENT_ID_COOKIE = "tableau_client_id";
    //Header for workgroup session id.
    public static final String WG_SESSION_ID_HEADER = "X_TSI_WORKGROUP_SESSION_ID";
    public static final String AUTHORIZATION_HEADER = "Authorization";
    // For REST API token passing
    public static final String REST_API_AUTH_TOKEN = "X-Tableau-Auth";

    //Value prefix for oauth bearer access token in AUTHORIZATION_HEADER. A value is of form 'Bearer < the oauth token >'.
    public static final String OAUTH_BEARER_ACCESS_TOKEN = "Bearer";

    /**
     * Splits on single spaces and accepts exactly two parts with the case-sensitive prefix, so
     * "Bearer abc" yields "abc", while "bearer abc", "Bearer" alone, or "Bearer  abc" with two
     * spaces (three parts) yield null.
     */
    public static String getBearerAccessTokenFromHeader(HttpServletRequest request) {
        if (request == null) {
            return null;
        }
        String authorization = request.getHeader(AUTHORIZATION_HEADER);
        if (authorization == null) {
            return null;
        }
        String[] authHeaderParts = authorization.split(" ");
        if (authHeaderParts.length == 2 && OAUTH_BEARER_ACCESS_TOKEN.equals(authHeaderParts[0])) {
            //Get the second part out of <prefix> <value>.
            return authHeaderParts[1];
        }
        return null;
    }

    /**
     * A session cookie wins over a bearer header, which wins over the access-token cookie, so a
     * request carrying several of them is identified by the first one found.
     */
    public static String getSessionId(HttpServletRequest request) {
        if (request == null) {
            return null;
        }

        String sessionId = getWGSessionIdFromCookie(request);
        if (sessionId == null) {
            sessionId = getBearerAccessTokenFromHeader(request);
        }

        if (sessionId == null) {
            sessionId = getAccessTokenFromCookie(request);
        }

        return sessionId;
    }

    public static String getWGSessionIdFromHeader(HttpServletRequest request) {
        if (request == null) {
            return null;
        }

        return request.getHeader(WG_SESSION_ID_HEADER);
    }

    public static String getRestApiAuthTokenFromHeader(HttpServletRequest request) {
        if (request == null) {
            return null;
        }

        return request.getHeader(REST_API_AUTH_TOKEN);
    }

    /**
     * A value equal to the text "null" in any letter case counts as absent, which lets
     * getSessionId fall through to the bearer header.
     */
    public static String getWGSessionIdFromCookie(HttpServletRequest request) {
        Cookie cookie = WebUtils.getCookie(request, SESSION_ID);
        if (cookie != null && cookie.getValue() != null && !cookie.getValue().equalsIgnoreCase("null")) {
            return cookie.getValue();
        }
        return null;
    }

    /**
     * Returns the value as stored, without the "null" filter the session-cookie reader applies.
     */
    public static String getAccessTokenFromCookie(HttpServletRequest request) {
        Cookie cookie = WebUtils.getCookie(request, ACCESS_TOKEN_COOKIE);
        if (cookie != null) {
            return cookie.getValue();
        }

        return null;
    }
}
