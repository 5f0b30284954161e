/*
 * Closure run by the long-running transaction tracker: it calls
 * deleteOrphanedSyncTokensTransactional with the DAO, site and join point all read from its stored
 * state array.
 */
package com.elverel.domain.content.datasources.search.indexing.jpa;

import com.vallalor.sites.SiteIdentifier;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DeleteOrphanedSyncTokensTransactionalClosure extends AroundClosure {
    public DeleteOrphanedSyncTokensTransactionalClosure(Object[] args) {
        super(args);
    }
    @Override
    public java.lang.Object run(Object[] args) {
        Object[] state = super.state;
        DatasourceSyncTokenDaoJpa.deleteOrphanedSyncTokensTransactional((DatasourceSyncTokenDaoJpa)state[0], (SiteIdentifier)state[1], (JoinPoint)state[2]);
        return null;
    }
}
