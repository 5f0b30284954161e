package com.elverel.domain.licensing;

/**
 * Whether the server's license lets power tools (client tools that extend the server) be used,
 * and by which kind of license.
 */
public final class PowerToolLicenseInfo {

    /** The kind of license that allows power tools, or UNLICENSED. */
    public enum LicenseState {
        LICENSED_POWERTOOLS_DEPLOYMENT,
        LICENSED_SERVER_MONITORING,
        LICENSED_OTHER,
        TRIAL,
        UNLICENSED
    }

    private final LicenseState m_licenseState;

    public PowerToolLicenseInfo(LicenseState licenseState) {
        m_licenseState = licenseState == null ? LicenseState.UNLICENSED : licenseState;
    }

    public LicenseState getLicenseState() {
        return m_licenseState;
    }

    public boolean isPowerToolsAllowed() {
        return m_licenseState != LicenseState.UNLICENSED;
    }
}
