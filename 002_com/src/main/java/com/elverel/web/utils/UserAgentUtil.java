/*
 * Classifies a raw User-Agent string by substring tests alone. determineBrowser runs an ordered
 * chain of checks and returns the first match, and determineDevice does the same for mobile
 * platform tokens. The two boolean checks each look for one desktop OS token. All methods are
 * static and keep no state, and a null header gives UNKNOWN, OTHER or false rather than an
 * exception.
 */
package com.elverel.web.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tells the browser, device and operating system from a User-Agent header.
 */
public final class UserAgentUtil {

    public enum Browser {
        /** Internet Explorer 8 and older. */
        LEGACY_IE,
        /** Internet Explorer 9 to 11. */
        IE,
        EDGE,
        CHROME,
        FIREFOX,
        SAFARI,
        OPERA,
        UNKNOWN
    }

    public enum Device {
        ANDROID,
        IPAD,
        IPHONE,
        OTHER
    }

    /**
     * Captures the digits right after "MSIE "; only that first run of digits is taken, so "MSIE
     * 10.0" gives 10.
     */
    private static final Pattern MSIE_VERSION = Pattern.compile("MSIE (\\d+)");

    private UserAgentUtil() {
    }

    public static Browser determineBrowser(String userAgent) {
        if (userAgent == null) {
            return Browser.UNKNOWN;
        }
        Matcher msie = MSIE_VERSION.matcher(userAgent);
        if (msie.find()) {
            // Example: "MSIE 8.0" gives 8 and so LEGACY_IE, while "MSIE 9.0" gives 9 and so IE.
            // The regex guarantees digits, but a number too large for an int would throw
            // NumberFormatException.
            return Integer.parseInt(msie.group(1)) <= 8 ? Browser.LEGACY_IE : Browser.IE;
        }
        // A header with the Trident engine marker but no MSIE token is still classed as IE here.
        if (userAgent.contains("Trident/")) {
            return Browser.IE;
        }
        // The order matters: Edge and Opera also name Chrome, and Chrome also names Safari.
        if (userAgent.contains("Edge/") || userAgent.contains("Edg/")) {
            return Browser.EDGE;
        }
        if (userAgent.contains("OPR/") || userAgent.contains("Opera")) {
            return Browser.OPERA;
        }
        if (userAgent.contains("Chrome/") || userAgent.contains("CriOS/")) {
            return Browser.CHROME;
        }
        if (userAgent.contains("Firefox/") || userAgent.contains("FxiOS/")) {
            return Browser.FIREFOX;
        }
        // Reached only when no earlier token matched, so a header whose only known token is
        // Safari/ counts as Safari.
        if (userAgent.contains("Safari/")) {
            return Browser.SAFARI;
        }
        return Browser.UNKNOWN;
    }

    public static Device determineDevice(String userAgent) {
        if (userAgent == null) {
            return Device.OTHER;
        }
        // Android is tested first and iPad before iPhone, so a header naming both iPad and iPhone
        // reports IPAD.
        if (userAgent.contains("Android")) {
            return Device.ANDROID;
        }
        if (userAgent.contains("iPad")) {
            return Device.IPAD;
        }
        if (userAgent.contains("iPhone")) {
            return Device.IPHONE;
        }
        return Device.OTHER;
    }

    public static boolean isWindowsUserAgent(String userAgent) {
        // A plain substring match, so "Windows" anywhere in the header returns true.
        return userAgent != null && userAgent.contains("Windows");
    }

    public static boolean isMacUserAgent(String userAgent) {
        // iPads and iPhones say "like Mac OS X"; only a desktop Mac says "Macintosh".
        return userAgent != null && userAgent.contains("Macintosh");
    }
}
