/*
 * Immutable email and password pair; both fields are final, set only here and not null-checked.
 */
package com.elverel.domain.broadcast.publicaccount;

public final class PublicAccountCredentials {
    private final String m_email;
    private final String m_password;

    public PublicAccountCredentials (final String email, final String password) {
        m_email = email;
        m_password = password;
    }

    /* Getters */
    public String getEmail () { return m_email; }

    public String getPassword () { return m_password; }
}
