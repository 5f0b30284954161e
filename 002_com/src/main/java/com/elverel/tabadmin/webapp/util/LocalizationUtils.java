/*
 * Resolves the LanguageCode to answer in: the servlet overload reads the Accept-Language header,
 * and the WebRequest overload hands off to it when a servlet request can be unwrapped. Both fall
 * back to Locale.US when nothing is found.
 */
package com.elverel.tabadmin.webapp.util;

import com.elverel.core.localization.LanguageCode;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.context.request.WebRequest;

/**
 * The language a request to the controller is answered in: the one its Accept-Language header
 * prefers, US English when it names none.
 */
public final class LocalizationUtils {
    /**
     * Static-only holder, so it cannot be instantiated.
     */
    private LocalizationUtils() {
    }

    public static LanguageCode resolveLanguage(HttpServletRequest request) {
        // The header is checked first because ServletRequest.getLocale returns the server's
        // default locale when no Accept-Language header is sent, which would override the US
        // fallback.
        Locale locale = request == null || request.getHeader("Accept-Language") == null ? null : request.getLocale();
        return new LanguageCode(locale == null ? Locale.US : locale);
    }

    public static LanguageCode resolveLanguage(WebRequest request) {
        if (request instanceof NativeWebRequest) {
            HttpServletRequest servletRequest = ((NativeWebRequest) request).getNativeRequest(HttpServletRequest.class);
            if (servletRequest != null) {
                return resolveLanguage(servletRequest);
            }
        }
        // Reached for a non-servlet or null request; it uses the WebRequest's own locale without
        // the header check.
        return new LanguageCode(request == null || request.getLocale() == null ? Locale.US : request.getLocale());
    }
}
