/*
 * Pairs a user with a find-or-create status and delegates the success test to the status itself.
 */
package com.elverel.domain.online.user;

public class FindOrCreateResult implements IFindOrCreateResult {
    private final AuthUser m_user;
    private final Status m_status;

    public FindOrCreateResult(AuthUser user, Status status) {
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
        // Unlike AuthResult, a null status throws NullPointerException here.
        return m_status.success();
    }
}
