package com.elverel.domain.user;

/**
 * When the members of a group get the license of the group's minimum site role.
 */
public enum GrantLicenseMode {
    ON_LOGIN("onLogin"),
    ON_SYNC("onSync");

    private final String m_strIdentifier;

    GrantLicenseMode(String strIdentifier) {
        m_strIdentifier = strIdentifier;
    }

    public String getStrIdentifier() {
        return m_strIdentifier;
    }

    /**
     * The mode with the given identifier (or constant name), ignoring case; null for null or an
     * unknown name.
     */
    public static GrantLicenseMode fromString(String name) {
        for (GrantLicenseMode mode : values()) {
            if (mode.m_strIdentifier.equalsIgnoreCase(name) || mode.name().equalsIgnoreCase(name)) {
                return mode;
            }
        }
        return null;
    }
}
