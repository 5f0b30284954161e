/*
 * Checks, before an upgrade or downgrade runs, that the version being installed moves in the
 * allowed direction from the installed one. perform reads both version strings from the installer
 * configuration and turns them into integer arrays with getSubVersions. It then hands the arrays
 * to versionCanChange, which compares them part by part and raises its errors through
 * getChangeVersionErrorException. The direction is fixed at construction, and the two
 * version-string fields are filled by perform, so the error builders depend on perform having run
 * first.
 */
package com.elverel.installer.operations;

import com.google.common.base.Strings;
import com.elverel.installer.Operation;
import com.elverel.installer.PreFlightCheckException;
import com.elverel.installer.configuration.InstallerConfiguration;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validates that changing from the installed version to the proposed version is allowed. Both version strings are
 * split on '.'; if either starts with a letter, the first part of both is dropped. The remaining parts must be
 * integers. If either version consists only of zeros, it is treated as a development build and the versions are not
 * compared. Otherwise the new version must be greater than the old one when upgrading, and lesser when downgrading.
 */
public class ValidateTableauServerProductVersionChange extends Operation<Void> {
    private static Logger s_logger = LoggerFactory.getLogger(ValidateTableauServerProductVersionChange.class);

    /**
     * Set once in the constructor: true unless the configuration reports a downgrade. It decides
     * which direction versionCanChange accepts.
     */
    private boolean m_isUpgrade;
    private String m_oldVersionStr;
    private String m_newVersionStr;

    private static final String IS_ALPHA_REGEX = "[a-zA-Z].*";

    public ValidateTableauServerProductVersionChange(InstallerConfiguration configuration) {
        super(configuration);
        m_beforePerformMessageKey = "upgrader.validate_tableau_version_change";
        m_performFailedMessageKey = "upgrader.validate_tableau_version_change_failed";
        m_isUpgrade = !configuration.isDowngrade();
    }

    public void perform() {
        s_logger.info("Validating the product version change.");
        // Kept in fields because versionCanChange and getChangeVersionErrorException put these
        // original strings into their messages.
        m_newVersionStr = m_configuration.getVersion();
        m_oldVersionStr = m_configuration.getOldVersion();

        if (Strings.isNullOrEmpty(m_newVersionStr)) {
            throw new PreFlightCheckException("The version to be installed should to be specified when running the upgrader.")
                    .setMessageKey("upgrader.missing_new_version");
        }
        if (Strings.isNullOrEmpty(m_oldVersionStr)) {
            throw new PreFlightCheckException("Version installed is null or empty. Are you running this script on a clean Installation?")
                    .setMessageKey("upgrader.missing_old_version");
        }

        String[] oldVersion = m_oldVersionStr.split("\\.");
        String[] newVersion = m_newVersionStr.split("\\.");

        boolean oldVersionIsAlpha = oldVersion[0].matches(IS_ALPHA_REGEX);
        boolean newVersionIsAlpha = newVersion[0].matches(IS_ALPHA_REGEX);

        // Both arrays lose their first part even when only one of them has the letter prefix. A
        // version made of a single letter-prefixed part, such as "beta", is left empty here and
        // then rejected by getSubVersions.
        if (oldVersionIsAlpha || newVersionIsAlpha) {
            oldVersion = Arrays.copyOfRange(oldVersion, 1, oldVersion.length);
            newVersion = Arrays.copyOfRange(newVersion, 1, newVersion.length);
        }

        int[] oldVersionInts = getSubVersions(oldVersion, m_oldVersionStr);
        int[] newVersionInts = getSubVersions(newVersion, m_newVersionStr);

        // The comparison is skipped when either side is all zeros, and also when only the new
        // version has the letter prefix. Every other combination must pass versionCanChange.
        if (!isDevelopmentBuild(oldVersionInts) && !isDevelopmentBuild(newVersionInts) &&
            (oldVersionIsAlpha || !newVersionIsAlpha)) {
            if (!versionCanChange(oldVersionInts, newVersionInts)) {
                throw getChangeVersionErrorException();
            }
        }

        s_logger.info("Tableau Server Version Change Validation passed for {} and {}.", m_newVersionStr, m_oldVersionStr);
    }

