/*
 * Lets around advice resume a getFailuresForDatasources call that takes a collection, a list, an
 * int and an Integer, which the constructor stores as state.
 */
package com.elverel.domain.extracts.dao;

import java.util.Collection;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MostRecentRefreshDaoJpa$AjcClosure45 extends AroundClosure {
    public MostRecentRefreshDaoJpa$AjcClosure45(Object[] args) {
        super(args);
    }

    @Override // org.aspectj.runtime.internal.AroundClosure
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver comes from args[0]; state[3] is unboxed to int, so a null there is passed
        // as 0 rather than failing.
        return MostRecentRefreshDaoJpa.getFailuresForDatasources_aroundBody44((MostRecentRefreshDaoJpa) args[0], (Collection) state[1], (List) state[2], Conversions.intValue(state[3]), (Integer) state[4], (JoinPoint) state[5]);
    }
}
