package com.elverel.domain.licensing;

/**
 * The licensing roles (tiers) a user can hold, from no license to the creator tier. VIEWER,
 * EXPLORER and CREATOR are the tiers a license counts seats of.
 */
public enum LicensingRoleType {
    UNLICENSED("Unlicensed"),
    GUEST("Guest"),
    SUPPORT("Support"),
    VIEWER("Viewer"),
    EXPLORER("Explorer"),
    CREATOR("Creator");

    private final String m_name;

    LicensingRoleType(String name) {
        m_name = name;
    }

    /** The name of the role as clients show it, e.g. "Creator". */
    public String getName() {
        return m_name;
    }

    /** The string that identifies the role in stored and reported values; the same as its name. */
    public String getStrIdentifier() {
        return m_name;
    }
}
