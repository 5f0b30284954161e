/*
 * Read-only domain view of a role entity together with its capability list; id and name are read
 * through from the entity on each call.
 */
package com.elverel.domain.authorization;

import java.util.List;

public final class Role implements IRole {

    private final com.elverel.domain.authorization.entity.Role m_entity;
    private final List<ICapability> m_capabilities;

    public Role(final com.elverel.domain.authorization.entity.Role role,
                final List<ICapability> capabilities) {
        // Fails fast so getId and getName can never dereference a null entity.
        if (role == null) {
            throw new NullPointerException("role can not be null");
        }
        m_entity = role;
        // The list reference is stored as given.
        m_capabilities = capabilities;
    }


    @Override
    public int getId() {
        return m_entity.getId();
    }

    @Override
    public String getName() {
        return m_entity.getName();
    }

    public List<ICapability> getCapabilities() {
        return m_capabilities;
    }
}
