/*
 * Implements the localization service on global settings and LocalizedStrings. The supported UI
 * languages form a fixed, ordered table of language ids and their locales. Every code or Locale is
 * resolved against that table through supportedLanguageId, which tries language plus country, then
 * the bare language, then the first id that starts with the language. The server defaults are read
 * from global settings, with "en" and "en_US" as fallbacks, and both setters validate a value
 * before they store it. Built-in names are translated through fixed name-to-key tables, and the
 * name is returned unchanged whenever there is no key or no string.
 */
package com.elverel.core.localization.service;

import com.elverel.core.configuration.GlobalSetting.Setting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.IL10nInfo;
import com.elverel.core.localization.ILanguageCode;
import com.elverel.core.localization.LanguageAndLocale;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.localization.LocaleCode;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The languages and locales the server supports, the server-wide defaults (kept as global
 * settings), and the localized names of the built-in groups, projects, sites and users.
 */
@Service
public class InternationalizationService implements IInternationalizationService
{
    /**
     * The fallback when no language setting is stored or the stored value resolves to no supported
     * language.
     */
    static final String DEFAULT_LANGUAGE = "en";
    /**
     * The fallback when the stored locale setting is missing or blank.
     */
    static final String DEFAULT_LOCALE = "en_US";

    /** Supported UI languages by id, with the locale each stands for. */
    private static final Map<String, Locale> SUPPORTED_LANGUAGES = new LinkedHashMap<>();

    /**
     * The insertion order sets both the order getSupportedLanguages lists and the order of the
     * prefix search in supportedLanguageId.
     */
    static
    {
        SUPPORTED_LANGUAGES.put("en", Locale.US);
        SUPPORTED_LANGUAGES.put("de", Locale.GERMANY);
        SUPPORTED_LANGUAGES.put("es", new Locale("es", "ES"));
        SUPPORTED_LANGUAGES.put("fr", Locale.FRANCE);
        SUPPORTED_LANGUAGES.put("it", Locale.ITALY);
        SUPPORTED_LANGUAGES.put("ja", Locale.JAPAN);
        SUPPORTED_LANGUAGES.put("ko", Locale.KOREA);
        SUPPORTED_LANGUAGES.put("pt_BR", new Locale("pt", "BR"));
        SUPPORTED_LANGUAGES.put("zh_CN", Locale.SIMPLIFIED_CHINESE);
        SUPPORTED_LANGUAGES.put("zh_TW", Locale.TRADITIONAL_CHINESE);
    }

    /** Built-in names and the string keys of their localized forms. */
    private static final Map<String, String> GROUP_NAME_KEYS = Collections.singletonMap("All Users", "builtin.group.all_users");
    /**
     * The insertion order sets which entry getOriginalProjectName tries first.
     */
    private static final Map<String, String> PROJECT_NAME_KEYS = new LinkedHashMap<>();
    private static final Map<String, String> SITE_NAME_KEYS = Collections.singletonMap("Default", "builtin.site.default");
    private static final Map<String, String> SYSTEM_USER_NAME_KEYS = new LinkedHashMap<>();

    static
    {
        PROJECT_NAME_KEYS.put("Default", "builtin.project.default");
        PROJECT_NAME_KEYS.put("Samples", "builtin.project.samples");
        PROJECT_NAME_KEYS.put("Personal Space", "builtin.project.personal_space");
        SYSTEM_USER_NAME_KEYS.put("guest", "builtin.user.guest");
        SYSTEM_USER_NAME_KEYS.put("_system", "builtin.user.system");
    }

    private final IGlobalSettingService m_globalSettingService;
    private final LocalizedStrings m_localizedStrings;

    @Autowired
    public InternationalizationService(IGlobalSettingService globalSettingService, LocalizedStrings localizedStrings)
    {
        m_globalSettingService = globalSettingService;
        m_localizedStrings = localizedStrings;
    }

    @Override
    public LanguageCode getDefaultLanguage()
    {
        String language = m_globalSettingService.getString(Setting.LANGUAGE_ID, DEFAULT_LANGUAGE);
        // The stored value is normalized on read, so a stored "fr_CA" is returned as "fr" and an
        // unsupported value as "en".
        return new LanguageCode(supportedLanguageId(language) != null ? supportedLanguageId(language) : DEFAULT_LANGUAGE);
    }

