package com.elverel.core.localization;

/**
 * A language together with a locale, e.g. the server's defaults.
 */
public class LanguageAndLocale {
	private final LanguageCode m_language;
	private final LocaleCode m_locale;

	public LanguageAndLocale(LanguageCode language, LocaleCode locale) {
		m_language = language;
		m_locale = locale;
	}

	public LanguageCode getLanguage() {
		return m_language;
	}

	public LocaleCode getLocale() {
		return m_locale;
	}
}
