/*
 * Keychain attribute names for the remote query service path, authentication and viewer, each
 * mapped to a lowercase, hyphenated string key.
 */
package com.elverel.domain.online.remoteagents;

public enum RemoteQueryServiceKeychainAttributes {
    RQS_PATH("rqs-path"),
    RQS_AUTHENTICATION("rqs-authentication"),
    RQS_VIEWER("rqs-viewer");

    private final String m_attributeName;

    RemoteQueryServiceKeychainAttributes(final String attributeName) {
        m_attributeName = attributeName;
    }

    /**
     * Returns the string key, which is not the same as the constant's name(); for example,
     * RQS_PATH gives "rqs-path".
     */
    public String getAttributeName() {
        return m_attributeName;
    }
}
