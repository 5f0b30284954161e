/*
 * Lets around advice resume a getSuccessesForDatasources call from the collection, list and join
 * point kept in state.
 */
package com.elverel.domain.extracts.dao;

import java.util.Collection;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MostRecentRefreshDaoJpa$AjcClosure21 extends AroundClosure {
    public MostRecentRefreshDaoJpa$AjcClosure21(Object[] args) {
        super(args);
    }

    @Override // org.aspectj.runtime.internal.AroundClosure
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver is read from args[0], so run must be called with the target instance as its
        // first element.
        return MostRecentRefreshDaoJpa.getSuccessesForDatasources_aroundBody20((MostRecentRefreshDaoJpa) args[0], (Collection) state[1], (List) state[2], (JoinPoint) state[3]);
    }
}
