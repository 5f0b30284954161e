/*
 * Resumes the intercepted getSchedulesInUseBySite call via aroundBody194 and returns what it
 * finds.
 */
package com.elverel.domain.backgroundjobs;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SchedulingService$AjcClosure195 extends AroundClosure {
    public SchedulingService$AjcClosure195(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver is state[0], the int is unboxed from state[1], and both Collection casts
        // are unchecked.
        return SchedulingService.getSchedulesInUseBySite_aroundBody194((SchedulingService)state[0], Conversions.intValue(state[1]), (ISchedule.DefinedBy)state[2], (Collection)state[3], (Collection)state[4], (JoinPoint)state[5]);
    }
}
