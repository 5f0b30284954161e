/*
 * Lets the long-running transaction logger run the transactional delete: when invoked, it passes
 * the stored DAO, site identifier and join point on to the transaction wrapper.
 */
package com.elverel.domain.content.databases.search.jpa;

import com.vallalor.sites.SiteIdentifier;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Aspects Generated

public class DeleteOrphanedSyncTokensTransactionClosure extends AroundClosure {
    public DeleteOrphanedSyncTokensTransactionClosure(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[] state = super.state;
        DatabaseSyncTokenDaoJpa.deleteOrphanedSyncTokensTransactional((DatabaseSyncTokenDaoJpa)state[0], (SiteIdentifier)state[1], (JoinPoint)state[2]);
        return null;
    }
}
