/*
 * The innermost step of the delete chain, run by the transaction aspect inside its transaction.
 * run takes the DAO from the args it receives and the site and join point from stored state, then
 * calls deleteOrphanedSyncTokensBody.
 */
package com.elverel.domain.content.workbooks.search.jpa;

import com.vallalor.sites.SiteIdentifier;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ViewSyncTokenDaoJpaTransactionClosure extends AroundClosure
{
    public ViewSyncTokenDaoJpaTransactionClosure(Object[] args) {
        super(args);
    }

    public java.lang.Object run(Object[] args) {
        Object[] state = this.state;
        ViewSyncTokenDaoJpa.deleteOrphanedSyncTokensBody((ViewSyncTokenDaoJpa)args[0], (SiteIdentifier)state[1], (JoinPoint)state[2]);
        return null;
    }
}