    @Override
    public LocaleCode getDefaultLocale()
    {
        String locale = m_globalSettingService.getString(Setting.LOCALE_ID, DEFAULT_LOCALE);
        // Only blank values are replaced; unlike setDefaultLocale, this does not check the stored
        // code against the JVM's locales.
        return new LocaleCode(locale == null || locale.trim().isEmpty() ? DEFAULT_LOCALE : locale);
    }

    @Override
    public LanguageAndLocale getDefaultLanguageAndLocale()
    {
        return new LanguageAndLocale(getDefaultLanguage(), getDefaultLocale());
    }

    @Override
    public void setDefaultLanguage(IAuthenticatedUser user, String language)
    {
        // Normalizes before storing, so "fr-CA" is stored as "fr"; a null, blank or unknown
        // language is rejected.
        String id = supportedLanguageId(language);
        if (id == null)
        {
            throw new IllegalArgumentException("Unsupported language: " + language);
        }
        m_globalSettingService.setString(user, Setting.LANGUAGE_ID, id);
    }

    @Override
    public void setDefaultLocale(IAuthenticatedUser user, String locale)
    {
        // The parsed Locale must equal one of the JVM's available locales; "en-US" passes because
        // it parses to en_US.
        if (locale == null || !Arrays.asList(Locale.getAvailableLocales()).contains(new LocaleCode(locale).getLocale()))
        {
            throw new IllegalArgumentException("Unsupported locale: " + locale);
        }
        // Stores the trimmed input, not a normalized form, so "en-US" is kept with its hyphen and
        // getDefaultLocale later returns it that way.
        m_globalSettingService.setString(user, Setting.LOCALE_ID, new LocaleCode(locale).getCode());
    }

    @Override
    public Collection<IL10nInfo> getSupportedLanguages()
    {
        List<IL10nInfo> result = new ArrayList<>();
        for (Map.Entry<String, Locale> language : SUPPORTED_LANGUAGES.entrySet())
        {
            // The locale id comes from Locale.toString, such as "pt_BR", and the display name is
            // written in that language itself, such as "Deutsch (Deutschland)".
            result.add(new L10nInfo(language.getKey(), language.getValue().toString(),
                    language.getValue().getDisplayName(language.getValue())));
        }
        return result;
    }

    @Override
    public Collection<Locale> getSupportedLocales()
    {
        // Lists every JVM locale, whether or not a UI language exists for it; setDefaultLocale
        // checks against the same set.
        return Arrays.asList(Locale.getAvailableLocales());
    }

    @Override
    public Locale getPreferredLocaleWithSupportedLanguage(List<Locale> locales)
    {
        if (locales != null)
        {
            for (Locale locale : locales)
            {
                if (supportedLanguageId(locale) != null)
                {
                    // Returns the client's own locale, not the matched table entry, so fr_CA stays
                    // fr_CA.
                    return locale;
                }
            }
        }
        // A null list or a list with no match falls back to the server's default locale.
        return getDefaultLocale().getLocale();
    }

    @Override
    public LocalizationInfo getPreferredLocalizationInfo(List<Locale> locales)
    {
        if (locales != null)
        {
            for (Locale locale : locales)
            {
                String languageId = supportedLanguageId(locale);
                if (languageId != null)
                {
                    // Pairs the resolved language id with the client's locale; for example,
                    // [fr_CA] gives language "fr" and locale "fr_CA".
                    return new LocalizationInfo(languageId, new LocaleCode(locale).getCode());
                }
            }
        }
        // Both values are null when nothing matched, and getEffectiveLocalizationInfo treats those
        // as unset.
        return new LocalizationInfo(null, null);
    }

