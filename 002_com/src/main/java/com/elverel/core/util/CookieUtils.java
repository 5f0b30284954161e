/*
 * Writes cookies as raw Set-Cookie headers so that a SameSite attribute can be attached.
 * getSameSiteValueForCookie turns the configured setting into the value to send. addCookie passes
 * that value, with the request's user agent, to setSameSite, which leaves out SameSite=None for
 * user agents flagged by the version checks below. Those checks parse the user-agent string with
 * regular expressions and return false on a null or empty header, so an unknown client always
 * receives the attribute.
 */
package com.elverel.core.util;

import com.vallalor.core.config.IAppConfig;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public class CookieUtils {

    private static final String SAME_SITE_AUTO = "auto"; // controlled through config
    private static final String SAME_SITE_NONE = "None";

    public static void addCookie(HttpServletResponse response, Cookie cookie, String sameSiteVal, String userAgentHeader) {
        /*
         * Builds the Set-Cookie header by hand so that the SameSite attribute can depend on the user agent.
         */
        StringBuilder builder = new StringBuilder();

        // Example: a value of a=b is written as "a=b" with the quotes, while values without "="
        // are written unquoted.
        String val = cookie.getValue();
        if (!StringUtils.isEmpty(val) && val.contains("=")) {
            // Using double-quotes around the value is a way we can have "=" in cookie value
            val = '"' + val + '"';
        }

        builder.append(String.format("%s=%s", cookie.getName(), val));
        if (cookie.isHttpOnly()) {
            builder.append("; HttpOnly");
        }
        if (cookie.getSecure()) {
            builder.append("; Secure");
        }
        // -1 is the Cookie default, so the attribute is left out and the cookie lasts for the
        // browser session; 0 is still written as Max-Age=0.
        if (cookie.getMaxAge() != -1) {
            builder.append(String.format("; Max-Age=%d", cookie.getMaxAge()));
        }
        if (!StringUtils.isEmpty(cookie.getDomain())) {
            builder.append(String.format("; Domain=%s", cookie.getDomain()));
        }

        setSameSite(builder, sameSiteVal, userAgentHeader);

        if (!StringUtils.isEmpty(cookie.getPath())) {
            builder.append(String.format("; Path=%s", cookie.getPath()));
        }
        // addHeader rather than setHeader, so several cookies added to the same response do not
        // replace each other.
        response.addHeader("Set-Cookie", builder.toString());
    }

    /**
     * Any value other than "auto" is returned unchanged. With "auto", an SSL request gets "None"
     * and any other request gets "", which setSameSite turns into no attribute at all.
     */
    public static String getSameSiteValueForCookie(IAppConfig appConfig, boolean isSSLRequest) {
        String sameSite = appConfig.getString("vizportal.same_site");

        if (SAME_SITE_AUTO.equals(sameSite)) {
            // "auto" means None for SSL requests and no SameSite attribute otherwise
            sameSite = isSSLRequest ? SAME_SITE_NONE : "";
        }

        return sameSite;
    }

    /**
     * The attribute is written unless the value is empty, or it is "None" and the client is
     * flagged; for example, "Lax" is always written.
     */
    private static void setSameSite(StringBuilder builder, String sameSiteVal, String userAgentHeader) {
        // if the value is empty, the attribute is omitted and the browser's default applies
        if (!(StringUtils.isEmpty(sameSiteVal) ||
                (SAME_SITE_NONE.equals(sameSiteVal) && isSameSiteNoneIncompatible(userAgentHeader)))) {
            builder.append(String.format("; SameSite=%s", sameSiteVal));
        }
    }

    // Detects clients that mishandle SameSite=None
    private static boolean isSameSiteNoneIncompatible(String userAgentHeader) {
        return hasWebkitSameSiteBug(userAgentHeader) || dropsUnrecognizedSameSiteCookies(userAgentHeader);
    }

    /**
     * True for a 12 major in the iP... pattern, or for a Mac OS X 10_14 agent that either matches
     * the Version/ Safari/ pattern without a Chrom token or is the bare string ending in (KHTML,
     * like Gecko).
     */
    private static boolean hasWebkitSameSiteBug(String userAgentHeader) {
        return isIosVersion(12, userAgentHeader) || (isMacOsxVersion(10, 14, userAgentHeader)
                && (isSafari(userAgentHeader) || isMacEmbeddedBrowser(userAgentHeader)));
    }

    /**
     * A UCBrowser agent is judged only by its version, with anything below 12.13.2 flagged.
     * Otherwise a Chrom agent is flagged only when its major version is 51 through 66, so
     * Chrome/60.0 gives true and Chrome/67.0 gives false.
     */
    private static boolean dropsUnrecognizedSameSiteCookies(String userAgentHeader) {
        if (isUcBrowser(userAgentHeader)) {
            return !isUcBrowserVersionAtLeast(12, 13, 2, userAgentHeader);
        }

        return isChromiumBased(userAgentHeader)
                && isChromiumVersionAtLeast(51, userAgentHeader)
                && !isChromiumVersionAtLeast(67, userAgentHeader);
    }

    private static boolean isIosVersion(int major, String userAgentHeader) {
        if (StringUtils.isEmpty(userAgentHeader)) {
            return false;
        }
        // The version is compared as text, so "CPU iPhone OS 12_4_1 like Mac OS X) AppleWebKit/"
        // gives group "12" and matches a major of 12.
        Pattern pattern = Pattern.compile("\\(iP.+; CPU .*OS (\\d+)[_\\d]*.*\\) AppleWebKit\\/");
        Matcher matcher = pattern.matcher(userAgentHeader);
        if (matcher.find()) {
            String test = matcher.group(1);
            return test.equals(Integer.toString(major));
        } else {
            return false;
        }
    }

    private static boolean isMacOsxVersion(int major, int minor, String userAgentHeader) {
        if (StringUtils.isEmpty(userAgentHeader)) {
            return false;
        }

        // "Mac OS X 10_14_6) AppleWebKit/" gives groups 10 and 14 and matches (10, 14), while
        // 10_15 does not. A dotted "10.14" never matches, because the pattern needs underscores.
        Pattern pattern = Pattern.compile("\\(Macintosh;.*Mac OS X (\\d+)_(\\d+)[_\\d]*.*\\) AppleWebKit\\/");
        Matcher matcher = pattern.matcher(userAgentHeader);
        if (matcher.find()) {
            return matcher.group(1).equals(Integer.toString(major)) && matcher.group(2).equals(Integer.toString(minor));
        } else {
            return false;
        }
    }

    private static boolean isSafari(String userAgentHeader) {
        if (StringUtils.isEmpty(userAgentHeader)) {
            return false;
        }
        String safariRegex = ".*Version\\/.* Safari\\/.*";
        return userAgentHeader.matches(safariRegex) && !isChromiumBased(userAgentHeader);
    }

    private static boolean isMacEmbeddedBrowser(String userAgentHeader) {
        if (StringUtils.isEmpty(userAgentHeader)) {
            return false;
        }
        // The whole string must match, so a trailing token such as "Version/... Safari/..." makes
        // this false.
        String regex = "^Mozilla\\/[\\.\\d]+ \\(Macintosh;.*Mac OS X [_\\d]+\\) AppleWebKit\\/[\\.\\d]+ \\(KHTML, like Gecko\\)$";
        return userAgentHeader.matches(regex);
    }

    private static boolean isChromiumBased(String userAgentHeader) {
        if (StringUtils.isEmpty(userAgentHeader)) {
            return false;
        }
        String regex = ".*Chrom(e|ium).*";
        boolean matches = userAgentHeader.matches(regex);
        return matches;
    }

    private static boolean isChromiumVersionAtLeast(int major, String userAgentHeader) {
        if (StringUtils.isEmpty(userAgentHeader)) {
            return false;
        }
        // "Chrome/66.0.3359.181 " yields 66. A space must follow the version, so a version at the
        // very end of the header does not match and the check returns false.
        Pattern pattern = Pattern.compile("Chrom[^ \\/]+\\/(\\d+)[\\.\\d]* ");
        Matcher matcher = pattern.matcher(userAgentHeader);
        if (matcher.find()) {
            int version = Integer.parseInt(matcher.group(1));
            return version >= major;
        }
        return false;
    }

    private static boolean isUcBrowser(String userAgentHeader) {
        if (StringUtils.isEmpty(userAgentHeader)) {
            return false;
        }
        String regex = ".*UCBrowser\\/.*";
        return userAgentHeader.matches(regex);
    }

    private static boolean isUcBrowserVersionAtLeast(int expectedMajor, int expectedMinor, int expectedBuild,
                                                     String userAgentHeader) {
        if (StringUtils.isEmpty(userAgentHeader)) {
            return false;
        }
        // Needs three numeric parts followed by a space; anything else returns false, which the
        // caller counts as below 12.13.2.
        Pattern pattern = Pattern.compile("UCBrowser\\/(\\d+)\\.(\\d+)\\.(\\d+)[\\.\\d]* ");
        Matcher matcher = pattern.matcher(userAgentHeader);
        if (!matcher.find()) {
            return false;
        }

        int major = Integer.parseInt(matcher.group(1));
        int minor = Integer.parseInt(matcher.group(2));
        int build = Integer.parseInt(matcher.group(3));
        // Compares field by field, so 12.13.2 and 12.14.0 pass, while 12.13.1 and 11.99.9 fail.
        if (major != expectedMajor) {
            return major > expectedMajor;
        }
        if (minor != expectedMinor) {
            return minor > expectedMinor;
        }
        return build >= expectedBuild;
    }
}
