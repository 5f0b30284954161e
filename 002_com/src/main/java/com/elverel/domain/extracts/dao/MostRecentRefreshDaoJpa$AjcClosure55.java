/*
 * Lets around advice resume the four-argument getWorkbookEvent overload through
 * getWorkbookEvent_aroundBody54, with every value taken from state.
 */
package com.elverel.domain.extracts.dao;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MostRecentRefreshDaoJpa$AjcClosure55 extends AroundClosure {
    public MostRecentRefreshDaoJpa$AjcClosure55(Object[] args) {
        super(args);
    }

    @Override // org.aspectj.runtime.internal.AroundClosure
    public Object run(Object[] args) {
        Object[] state = this.state;
        // state[0] is the receiver; state[1] is unboxed to int and state[3] to boolean, so nulls
        // there become 0 and false.
        return MostRecentRefreshDaoJpa.getWorkbookEvent_aroundBody54((MostRecentRefreshDaoJpa) state[0], Conversions.intValue(state[1]), (Integer) state[2], Conversions.booleanValue(state[3]), (Integer) state[4], (JoinPoint) state[5]);
    }
}