    /** Each part comes from the user's settings when set, else the browser's, else the server's defaults. */
    @Override
    public LocalizationInfo getEffectiveLocalizationInfo(LocalizationInfo userInfo, LocalizationInfo browserInfo)
    {
        // Language and locale are chosen separately; for example, a user language of "de" with a
        // blank locale, merged with a browser locale of "fr_FR", gives "de" and "fr_FR".
        String language = firstSet(userInfo == null ? null : userInfo.getLanguageCode(),
                browserInfo == null ? null : browserInfo.getLanguageCode());
        String locale = firstSet(userInfo == null ? null : userInfo.getLocaleCode(),
                browserInfo == null ? null : browserInfo.getLocaleCode());
        // Only the parts that are still unset come from the server defaults.
        return new LocalizationInfo(language != null ? language : getDefaultLanguage().getCode(),
                locale != null ? locale : getDefaultLocale().getCode());
    }

    @Override
    public String getGroupName(String name, ILanguageCode language)
    {
        return localize(GROUP_NAME_KEYS, name, language);
    }

    @Override
    public String getProjectName(String name, ILanguageCode language)
    {
        return localize(PROJECT_NAME_KEYS, name, language);
    }

    /** The built-in project name whose localized form this is; other names are returned as they are. */
    @Override
    public String getOriginalProjectName(String localizedName, ILanguageCode language)
    {
        for (Map.Entry<String, String> entry : PROJECT_NAME_KEYS.entrySet())
        {
            // Compares against each built-in's translation in the given language, and the first
            // exact, case-sensitive match wins.
            String localized = m_localizedStrings.find(entry.getValue(), language);
            if (localized != null && localized.equals(localizedName))
            {
                return entry.getKey();
            }
        }
        return localizedName;
    }

    @Override
    public String getSiteName(String name, ILanguageCode language)
    {
        return localize(SITE_NAME_KEYS, name, language);
    }

    @Override
    public String getSystemUserName(String name, ILanguageCode language)
    {
        return localize(SYSTEM_USER_NAME_KEYS, name, language);
    }

    private String localize(Map<String, String> keys, String name, ILanguageCode language)
    {
        // Lookup is by exact, case-sensitive name; a null name or an unknown name is returned as
        // it is.
        String key = name == null ? null : keys.get(name);
        if (key == null)
        {
            return name;
        }
        String localized = m_localizedStrings.find(key, language);
        // A built-in name without a translation in the language also comes back unchanged.
        return localized != null ? localized : name;
    }

    private static String firstSet(String first, String second)
    {
        // Blank strings count as unset, just like null.
        if (first != null && !first.trim().isEmpty())
        {
            return first;
        }
        return second != null && !second.trim().isEmpty() ? second : null;
    }

    /** The id of the supported language of a language or locale code ("fr_CA" gives "fr"), or null. */
    private static String supportedLanguageId(String code)
    {
        // Hyphenated codes are accepted, because "fr-CA" parses the same way as "fr_CA".
        return code == null || code.trim().isEmpty() ? null : supportedLanguageId(new LanguageCode(code).getLocale());
    }

    private static String supportedLanguageId(Locale locale)
    {
        // Builds the language and country without any variant, so Locale("pt","BR") gives "pt_BR"
        // and a locale without a country gives only the language.
        String full = locale.getLanguage() + (locale.getCountry().isEmpty() ? "" : "_" + locale.getCountry());
        if (SUPPORTED_LANGUAGES.containsKey(full))
        {
            return full;
        }
        if (SUPPORTED_LANGUAGES.containsKey(locale.getLanguage()))
        {
            return locale.getLanguage();
        }
        // As a last resort, the first country-specific id in table order is chosen, so "zh" and
        // "zh_HK" give "zh_CN" and "pt" gives "pt_BR".
        for (String id : SUPPORTED_LANGUAGES.keySet())
        {
            if (id.startsWith(locale.getLanguage() + "_"))
            {
                return id;
            }
        }
        return null;
    }

    /**
     * Immutable entry of the list that getSupportedLanguages returns.
     */
    private static final class L10nInfo implements IL10nInfo
    {
        private final String m_languageId;
        private final String m_localeId;
        private final String m_displayName;

        L10nInfo(String languageId, String localeId, String displayName)
        {
            m_languageId = languageId;
            m_localeId = localeId;
            m_displayName = displayName;
        }

        @Override
        public String getLanguageId()
        {
            return m_languageId;
        }

        @Override
        public String getLocaleId()
        {
            return m_localeId;
        }

        @Override
        public String getDisplayName()
        {
            return m_displayName;
        }
    }
}
