/*
 * Mutable pair of an owner luid and a principal type, used as a credential's owner. It keeps
 * Object's identity equals and hashCode, so two instances with equal fields are not equal.
 */
package com.elverel.domain.credentials;

public class Principal implements IPrincipal {
    private String m_ownerLuid;
    private PrincipalType m_principalType;

    public Principal(String luid, PrincipalType principalType) {
        m_ownerLuid = luid;
        m_principalType = principalType;
    }

    public String getOwnerLuid() {
        return m_ownerLuid;
    }

    public void setOwnerLuid(String ownerLuid) {
        this.m_ownerLuid = ownerLuid;
    }

    @Override
    public PrincipalType getPrincipalType() {
        return m_principalType;
    }

    public void setPrincipalType(PrincipalType principalType) {
        this.m_principalType = principalType;
    }
}
