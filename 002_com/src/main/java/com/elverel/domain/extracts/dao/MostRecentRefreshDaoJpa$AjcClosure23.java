/*
 * Lets around advice resume getSuccessesForDatasources through
 * getSuccessesForDatasources_aroundBody22, with all values drawn from stored state.
 */
package com.elverel.domain.extracts.dao;

import java.util.Collection;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MostRecentRefreshDaoJpa$AjcClosure23 extends AroundClosure {
    public MostRecentRefreshDaoJpa$AjcClosure23(Object[] args) {
        super(args);
    }

    @Override // org.aspectj.runtime.internal.AroundClosure
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver is state[0] and run's own args are not read; a mistyped entry fails with
        // ClassCastException at its cast.
        return MostRecentRefreshDaoJpa.getSuccessesForDatasources_aroundBody22((MostRecentRefreshDaoJpa) state[0], (Collection) state[1], (List) state[2], (JoinPoint) state[3]);
    }
}
