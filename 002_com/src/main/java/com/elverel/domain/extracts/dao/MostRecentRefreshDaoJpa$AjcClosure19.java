/*
 * Lets around advice resume getFailuresForWorkbooks through getFailuresForWorkbooks_aroundBody18
 * by replaying the six values captured in state.
 */
package com.elverel.domain.extracts.dao;

import java.util.Collection;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MostRecentRefreshDaoJpa$AjcClosure19 extends AroundClosure {
    public MostRecentRefreshDaoJpa$AjcClosure19(Object[] args) {
        super(args);
    }

    @Override // org.aspectj.runtime.internal.AroundClosure
    public Object run(Object[] args) {
        Object[] state = this.state;
        // state[0] is the receiver here, so the args passed to run are not read; index 3 is
        // unboxed to int by Conversions.intValue.
        return MostRecentRefreshDaoJpa.getFailuresForWorkbooks_aroundBody18((MostRecentRefreshDaoJpa) state[0], (Collection) state[1], (List) state[2], Conversions.intValue(state[3]), (Integer) state[4], (JoinPoint) state[5]);
    }
}
