/*
 * Formats SLF4J-style "{}" messages and prefixes them with the site stored by setCurrentSite. That
 * site lives in one static field, not a per-thread one, so it applies to every caller until
 * clearCurrentSite resets it.
 */
package com.elverel.recommendations.datamonitoring.selection;

import com.elverel.domain.site.ISite;

import org.slf4j.helpers.MessageFormatter;

public class Logging {

    // site whose description is prefixed to formatted log messages
    private static ISite s_currentSite;

    public static void setCurrentSite(ISite site) {
        s_currentSite = site;
    }

    public static void clearCurrentSite() {
        s_currentSite = null;
    }

    public static String format(String message, Object... args) {
        // With site id 3 and luid "abc" set, format("x={}", 5) returns "siteLuid=abc, siteId=3 -
        // x=5".
        return createPrefix() + MessageFormatter.arrayFormat(message, args).getMessage();
    }

    public static String formatSite(ISite site) {
        return formatSite(site.getId(), site.getLuid());
    }

    public static String formatSite(int siteId, String siteLuid) {
        return "siteLuid=" + siteLuid + ", siteId=" + siteId;
    }

    private static String createPrefix() {
        // With no site set, messages get no prefix at all.
        if (s_currentSite == null) {
            return "";
        }
        return formatSite(s_currentSite) + " - ";
    }

}
