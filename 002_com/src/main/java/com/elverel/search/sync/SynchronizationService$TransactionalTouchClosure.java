/*
 * Closure that touch hands to the long-running transaction tracker. It takes the service, content
 * type, boxed content id and join point from state indexes 0 to 3, calls touchTransactional and
 * returns null.
 */
package com.elverel.search.sync;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Around closure that runs SynchronizationService.touch inside the transaction aspect.
 */
public class SynchronizationService$TransactionalTouchClosure extends AroundClosure {
    public SynchronizationService$TransactionalTouchClosure(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        SynchronizationService.touchTransactional((SynchronizationService) state[0], (String) state[1], Conversions.longValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
