/*
 * Around closure the transaction aspect runs to reach the orphaned sync-token delete body. It
 * returns null because that body is void.
 */
package com.elverel.domain.content.dataroles.jpa;

import com.vallalor.sites.SiteIdentifier;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataRoleSyncTokenDaoJpa$AjcClosure1 extends AroundClosure {
    public DataRoleSyncTokenDaoJpa$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The instance comes from run's args[0]; the site and join point come from state slots 1
        // and 2.
        DataRoleSyncTokenDaoJpa.deleteOrphanedSyncTokens_aroundBody0((DataRoleSyncTokenDaoJpa) args[0], (SiteIdentifier) state[1], (JoinPoint) state[2]);
        return null;
    }
}
