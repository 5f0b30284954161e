/*
 * Lets around advice resume a getFailuresForWorkbooks call; the Object array given to the
 * constructor becomes the state that run reads from.
 */
package com.elverel.domain.extracts.dao;

import java.util.Collection;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MostRecentRefreshDaoJpa$AjcClosure17 extends AroundClosure {
    public MostRecentRefreshDaoJpa$AjcClosure17(Object[] args) {
        super(args);
    }

    @Override // org.aspectj.runtime.internal.AroundClosure
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver comes from args[0]; state[1..5] give the collection, the list, the int
        // (unboxed by Conversions, null gives 0), the Integer and the join point.
        return MostRecentRefreshDaoJpa.getFailuresForWorkbooks_aroundBody16((MostRecentRefreshDaoJpa) args[0], (Collection) state[1], (List) state[2], Conversions.intValue(state[3]), (Integer) state[4], (JoinPoint) state[5]);
    }
}
