/*
 * Lets around advice resume the getWorkbookEvent overload that takes an int, a boolean and an
 * Integer.
 */
package com.elverel.domain.extracts.dao;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MostRecentRefreshDaoJpa$AjcClosure57 extends AroundClosure {
    public MostRecentRefreshDaoJpa$AjcClosure57(Object[] args) {
        super(args);
    }

    @Override // org.aspectj.runtime.internal.AroundClosure
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver comes from args[0]; state[1] becomes an int and state[2] a boolean through
        // Conversions, while the Integer at state[3] is passed boxed.
        return MostRecentRefreshDaoJpa.getWorkbookEvent_aroundBody56((MostRecentRefreshDaoJpa) args[0], Conversions.intValue(state[1]), Conversions.booleanValue(state[2]), (Integer) state[3], (JoinPoint) state[4]);
    }
}
