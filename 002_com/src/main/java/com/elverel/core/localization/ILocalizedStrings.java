package com.elverel.core.localization;

/**
 * Looks up the UI strings of a language by key and fills in their arguments.
 */
public interface ILocalizedStrings {
	String get(String key, ILanguageCode language, Object... args);

	String getPluralized(String key, ILanguageCode language, int quantity, Object... args);

	String getLocalizedStorageSize(long bytes, ILanguageCode language);
}
