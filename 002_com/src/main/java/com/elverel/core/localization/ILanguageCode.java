package com.elverel.core.localization;

import java.util.Locale;

/**
 * A UI language, named by its code ("en", "fr", "zh_CN", ...).
 */
public interface ILanguageCode {
	String getCode();

	Locale getLocale();

	String getLanguage();
}
