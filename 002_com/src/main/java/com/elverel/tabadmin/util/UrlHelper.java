package com.elverel.tabadmin.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * The links of the services manager's messages to the help pages: each page is named by a token,
 * which the help site resolves for the reader's language.
 */
public final class UrlHelper {
    static final String HELP_REDIRECT_BASE = "https://help.vallalor.com/current/redirect";

    private UrlHelper() {
    }

    /**
     * The link to the help page of the token, in the language of the locale ("en_US" or "en-US";
     * English where none is given).
     */
    public static String getUrlByToken(String token, String locale) {
        String language = locale == null || locale.isEmpty()
            ? "en-us" : locale.replace('_', '-').toLowerCase(Locale.ROOT);
        return HELP_REDIRECT_BASE + "?token=" + URLEncoder.encode(token, StandardCharsets.UTF_8)
            + "&lang=" + URLEncoder.encode(language, StandardCharsets.UTF_8);
    }
}
