/*
 * Chooses which localized JavaScript bundles a viewer page loads. Each public path method first
 * calls getEffectiveLocalizationInfo. It looks up the session from the wg session cookie and takes
 * the localization from the request's locales when :language is given or no user is found,
 * otherwise from the user. Any missing code is patched with its en_US value. The path methods then
 * map the language code to a file suffix: en_GB and zh_TW are kept, zh_HK and zh_MO share the
 * zh_TW files, and each method reduces the rest by its own rule.
 */
package com.elverel.controller.vizql.util;

import com.elverel.core.localization.LanguageCode;
import com.elverel.core.localization.LocalizationResolver;
import com.elverel.core.util.BooleanUtils;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.auth.ISession;
import com.elverel.model.vizql.service.session.IVizqlSessionService;
import com.elverel.model.vizql.util.State;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ViewerLocalizationHelper {

    private final IVizqlSessionService m_sessionService;
    private final LocalizationResolver m_localizationResolver;

    @Autowired
    public ViewerLocalizationHelper(final IVizqlSessionService sessionService, final LocalizationResolver localizationResolver) {
        m_sessionService = sessionService;
        m_localizationResolver = localizationResolver;
    }

    public String getLocalizedJsStringsPath(final HttpServletRequest request) {
        final LocalizationInfo localizationInfo = getEffectiveLocalizationInfo(request);
        String languageCode = localizationInfo.getLanguageCode();
        String languageSuffix;
        // languageCode is never null here because getEffectiveLocalizationInfo fills it in.
        // :pseudo applies only in the default branch, so en_GB with :pseudo keeps
        // jsstrings_en_GB.js, while fr with :pseudo gives jsstrings_pseudo.js and plain fr gives
        // jsstrings_fr.js.
        switch (languageCode) {
            case "en_GB":
            case "zh_TW":
                languageSuffix = languageCode;
                break;
            case "zh_HK":
            case "zh_MO":
                languageSuffix = "zh_TW";
                break;
            default:
                final Locale languageLocale = new Locale(languageCode);
                final boolean isPseudo = isPseudo(request);
                languageSuffix = isPseudo ? "pseudo" : languageLocale.getLanguage();
                break;
        }
        return "javascripts/jsstrings_" + languageSuffix + ".js";
    }

    public String getLocalizedMessagesPath(final HttpServletRequest request) {
        final LocalizationInfo localizationInfo = getEffectiveLocalizationInfo(request);
        final String languageCodeString = localizationInfo.getLanguageCode();
        final LanguageCode languageCode = new LanguageCode(languageCodeString);
        String languageSuffix;
        // Ignores :pseudo and maps other codes to a full language_country form: a locale whose
        // language is ja yields messages.ja_JP.js, and an unlisted language falls back to
        // messages.en_US.js.
        switch (languageCodeString) {
            case "en_GB":
            case "zh_TW":
                languageSuffix = languageCodeString;
                break;
            case "zh_HK":
            case "zh_MO":
                languageSuffix = "zh_TW";
                break;
            default:
                languageSuffix = fullLanguageCodeFromLocale(languageCode.getLocale());
        }
        return String.format("javascripts/messages.%s.js", languageSuffix);
    }

    public String getLocalizedFormattersAndParsersPath(final HttpServletRequest request) {
        final LocalizationInfo localizationInfo = getEffectiveLocalizationInfo(request);
        // Used verbatim, with no regional mapping; never null because getEffectiveLocalizationInfo
        // substitutes the en_US locale code.
        final String localeCode = localizationInfo.getLocaleCode();
        return String.format("javascripts/formatters-and-parsers.%s.js", localeCode);
    }

    // Returns the <language>_<country> form, for example de_DE, falling back to en_US.
    private static String fullLanguageCodeFromLocale(final Locale locale) {
        // The full locale is checked first so en_GB and zh_TW keep their country. Every other
        // locale is reduced to its language, so a zh_HK locale reaching here gives zh_CN and pt_PT
        // gives pt_BR.
        switch (locale.toString()) {
            case "en_GB":
            case "zh_TW":
                return locale.toString();
        }

        switch (locale.getLanguage().toLowerCase()) {
            case "de":
                return "de_DE";
            case "es":
                return "es_ES";
            case "fr":
                return "fr_FR";
            case "ga":
                return "ga_IE";
            case "it":
                return "it_IT";
            case "ja":
                return "ja_JP";
            case "ko":
                return "ko_KR";
            case "pt":
                return "pt_BR";
            case "zh":
                return "zh_CN";
            default:
                return "en_US";
        }
    }

    private static boolean isPseudo(final HttpServletRequest request) {
        final boolean isPseudo = BooleanUtils.toBool(request.getParameter(":pseudo"));
        return isPseudo;
    }

    // Resolves the localization from the session's user or the request's languages, defaulting to en_US.
    private LocalizationInfo getEffectiveLocalizationInfo(final HttpServletRequest request) {
        // With no cookie no lookup is attempted, and a lookup that throws counts as no session;
        // both lead to request-based localization.
        final String userCookie = State.getWgSessionCookie();
        ISession session = null;
        if (userCookie != null) {
            try {
                session = m_sessionService.resolveUserAndSession(userCookie);
            } catch (final Exception e) {
                // suppress exception; this may not be legal user so fall back to the request's languages
            }
        }

        final IUser user = session != null ? session.getUser() : null;
        LocalizationInfo localizationInfo;
        // An explicit :language parameter wins even for a signed-in user.
        if (specificLanguageRequested(request) || user == null) {
            // Use the languages taken from the request
            final List<Locale> locales = getLocalesFromRequest(request);
            localizationInfo = m_localizationResolver.getLocalizationInfo(locales);
        } else {
            localizationInfo = m_localizationResolver.getLocalizationInfoForUser(request, user);
        }
        if (localizationInfo == null) {
            localizationInfo = LocalizationInfo.EN_US;
        }
        // Verify that we have a languageCode and localeCode.
        String languageCode = localizationInfo.getLanguageCode();
        String localeCode = localizationInfo.getLocaleCode();
        // Each missing code is replaced on its own, keeping the one that was present: language fr
        // with no locale code becomes fr plus the en_US locale code.
        if (languageCode == null || localeCode == null) {
            languageCode = languageCode != null ? languageCode : LocalizationInfo.EN_US.getLanguageCode();
            localeCode = localeCode != null ? localeCode : LocalizationInfo.EN_US.getLocaleCode();
            localizationInfo = new LocalizationInfo(languageCode, localeCode);
        }
        return localizationInfo;
    }

    public boolean specificLanguageRequested(final HttpServletRequest request) {
        final String languageTag = request.getParameter(":language");
        // Only presence counts, so even an empty :language value bypasses the user's settings.
        return languageTag != null;
    }

    public List<Locale> getLocalesFromRequest(final HttpServletRequest request) {
        List<Locale> locales = m_localizationResolver.getLocales(request);
        final String languageTag = request.getParameter(":language");
        // Put first so it outranks the resolver's locales; :language=fr-CA puts Locale fr_CA at
        // index 0. An empty list from the resolver is swapped for a new LinkedList before the
        // insert, while a non-empty one is modified in place.
        if (languageTag != null) {
            final Locale requestedLocale = Locale.forLanguageTag(languageTag);
            if (locales.isEmpty()) {
                locales = new LinkedList<>();
            }
            locales.add(0, requestedLocale);
        }
        return locales;
    }

}
