package com.elverel.domain.user.auth;

/**
 * Where the server's users come from. The display name of LOCAL is also the name of the local
 * domain.
 */
public enum DomainFamily {
    LOCAL("local"),
    ACTIVEDIRECTORY("activedirectory"),
    EXTERNAL("external");

    private final String m_displayName;

    DomainFamily(String displayName) {
        m_displayName = displayName;
    }

    public String getDisplayName() {
        return m_displayName;
    }
}
