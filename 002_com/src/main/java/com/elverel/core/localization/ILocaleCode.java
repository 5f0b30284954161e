package com.elverel.core.localization;

import java.util.Locale;

/**
 * A formatting locale, named by its code ("en_US", "de_DE", ...).
 */
public interface ILocaleCode {
	String getCode();

	Locale getLocale();
}
