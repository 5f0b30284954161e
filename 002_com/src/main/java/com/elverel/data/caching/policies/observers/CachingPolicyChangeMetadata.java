/*
 * Immutable event payload describing one caching policy change: the kind of change, the user who
 * made it and the id of the object affected.
 */
package com.elverel.data.caching.policies.observers;

import com.elverel.domain.user.IAuthenticatedUser;

public class CachingPolicyChangeMetadata implements ICachingPolicyChangeMetadata {

    /**
     * Fields are final and set only in the constructor, so a payload cannot change after it is
     * handed to observers.
     */
    private final CachingPolicyChangeType m_change;
    private final IAuthenticatedUser m_actor;
    private final int m_objectId;

    public CachingPolicyChangeMetadata(
        final CachingPolicyChangeType change,
        final IAuthenticatedUser actor,
        final int objectId)
    {
        m_change = change;
        m_actor = actor;
        m_objectId = objectId;
    }

    @Override
    public CachingPolicyChangeType getActionType() {
        return m_change;
    }

    @Override
    public IAuthenticatedUser getActor() {
        return m_actor;
    }

    @Override
    public int getObjectId() {
        return m_objectId;
    }
}
