package com.elverel.api.shared;

import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserService;

import java.util.Collections;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.MethodParameter;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * The LanguageCodeAttributeAnnotationResolver enforces basic rules on arguments that are
 * decorated by the LanguageCodeParam annotation.
 * First it looks for a user supplied language, then the system user's current language,
 * then the browser's current language, and finally the server's default language.
 */
@Component
public class LanguageCodeAttributeAnnotationResolver implements HandlerMethodArgumentResolver {
    /**
     * Request parameter name that, when present, overrides every other source of the language.
     */
    private static final String LANGUAGE_PARAM_NAME = "language";

    private final Logger m_logger = LoggerFactory.getLogger(LanguageCodeAttributeAnnotationResolver.class);

    private final IInternationalizationService m_i18nService;
    private final IUserService m_userService;



    @Autowired
    public LanguageCodeAttributeAnnotationResolver(IInternationalizationService i18nService,
                                                   IUserService userService) {
        m_i18nService = i18nService;
        m_userService = userService;
    }

    /**
     * This method returns true if the LanguageCodeParam parameter annotation is found on the parameter
     * @param parameter MethodParameter passed into a RequestMapped method
     * @return true if this parameterResolver should process this parameter
     */
    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        return parameter.hasParameterAnnotation(LanguageCodeParam.class);
    }

    /**
     * Resolve a LanguageCode from a user supplied parameter, the signed-in user's language,
     * the Accept-Language header, or the server's default language, in that order.
     * @param parameter MethodParameter annotated by the LanguageCodeParam annotation
     * @param mavContainer The Model and View container to resolved this method in
     * @param webRequest The web request to be resolved
     * @param binderFactory The binder used to bind the parameters of the web request
     * @return the resolved LanguageCode
     * @throws IllegalArgumentException if the annotated parameter is not a LanguageCode
     */
    @Override
    public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer,
                                  NativeWebRequest webRequest, WebDataBinderFactory binderFactory)
                                  throws Exception {
        Class<?> parameterClazz = parameter.getParameterType();
        // Passes only when the declared type can hold a LanguageCode, i.e. LanguageCode itself or
        // a supertype such as Object. Any other type throws on every request.
        if (!parameterClazz.isAssignableFrom(LanguageCode.class)) {
            throw new IllegalArgumentException("Annotation @LanguageCodeParam must only be used to annotate LanguageCode parameter");
        }

        HttpServletRequest httpRequest = (HttpServletRequest) webRequest.getNativeRequest();

        // If the user supplied their language code, use that
        String language = httpRequest.getParameter(LANGUAGE_PARAM_NAME);
        // Any present parameter wins, even an empty one. The account, browser and server defaults
        // are then never consulted.
        if (language != null) {
            return new LanguageCode(language);
        }

        // If the user is logged into vizportal and has a language set on their account, use that
        IAuthenticatedUser user = (IAuthenticatedUser) httpRequest.getAttribute(IAuthenticatedUser.class.getName());
        if (user != null) {
            // A signed-in user always gets the account language. The browser and server defaults
            // are never reached for such a request.
            return new LanguageCode(m_userService.getLanguageForSystemUser(user.getUser().getSystemUser().getSystemUserId()));
        }

        // If the user has a language set on their browser, and we are localizing it, use that
        if (httpRequest.getHeader("Accept-Language") != null) {
            Locale locale = m_i18nService.getPreferredLocaleWithSupportedLanguage(Collections.list(httpRequest.getLocales()));
            // Null means none of the browser's languages is supported here, so resolution moves on
            // to the server default.
            if (locale != null) {
                return new LanguageCode(locale);
            }
        }

        // If we can't find a user's live language set use the default language set on the server
        try{
            return m_i18nService.getDefaultLanguage();
        } catch (Exception e) {
            m_logger.error("Failed to retrieve the default language from the database. Defaulting to english.");
            return new LanguageCode(Locale.ENGLISH);
        }
    }
}
