/*
 * Lets around advice resume getFailuresForDatasources through
 * getFailuresForDatasources_aroundBody46, drawing the receiver and arguments from stored state.
 */
package com.elverel.domain.extracts.dao;

import java.util.Collection;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MostRecentRefreshDaoJpa$AjcClosure47 extends AroundClosure {
    public MostRecentRefreshDaoJpa$AjcClosure47(Object[] args) {
        super(args);
    }

    @Override // org.aspectj.runtime.internal.AroundClosure
    public Object run(Object[] args) {
        Object[] state = this.state;
        // state[0] is the receiver and run's args go unread; state[4] stays a boxed Integer and
        // may be null.
        return MostRecentRefreshDaoJpa.getFailuresForDatasources_aroundBody46((MostRecentRefreshDaoJpa) state[0], (Collection) state[1], (List) state[2], Conversions.intValue(state[3]), (Integer) state[4], (JoinPoint) state[5]);
    }
}
