/*
 * Lets around advice resume the int, boolean, Integer getWorkbookEvent overload through
 * getWorkbookEvent_aroundBody58, from state alone.
 */
package com.elverel.domain.extracts.dao;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MostRecentRefreshDaoJpa$AjcClosure59 extends AroundClosure {
    public MostRecentRefreshDaoJpa$AjcClosure59(Object[] args) {
        super(args);
    }

    @Override // org.aspectj.runtime.internal.AroundClosure
    public Object run(Object[] args) {
        Object[] state = this.state;
        // state[0] is the receiver; run does not read its args, and nulls at state[1] or state[2]
        // become 0 or false.
        return MostRecentRefreshDaoJpa.getWorkbookEvent_aroundBody58((MostRecentRefreshDaoJpa) state[0], Conversions.intValue(state[1]), Conversions.booleanValue(state[2]), (Integer) state[3], (JoinPoint) state[4]);
    }
}
