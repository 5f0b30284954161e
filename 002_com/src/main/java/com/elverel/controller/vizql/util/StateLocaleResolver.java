/*
 * Resolves the request locale for Spring MVC and keeps the chosen language and locale in State, so
 * once a language is stored, later lookups return it without reading the cookie or header. When
 * State has no language, Spring's cookie resolution runs and, with no locale cookie, calls
 * determineDefaultLocale, which picks the best supported language and locale from the
 * Accept-Language list. setLocale stores the new language in State and writes a tableau_locale
 * cookie whose Secure, HttpOnly and SameSite attributes are set in addCookie.
 */
package com.elverel.controller.vizql.util;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.localization.LocaleCode;
import com.elverel.core.util.CookieUtils;
import com.elverel.domain.LocalizationInfo;
import com.elverel.model.vizql.util.State;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.i18n.CookieLocaleResolver;

@Component
public class StateLocaleResolver extends CookieLocaleResolver
{
    @Autowired
    public StateLocaleResolver(IAppConfig app, IInternationalizationService internationalizationService)
    {
        m_app = app;
        m_internationalizationService = internationalizationService;
    }

    /**
     * Sets both State values as a side effect before returning the chosen language's locale.
     */
    @Override
    protected Locale determineDefaultLocale(HttpServletRequest request)
    {
        setDefaultStateLanguageAndLocale(request.getLocales());
        return State.getRequestLanguage().getLocale();
    }

    /**
     * Language and locale fall back to the service defaults separately, so a match that yields
     * only a language code still gets the default locale.
     */
    public void setDefaultStateLanguageAndLocale(Enumeration<Locale> locales)
    {
        List<Locale> localesList = new ArrayList<>();
        while(locales.hasMoreElements())
            localesList.add(locales.nextElement());

        LocalizationInfo info = m_internationalizationService.getPreferredLocalizationInfo(localesList);
        if(info != null && info.getLanguageCode() != null) {
            State.setRequestLanguage(new LanguageCode(info.getLanguageCode()));
        }
        else {
            State.setRequestLanguage(m_internationalizationService.getDefaultLanguage());
        }

        if(info != null && info.getLocaleCode() != null) {
            State.setRequestLocale(new LocaleCode(info.getLocaleCode()));
        }
        else
        {
            State.setRequestLocale(m_internationalizationService.getDefaultLocale());
        }
    }

    @Override
    public Locale resolveLocale(HttpServletRequest request)
    {
        // Order: First the State object, then the cookie and finally the header.
        if (State.getRequestLanguage() != null)
            return State.getRequestLanguage().getLocale();

        // The cookie-or-default result is stored in State so the next call returns through the
        // first branch.
        State.setRequestLanguage(super.resolveLocale(request));
        return State.getRequestLanguage().getLocale();
    }

    /**
     * Synchronized because the cookie name, path, secure flag and user agent are fields of this
     * shared component that addCookie reads later; the values set here apply to every cookie
     * written afterwards.
     */
    @Override
    public synchronized void setLocale(HttpServletRequest request, HttpServletResponse response, Locale locale) {
        State.setRequestLanguage(locale);

        setCookieName("tableau_locale");
        setCookiePath("/");
        // Secure when the app both redirects to and enables SSL, or when a proxy reports https in
        // either spelling of the forwarded-proto header; ssl.enabled true with ssl.redirect false
        // and no header gives an insecure cookie.
        final boolean isSecure = (m_app.getBool("ssl.redirect") && m_app.getBool("ssl.enabled"))
                || "https".equalsIgnoreCase(request.getHeader("x-forwarded-proto"))
                || "https".equalsIgnoreCase(request.getHeader("x_forwarded_proto"));
        setCookieSecure(isSecure);
        // Saved because Spring's setLocale calls addCookie with only the response, and addCookie
        // needs the user agent.
        m_userAgentHeader = request.getHeader("User-Agent");
        super.setLocale(request, response, locale);
    }

    /**
     * Replaces Spring's cookie writing so the cookie is always HttpOnly and gets a SameSite
     * attribute through CookieUtils; max age is applied only when one is configured.
     */
    @Override
    public void addCookie(HttpServletResponse response, String cookieValue) {

        final Cookie cookie = createCookie(cookieValue);
        final Integer maxAge = getCookieMaxAge();
        if (maxAge != null) {
            cookie.setMaxAge(maxAge);
        }
        if (isCookieSecure()) {
            cookie.setSecure(true);
        }
        cookie.setHttpOnly(true);

        // The SameSite attribute value is taken from configuration and whether the cookie is secure.
        String sameSiteAttributeValue = CookieUtils.getSameSiteValueForCookie(m_app, isCookieSecure());
        CookieUtils.addCookie(response, cookie, sameSiteAttributeValue, m_userAgentHeader);
        if (logger.isDebugEnabled()) {
            logger.debug("Added cookie with name [" + getCookieName() + "]" + " and value [" + cookieValue + "]");
        }
    }

    private final IAppConfig m_app;
    private final IInternationalizationService m_internationalizationService;
    private String m_userAgentHeader; // Passed to CookieUtils when adding the cookie
}
