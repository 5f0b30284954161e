/*
 * Resumes the intercepted updateScheduleInUseBySiteToSelfServiceSchedules call, passing an int, a
 * raw Map and two raw collections to aroundBody196.
 */
package com.elverel.domain.backgroundjobs;

import java.util.Collection;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SchedulingService$AjcClosure197 extends AroundClosure {
    public SchedulingService$AjcClosure197(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver is args[0]; state[5] holds the join point.
        SchedulingService.updateScheduleInUseBySiteToSelfServiceSchedules_aroundBody196((SchedulingService)args[0], Conversions.intValue(state[1]), (Map)state[2], (Collection)state[3], (Collection)state[4], (JoinPoint)state[5]);
        // Returns null because the update body is void.
        return null;
    }
}
