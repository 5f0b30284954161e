/*
 * Pairs a user with the status of an authentication attempt and reports success only when that
 * status equals SUCCESS.
 */
package com.elverel.domain.online.user;

public class AuthResult implements IAuthResult {
    private final AuthUser m_user;
    private final Status m_status;

    public AuthResult(AuthUser user, Status status) {
        m_user = user;
        m_status = status;
    }

    @Override
    public AuthUser getUser() {
        return m_user;
    }

    public Status getStatus() {
        return m_status;
    }

    public boolean isSuccessful() {
        // Comparing from the constant side returns false, rather than throwing, when the status is
        // null.
        return Status.SUCCESS.equals(m_status);
    }
}
