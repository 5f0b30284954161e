/*
 * Immutable, serializable value type for a UI language code. The code is trimmed once at
 * construction, and its Locale is parsed again from it on each getLocale call through
 * LocalizationCodes.
 */
package com.elverel.core.localization;

import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;

/**
 * A UI language, named by its code ("en", "fr", "zh_CN", ...).
 */
public class LanguageCode implements ILanguageCode, Serializable {
	private static final long serialVersionUID = 1L;

	private final String m_code;

	public LanguageCode(String code) {
		// A null code fails at once with a NullPointerException naming "code".
		m_code = Objects.requireNonNull(code, "code").trim();
	}

	public LanguageCode(Locale locale) {
		this(LocalizationCodes.toCode(locale));
	}

	public LanguageCode(ILanguageCode other) {
		this(other.getCode());
	}

	@Override
	public String getCode() {
		return m_code;
	}

	@Override
	public Locale getLocale() {
		return LocalizationCodes.toLocale(m_code);
	}

	@Override
	public String getLanguage() {
		// Only the language part of the parsed locale, so "zh_CN" gives "zh".
		return getLocale().getLanguage();
	}

	@Override
	public boolean equals(Object o) {
		// Compares the exact code string, so "zh_CN" and "zh-CN" are unequal even though both
		// parse to the same Locale.
		return o instanceof LanguageCode && m_code.equals(((LanguageCode) o).m_code);
	}

	@Override
	public int hashCode() {
		return m_code.hashCode();
	}

	@Override
	public String toString() {
		return m_code;
	}
}
