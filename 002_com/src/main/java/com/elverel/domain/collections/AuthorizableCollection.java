/*
 * Adapts an ICollection into the IAuthorizableCollection shape by forwarding id, luid, name, owner
 * and site to the wrapped collection and always reporting the Collection authorizable type.
 */
package com.elverel.domain.collections;

import com.elverel.domain.content.AuthorizableType;

public class AuthorizableCollection implements IAuthorizableCollection {
    
    /**
     * The wrapped collection is stored as given and read on every call, so later changes to it
     * show through.
     */
    public AuthorizableCollection(ICollection collection) {
        m_collection = collection;
    }
    
    @Override
    public String getAuthorizableLuid() {
        return m_collection.getLuid();
    }

    @Override
    public String getName() {
        return m_collection.getName();
    }

    @Override
    public Integer getOwnerId() {
        return m_collection.getOwnerId();
    }

    @Override
    public Integer getSiteId() {
        return m_collection.getSiteId();
    }

    @Override
    public AuthorizableType getAuthorizableType() {
        return AuthorizableType.Collection;
    }

    @Override
    public Integer getId() {
        return m_collection.getId();
    }
    
    private ICollection m_collection;
}
