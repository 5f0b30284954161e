package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Translates the message keys of client XML error responses from the
 * com/elverel/api/clientxml/messages bundle.
 */
final class MessageHelper {

    private static final String BUNDLE_NAME = "com.elverel.api.clientxml.messages";

    private MessageHelper() {
    }

    static MessageHelper make() {
        return new MessageHelper();
    }

    /**
     * The message for the key in the given language, falling back to the default bundle; the key
     * itself when no bundle holds it.
     */
    String translate(LanguageCode languageCode, String key) {
        Locale locale = languageCode == null || languageCode.getLocale() == null ? Locale.ROOT : languageCode.getLocale();
        try {
            return ResourceBundle.getBundle(BUNDLE_NAME, locale).getString(key);
        } catch (MissingResourceException exc) {
            return key;
        }
    }
}
