/*
 * Wraps an authorization code as an immutable value whose equality and hash depend only on the
 * code. Two instances with equal codes, or with null codes, are therefore equal.
 */
package com.elverel.api.webclient.viewmodels;

import java.util.Objects;

public final class PKCEAuthorizationCodeViewModel {
    private final String m_authorizationCode;

    public PKCEAuthorizationCodeViewModel(final String authorizationCode) {
        m_authorizationCode = authorizationCode;
    }

    public String getAuthorizationCode() {
        return m_authorizationCode;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PKCEAuthorizationCodeViewModel)) {
            return false;
        }
        final PKCEAuthorizationCodeViewModel other = (PKCEAuthorizationCodeViewModel) o;
        // Objects.equals treats two nulls as equal, which keeps this consistent with Objects.hash.
        return Objects.equals(m_authorizationCode, other.m_authorizationCode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_authorizationCode);
    }

    @Override
    public String toString() {
        // Returns the code itself, or null when the code is null.
        return m_authorizationCode;
    }
}
