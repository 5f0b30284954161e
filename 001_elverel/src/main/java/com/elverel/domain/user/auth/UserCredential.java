/*
 * Immutable user name and password pair, the Credential subtype used for sign-in with a system
 * account's own password.
 */
package com.elverel.domain.user.auth;

/**
 * Specified when logging in using a system username/password.
 */
public class UserCredential extends Credential {
    /**
     * Neither value is checked for null.
     */
    private final String m_userName;
    private final String m_password;

    public UserCredential(String userName, String password) {
        m_userName = userName;
        m_password = password;
    }

    public String getUserName() {
        return m_userName;
    }

    public String getPassword() {
        return m_password;
    }
}
