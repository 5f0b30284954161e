package com.elverel.domain.content.workbooks;

import com.elverel.utils.Version;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VersionUtils {
    /**
     * Matches versions of the form 20yy.nnnn
     */
    static Pattern s_pattern = Pattern.compile("^20\\d{2}\\.");
    static Matcher s_matcher;

    /**
     * Special Version that represents "near version"
     */
    static Version s_nearVersion = Version.newVersion(0, 0, 0);

    /**
     * The min supported version, we cannot upload or download workbooks that are earlier to that version
     */
    static Version s_lowestSupportedVersion = Version.newVersion("10.5");
    /**
     * The pre FBUD max version.
     */
    static Version s_preFBUDMaxVersion = Version.newVersion("10.5");
    /**
     * The version that represents FBUD.
     */
    static Version s_fbudVersion = Version.newVersion("18.1");

    /**
     * Strips the leading "20" from versions of the form 20yy.nnnn, e.g. "2017.2" becomes "17.2".
     * Other versions are returned unchanged.
     */
    public static String reformatVersionNumber(String v) {
        Matcher matcher = s_pattern.matcher(v);
        // The pattern is anchored, so only a leading 20yy followed by a dot matches: "2019.1"
        // becomes "19.1", while "10.5" and "2019" stay unchanged.
        if (matcher.find(0)) {
            return v.substring(2);
        }
        return v;
    }

    /**
     * Determine if @targetProductVersion is unsupported based on the current tableau server version @externalVersion
     */
    public static boolean isUnsupportedVersion(Version targetProductVersion, String externalVersion) {
        // Normalized so year-style versions compare against the two-digit constants; "2018.3" is
        // parsed as 18.3.
        externalVersion = reformatVersionNumber(externalVersion);
        // With a ceiling of 19.2, 10.4 and 10.6 through 18.0 are unsupported, 10.5 and 18.1
        // through 19.2 are supported, and 19.3 is not.
        Version highestSupportedVersionNumber = Version.newVersion(externalVersion);
        if (highestSupportedVersionNumber.equals(s_nearVersion)) {
            // near version: allow up to the major version of next calendar year
            int versionYear = Calendar.getInstance().get(Calendar.YEAR) - 2000;
            // The year minus 2000 is a two-digit year; a value of 30 gives a ceiling of 31.0.0.
            highestSupportedVersionNumber = Version.newVersion(versionYear + 1, 0, 0);
        }
        // unsupported if below the lowest version, above the highest version,
        // or between the pre-FBUD max version and the FBUD version
        return targetProductVersion.compareTo(s_lowestSupportedVersion) < 0 || targetProductVersion.compareTo(
                highestSupportedVersionNumber) > 0 || targetProductVersion.compareTo(
                        s_preFBUDMaxVersion) > 0 && targetProductVersion.compareTo(s_fbudVersion) < 0;
    }

    /**
     * Determine if we should down grade @sourceDocumentVersion when upload to target tableau server
     * with major version @targetProductVersion
     */
    public static boolean shouldDowngradeDocumentVersion(String targetProductVersion, String sourceDocumentVersion) {
        // A missing version on either side means no downgrade.
        if (targetProductVersion == null || sourceDocumentVersion == null) {
            return false;
        }
        Version targetVersionNumber;
        Version sourceVersionNumber;
        try {
            // A string that newStrictVersion rejects also means no downgrade rather than an error.
            targetVersionNumber = Version.newStrictVersion(targetProductVersion);
            sourceVersionNumber = Version.newStrictVersion(sourceDocumentVersion);
        } catch (IllegalArgumentException e) {
            return false;
        }
        // Downgrade when the target is older, e.g. target 18.1 with source 18.2, or whenever the
        // source is exactly 18.1, even for a newer target.
        return targetVersionNumber.compareTo(sourceVersionNumber) < 0
                || sourceVersionNumber.compareTo(s_fbudVersion) == 0;
    }
}
