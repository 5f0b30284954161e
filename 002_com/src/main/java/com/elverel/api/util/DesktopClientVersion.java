package com.elverel.api.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holder class for extracting Desktop client version information from the User-Agent header string.
 */
public class DesktopClientVersion {
    /**
     * Enumerate Desktop client flavors
     *
     */
    public enum DesktopFlavor{
        Pro,
        Public,
        Personal,
        Trial,
        Unknown
    }

    // The largest version of Tableau Desktop we expect to ever have
    private static final int DEV_BRANCH_VERSION = Integer.MAX_VALUE;

    private static final Logger LOGGER = LoggerFactory.getLogger(DesktopClientVersion.class);

    /**
     * Regular expression that parses the version and flavor from the user agent string of Desktop.
     */
    private final static Pattern TABLEAU_DESKTOP_USER_AGENT = Pattern.compile("[^\\.]*\\s(?<version>[^\\.]*)\\.\\d+\\.\\d+\\.\\d+;(?<flavor>[^;]*);.*");

    private final DesktopFlavor m_desktopFlavor;
    private final int m_majorVersion;
    private final int m_minorVersion;

    public DesktopClientVersion(final DesktopFlavor desktopFlavor, final int majorVersion, final int minorVersion) {
        m_desktopFlavor = desktopFlavor;
        m_majorVersion = majorVersion;
        m_minorVersion = minorVersion;
    }

    /**
     * Parse the version and flavor string from the UserAgent header
     * @param userAgent - the User-Agent header
     * @return Client Version description if the client was Desktop, null otherwise
     */
    public static DesktopClientVersion parseFromUserAgent(final String userAgent) {
        // A null user agent throws NullPointerException.
        final Matcher matcher = TABLEAU_DESKTOP_USER_AGENT.matcher(userAgent);
        // The text before the first dot must contain a space followed by the version. Three more
        // numeric dot segments, a semicolon, the flavor and another semicolon must come next.
        if(matcher.matches() && !matcher.group("version").isEmpty() && !matcher.group("flavor").isEmpty()) {
            int majorVersion;
            int minorVersion;

            try {
                //Try to parse the version string as an integer
                final int version = Integer.parseInt(matcher.group("version"));
                // The major version is everything above the last three digits
                majorVersion = version / 1000;

                // The minor version is the last three digits with
                // trailing zeroes removed
                minorVersion = version % 1000;
                // Only the last three digits form the minor version, with trailing zeros stripped.
                // For example, 9200 gives 9.2, 10500 gives 10.5, and 9000 gives 9.0 because the
                // loop stops at zero.
                while (minorVersion > 0 && minorVersion % 10 == 0) {
                    minorVersion = minorVersion / 10;
                }
            } catch (final NumberFormatException nfe) {
                //If we end up here then we're probably looking at a dev branch

                LOGGER.info("Failed to parse version string {} as integer, assuming a dev branch.",
                        matcher.group("version"));

                // A non-numeric version is treated as the newest possible, so every "at least
                // version" check passes.
                majorVersion = DEV_BRANCH_VERSION;
                minorVersion = 0;
            }

            final String flavorString = matcher.group("flavor").trim();
            final DesktopFlavor desktopFlavor;
            // Flavors are matched ignoring case. "standard" maps to Personal, and anything
            // unrecognised becomes Unknown rather than null.
            if (flavorString.equalsIgnoreCase("pro")) {
                desktopFlavor = DesktopFlavor.Pro;
            } else if (flavorString.equalsIgnoreCase("public")) {
                desktopFlavor = DesktopFlavor.Public;
            } else if (flavorString.equalsIgnoreCase("standard")) {
                desktopFlavor = DesktopFlavor.Personal;
            } else if (flavorString.equalsIgnoreCase("oem (TableauTrialEmailRegistration)")) {
                desktopFlavor = DesktopFlavor.Trial;
            } else {
                desktopFlavor = DesktopFlavor.Unknown;
            }

            return new DesktopClientVersion(desktopFlavor, majorVersion, minorVersion);
        }

        //If we end up here then we're not looking at Desktop
        return null;
    }

    public DesktopFlavor getDesktopFlavor(){
        return m_desktopFlavor;
    }

    /**
     * Get whether this client version is 9.2 or later
     * @return true if this version is >= 9.2
     */
    public boolean isVersionGreaterThanOrEqualTo92() {
        // Every major version from 10 up counts, whatever its minor version.
        if (m_majorVersion >= 10) {
            return true;
        } else if ((m_majorVersion == 9) && m_minorVersion >= 2) {
            return true;
        }
        return false;
    }

}
