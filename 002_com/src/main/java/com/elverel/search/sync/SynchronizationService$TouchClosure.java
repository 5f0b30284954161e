/*
 * Closure that the Spring transaction aspect runs as the innermost step of touch. It reads the
 * content type and boxed id from its state, takes the service from the run arguments, calls
 * touchSyncToken and returns null.
 */
package com.elverel.search.sync;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Around closure that runs the body of SynchronizationService.touch.
 */
public class SynchronizationService$TouchClosure extends AroundClosure {
    public SynchronizationService$TouchClosure(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        SynchronizationService.touchSyncToken((SynchronizationService) args[0], (String) state[1], Conversions.longValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
