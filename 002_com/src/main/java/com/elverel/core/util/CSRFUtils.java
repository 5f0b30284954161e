package com.elverel.core.util;

import java.security.SecureRandom;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.util.WebUtils;

public class CSRFUtils {

    public static final String XSRF_TOKEN = "XSRF-TOKEN";
    public static final String X_XSRF_TOKEN = "X-XSRF-TOKEN";

    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    private static Logger s_logger = LoggerFactory.getLogger(CSRFUtils.class);

    /**
     * Double-submit check. It is true only when the XSRF-TOKEN cookie and the X-XSRF-TOKEN header
     * are both present and exactly equal. The cookie is checked first, so a request missing both
     * is logged only at debug.
     */
    public static boolean validateCookie(HttpServletRequest request) {
        String xsrfTokenFromHeader = request.getHeader(X_XSRF_TOKEN);
        Cookie xsrfCookie = WebUtils.getCookie(request, XSRF_TOKEN);

        if (xsrfCookie == null) {
            s_logger.debug("No xsrf cookie was found in request, the request will be considered unauthenticated. This is expected if cookies expired or on a new browser session and will potentially lead to a new log in flow being triggered if necessary.");
            return false;
        }
        if (xsrfTokenFromHeader == null) {
            s_logger.warn("No xsrf header was found in request. This is a direct GET/POST request, potentially from a cross-site context, without the double submit XSRF pattern, if a session cookie exists it will be ignored for XSRF protection.");
            return false;
        }
        if (!xsrfCookie.getValue().equals(xsrfTokenFromHeader)) {
            s_logger.warn("Xsrf cookie in request does not match token from header. Cookie invalid!!!");
            return false;
        }
        s_logger.debug("Cookie validation for XSRF successful.");
        return true;
    }

    public static Cookie makeCookie(String cookieName, String csrfToken, boolean setSecure, String domain) {
        Cookie xsrfCookie = new Cookie(cookieName, csrfToken);
        // Path "/" sends the cookie with requests to every path on the host.
        xsrfCookie.setPath("/");
        xsrfCookie.setSecure(setSecure);
        //Some times we may not want to set a domain, however there are use cases when we should,
        //empty string is not an acceptable value so better to not set it at all here.
        if (!StringUtils.isEmpty(domain)) {
            xsrfCookie.setDomain(domain);
        }

        return xsrfCookie;
    }

    // without a domain the cookie will only be valid on the host that sets it
    public static Cookie generateCookie(boolean setSecure, String domain) {
        // Makes 32 letters and digits from the shared SecureRandom. The 0, 0 bounds leave the
        // character range to the library default before the letter and digit filter applies.
        String csrfToken = RandomStringUtils.random(32, 0, 0, true, true, null, SECURE_RANDOM);
        return makeCookie(XSRF_TOKEN, csrfToken, setSecure, domain);
    }
}
