/*
 * Closure run by the transaction advice: it calls deleteOrphanedSyncTokensBody, taking the DAO
 * from the run arguments and the site and join point from its stored state.
 */
package com.elverel.domain.content.datasources.search.indexing.jpa;

import com.vallalor.sites.SiteIdentifier;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DeleteOrphanedSyncTokensBodyClosure extends AroundClosure {
    public DeleteOrphanedSyncTokensBodyClosure(Object[] args) {
        super(args);
    }
    @Override
    public java.lang.Object run(Object[] args) {
        Object[] state = super.state;
        DatasourceSyncTokenDaoJpa.deleteOrphanedSyncTokensBody((DatasourceSyncTokenDaoJpa)args[0], (SiteIdentifier)state[1], (JoinPoint)state[2]);
        return null;
    }
}
