/*
 * Continues the logger aspect's advice into the transaction step. run ignores its args, casts the
 * stored state (DAO, site, join point) by position, calls deleteOrphanedSyncTokensAdvised and
 * returns null for the void method.
 */
package com.elverel.domain.content.workbooks.search.jpa;

import com.vallalor.sites.SiteIdentifier;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookSyncTokenDaoJpaLoggerClosure extends AroundClosure {

    public WorkbookSyncTokenDaoJpaLoggerClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        WorkbookSyncTokenDaoJpa.deleteOrphanedSyncTokensAdvised((WorkbookSyncTokenDaoJpa)state[0], (SiteIdentifier)state[1], (JoinPoint)state[2] );
        return null;
    }
}
