package com.elverel.core.localization;

/**
 * One supported UI language: its id, its default locale and its name as shown to users.
 */
public interface IL10nInfo {
	String getLanguageId();

	String getLocaleId();

	String getDisplayName();
}
