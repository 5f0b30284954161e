/*
 * Holds the DAO, site identifier and join point so that the transaction advice can run the
 * orphaned sync token delete when it proceeds.
 */
package com.elverel.domain.content.databases.search.jpa;

import com.vallalor.sites.SiteIdentifier;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Aspects Generated

public class DeleteOrphanedSyncTokensAroundClosure extends AroundClosure {
    public DeleteOrphanedSyncTokensAroundClosure(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The DAO is taken from the run arguments, while the site identifier and join point come
        // from the stored state.
        DatabaseSyncTokenDaoJpa.deleteOrphanedSyncTokensBody((DatabaseSyncTokenDaoJpa)args[0], (SiteIdentifier)state[1], (JoinPoint)state[2]);
        return null;
    }
}
