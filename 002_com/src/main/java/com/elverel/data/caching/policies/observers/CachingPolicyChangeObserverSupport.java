/*
 * Spring component that turns policy create, delete and update calls into change payloads for the
 * registered caching policy observers. Each method builds a payload from its own change type plus
 * the given actor and object id. It then passes the payload to the superclass's
 * notifyObserversAfterTransactionCommit.
 */
package com.elverel.data.caching.policies.observers;

import com.elverel.domain.observers.AbstractObservationSupport;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CachingPolicyChangeObserverSupport extends AbstractObservationSupport<ICachingPolicyChangeMetadata, ICachingPolicyChangesObserver> {

    @Autowired
    public CachingPolicyChangeObserverSupport(
        @Autowired(required = false) final Collection<ICachingPolicyChangesObserver> observers)
    {
        super(observers);
    }

    public void notifyPolicyCreated(IAuthenticatedUser actor, int objectId) {
        ICachingPolicyChangeMetadata payload = new CachingPolicyChangeMetadata(
            CachingPolicyChangeType.CREATED,
            actor,
            objectId
        );

        notifyObserversAfterTransactionCommit(payload);
    }

    public void notifyPolicyDeleted(IAuthenticatedUser actor, int objectId) {
        ICachingPolicyChangeMetadata payload = new CachingPolicyChangeMetadata(
            CachingPolicyChangeType.DELETED,
            actor,
            objectId
        );

        notifyObserversAfterTransactionCommit(payload);
    }

    /**
     * Changes are reported with the UPDATED type.
     */
    public void notifyPolicyChanged(IAuthenticatedUser actor, int objectId) {
        ICachingPolicyChangeMetadata payload = new CachingPolicyChangeMetadata(
            CachingPolicyChangeType.UPDATED,
            actor,
            objectId
        );

        notifyObserversAfterTransactionCommit(payload);
    }
}
