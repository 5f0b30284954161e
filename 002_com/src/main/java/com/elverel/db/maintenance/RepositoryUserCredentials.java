/*
 * Holds a username, a plain-text password and an enabled flag. The fields are set only in the
 * constructors and are only read afterwards.
 */
package com.elverel.db.maintenance;

/**
 * Encapsulates a basic set of attributes that make up a user's credentials
 */
public class RepositoryUserCredentials {

    private String m_username;
    private String m_plaintextPassword;
    private boolean m_enabled;

    public RepositoryUserCredentials(String username, String password) {
        // Credentials built without a flag are enabled.
        this(username, password, true);
    }

    public RepositoryUserCredentials(String username, String password, boolean enabled) {
        m_username = username;
        m_plaintextPassword = password;
        m_enabled = enabled;
    }

    public String getUsername() {
        return m_username;
    }

    public String getPlaintextPassword() {
        return m_plaintextPassword;
    }

    public boolean isEnabled() {
        return m_enabled;
    }
}
