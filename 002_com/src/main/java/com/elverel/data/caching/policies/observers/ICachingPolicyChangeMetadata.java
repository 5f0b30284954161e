package com.elverel.data.caching.policies.observers;

import com.elverel.domain.user.IAuthenticatedUser;

/**
 * The data describing a single caching policy change.
 */
public interface ICachingPolicyChangeMetadata {
    
public CachingPolicyChangeType getActionType();
    
    public IAuthenticatedUser getActor();
    
    /**
     * The changed object's id, paired with getActionType to describe the change.
     */
    public int getObjectId();
}
