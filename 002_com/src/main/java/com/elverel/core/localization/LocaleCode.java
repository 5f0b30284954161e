/*
 * Immutable, serializable value type for a formatting locale code. The code is trimmed at
 * construction, and its Locale is parsed on demand through LocalizationCodes.
 */
package com.elverel.core.localization;

import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;

/**
 * A formatting locale, named by its code ("en_US", "de_DE", ...).
 */
public class LocaleCode implements ILocaleCode, Serializable {
	private static final long serialVersionUID = 1L;

	private final String m_code;

	public LocaleCode(String code) {
		// A null code throws a NullPointerException; surrounding whitespace is dropped.
		m_code = Objects.requireNonNull(code, "code").trim();
	}

	public LocaleCode(Locale locale) {
		this(LocalizationCodes.toCode(locale));
	}

	public LocaleCode(ILocaleCode other) {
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
	public boolean equals(Object o) {
		// Compares the exact code string, case and separator included, so "en_US" and "en-US" are
		// unequal.
		return o instanceof LocaleCode && m_code.equals(((LocaleCode) o).m_code);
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
