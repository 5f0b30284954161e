/*
 * Carries the logger aspect's advice on into the transaction step. run ignores its args, casts the
 * stored DAO, site and join point by position and calls deleteOrphanedSyncTokensAdvised.
 */
package com.elverel.domain.content.workbooks.search.jpa;

import com.vallalor.sites.SiteIdentifier;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ViewSyncTokenDaoJpaLoggerClosure extends AroundClosure
{
    public ViewSyncTokenDaoJpaLoggerClosure(Object[] args) {
        super(args);
    }

    public java.lang.Object run(Object[] args) {
        Object[] state = this.state;
        ViewSyncTokenDaoJpa.deleteOrphanedSyncTokensAdvised((ViewSyncTokenDaoJpa)state[0], (SiteIdentifier)state[1], (JoinPoint)state[2] );
        return null;
    }
}
