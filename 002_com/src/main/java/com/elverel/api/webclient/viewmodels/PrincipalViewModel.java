/*
 * Wraps a principal name and forwards each accessor to it, so the view shows the wrapped object's
 * values as they are at each call.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.user.IPrincipalName;

/**
 * Wraps a principal name, delegating all accessors to it.
 */
public class PrincipalViewModel implements IPrincipalName {

    private final IPrincipalName m_principal;

    public PrincipalViewModel(IPrincipalName actor) {
        // Rejecting null here lets every accessor delegate without a check of its own, and the
        // exception message names the null actor.
        if (actor == null) {
            throw new NullPointerException("Tried to create a principal with a null actor");
        }

        m_principal = actor;
    }

    @Override
    public String getType() {
        return m_principal.getType();
    }

    @Override
    public int getId() {
        return m_principal.getId();
    }

    @Override
    public String getLuid() {
        return m_principal.getLuid();
    }

    @Override
    public int getSiteId() {
        return m_principal.getSiteId();
    }

    @Override
    public String getUsername() {
        return m_principal.getUsername();
    }

    @Override
    public String getDisplayName() {
        return m_principal.getDisplayName();
    }

    @Override
    public String getDomainName() {
        return m_principal.getDomainName();
    }
}
