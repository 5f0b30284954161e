/*
 * The last link of the delete chain, called by the transaction aspect within its transaction. run
 * takes the DAO from the args it receives and the site and join point from stored state, then runs
 * deleteOrphanedSyncTokensBody.
 */
package com.elverel.domain.content.workbooks.search.jpa;

import com.vallalor.sites.SiteIdentifier;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookSyncTokenDaoJpaTransactionClosure extends AroundClosure {

    public WorkbookSyncTokenDaoJpaTransactionClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        WorkbookSyncTokenDaoJpa.deleteOrphanedSyncTokensBody((WorkbookSyncTokenDaoJpa)args[0], (SiteIdentifier)state[1], (JoinPoint)state[2]);
        return null;
    }
}
