package com.elverel.data.caching.policies.observers;

/**
 * The kinds of change that can be made to a caching policy.
 */
public enum CachingPolicyChangeType {
   /**
    * Observers read one of these through getActionType.
    */
   CREATED,
   DELETED,
   UPDATED;
}
