/*
 * Around closure handed to the transaction logger aspect; running it calls the body that adds the
 * transaction layer around the delete.
 */
package com.elverel.domain.content.dataroles.jpa;

import com.vallalor.sites.SiteIdentifier;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataRoleSyncTokenDaoJpa$AjcClosure3 extends AroundClosure {
    public DataRoleSyncTokenDaoJpa$AjcClosure3(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // All three values come from stored state, in the order deleteOrphanedSyncTokens packed
        // them.
        DataRoleSyncTokenDaoJpa.deleteOrphanedSyncTokens_aroundBody2((DataRoleSyncTokenDaoJpa) state[0], (SiteIdentifier) state[1], (JoinPoint) state[2]);
        return null;
    }
}
