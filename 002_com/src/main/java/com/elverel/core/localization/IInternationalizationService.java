/*
 * Defines the server's localization operations. These read and set the server-wide default
 * language and locale, list supported languages and locales, and pick a supported language from a
 * client's locale list. They also merge user and browser preferences and translate the names of
 * built-in groups, projects, sites and system users into a given UI language.
 */
package com.elverel.core.localization;

import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * The languages and locales the server supports, its defaults, and the localized names of
 * built-in objects (the default project, the all-users group, ...).
 */
public interface IInternationalizationService {
	LanguageCode getDefaultLanguage();

	LocaleCode getDefaultLocale();

	LanguageAndLocale getDefaultLanguageAndLocale();

	void setDefaultLanguage(IAuthenticatedUser user, String language);

	void setDefaultLocale(IAuthenticatedUser user, String locale);

	Collection<IL10nInfo> getSupportedLanguages();

	Collection<Locale> getSupportedLocales();

	/**
	 * Picks from an ordered preference list, such as a browser's accepted locales.
	 */
	Locale getPreferredLocaleWithSupportedLanguage(List<Locale> locales);

	LocalizationInfo getPreferredLocalizationInfo(List<Locale> locales);

	/**
	 * Merges two partial preferences, with the user's taking priority over the browser's.
	 */
	LocalizationInfo getEffectiveLocalizationInfo(LocalizationInfo userInfo, LocalizationInfo browserInfo);

	String getGroupName(String name, ILanguageCode language);

	String getProjectName(String name, ILanguageCode language);

	/**
	 * The reverse of getProjectName: maps a translated built-in project name back to its stored
	 * name.
	 */
	String getOriginalProjectName(String localizedName, ILanguageCode language);

	String getSiteName(String name, ILanguageCode language);

	String getSystemUserName(String name, ILanguageCode language);
}