    /**
     * Walks the shared prefix of both arrays and decides at the first part that differs. Example,
     * upgrading 2020.1.3 to 2020.2.0: the arrays are [2020,1,3] and [2020,2,0]; index 0 is equal
     * and index 1 has 1 < 2, so the result is true. The same pair on a downgrade returns false,
     * and perform then throws.
     */
    private boolean versionCanChange(int[] oldVersion, int[] newVersion) {
        int minLength = Math.min(oldVersion.length, newVersion.length);

        for (int i = 0; i < minLength; ++i) {
            if (oldVersion[i] == newVersion[i]) {
                continue;
            }

            if (m_isUpgrade) {
                return oldVersion[i] < newVersion[i];
            } else {
                return oldVersion[i] > newVersion[i];
            }

        }

        // Reached only when every shared part is equal. Equal lengths mean the same version.
        // Otherwise the longer array counts as newer, so upgrading 2020.1 to 2020.1.1 returns
        // true, while upgrading 2020.1.1 to 2020.1 throws.
        if (oldVersion.length == newVersion.length) {
            throw new PreFlightCheckException(String.format("Tableau Server %s is already installed.", m_oldVersionStr))
                    .setMessageKey("upgrader.version_already_installed").setMessageArgs(m_oldVersionStr);

        } else if (m_isUpgrade && oldVersion.length > newVersion.length ||
            !m_isUpgrade && oldVersion.length < newVersion.length) {
            // The version you choose must be greater than what is installed when upgrading, lesser when downgrading.
            throw getChangeVersionErrorException();
        }

        return true;
    }

    /**
     * Returns the exception instead of throwing it, so callers write throw
     * getChangeVersionErrorException(). The message and key follow the direction chosen in the
     * constructor.
     */
    private PreFlightCheckException getChangeVersionErrorException() {
        if (m_isUpgrade) {
            return new PreFlightCheckException(String.format("You cannot upgrade from version %s to older version %s.", m_oldVersionStr,
                    m_newVersionStr)).setMessageKey("upgrader.error_to_upgrade_to_older")
                            .setMessageArgs(m_oldVersionStr, m_newVersionStr);
        }

        return new PreFlightCheckException(String.format("You cannot downgrade from version %s to newer version %s.", m_oldVersionStr,
        m_newVersionStr)).setMessageKey("upgrader.error_to_downgrade_to_newer")
                .setMessageArgs(m_oldVersionStr, m_newVersionStr);
    }

    /**
     * Example: 0.0 gives [0,0] and counts as a development build. An empty array would also match,
     * but getSubVersions never returns one.
     */
    private boolean isDevelopmentBuild(int[] versionInts) {
        return Arrays.stream(versionInts).boxed().allMatch(val -> val == 0);
    }

    /**
     * versionName is the full original string and is used only in the error message and its
     * arguments. Any part that is not a plain integer fails, including the empty part that
     * consecutive dots leave, as in 2020..1.
     */
    private int[] getSubVersions(String[] values,  String versionName) {
        if (values == null || values.length == 0) {
            throw new PreFlightCheckException("Given version value is null or empty")
                .setMessageKey("upgrader.wrong_version_format").setMessageArgs(versionName);
        }

        int[] result = new int[values.length];

        for (int i = 0; i < values.length; ++i) {
            try {
                result[i] = Integer.parseInt(values[i]);
            } catch (NumberFormatException e) {
                throw new PreFlightCheckException(String.format("'%s' is not a valid Tableau Server version", versionName))
                        .setMessageKey("upgrader.wrong_version_format").setMessageArgs(versionName);
            }
        }
        return result;
    }
}
