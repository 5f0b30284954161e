/*
 * Package-private conversions between code strings and java.util.Locale.
 */
package com.elverel.core.localization;

import java.util.Locale;

/**
 * Conversions between language/locale codes ("en", "en_US", "en-US") and {@link Locale}.
 */
final class LocalizationCodes {
	private LocalizationCodes() {
	}

	static String toCode(Locale locale) {
		return locale.toString();
	}

	static Locale toLocale(String code) {
		// "_" and "-" are treated alike, and the split makes at most three parts, so "a_B_c_d"
		// keeps "c_d" as the variant.
		String[] parts = code.trim().split("[_-]", 3);
		switch (parts.length) {
			case 1:
				return new Locale(parts[0]);
			case 2:
				return new Locale(parts[0], parts[1]);
			default:
				return new Locale(parts[0], parts[1], parts[2]);
		}
	}
}
