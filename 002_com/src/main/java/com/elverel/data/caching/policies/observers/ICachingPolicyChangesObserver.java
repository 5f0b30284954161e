package com.elverel.data.caching.policies.observers;

import com.elverel.domain.observers.IObserver;

/**
 * The following interface defines an observer that is notified whenever a caching policies change occurs.
 */
public interface ICachingPolicyChangesObserver extends IObserver<ICachingPolicyChangeMetadata> {
}
