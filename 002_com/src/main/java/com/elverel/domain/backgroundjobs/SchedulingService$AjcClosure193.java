/*
 * Resumes the intercepted getSchedulesInUseBySite call, passing an int from state[1], a DefinedBy
 * value and two raw collections to aroundBody192, and returns the result.
 */
package com.elverel.domain.backgroundjobs;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SchedulingService$AjcClosure193 extends AroundClosure {
    public SchedulingService$AjcClosure193(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // No user argument is passed here, so the int sits in state[1]; the receiver comes from
        // args[0].
        return SchedulingService.getSchedulesInUseBySite_aroundBody192((SchedulingService)args[0], Conversions.intValue(state[1]), (ISchedule.DefinedBy)state[2], (Collection)state[3], (Collection)state[4], (JoinPoint)state[5]);
    }
}
