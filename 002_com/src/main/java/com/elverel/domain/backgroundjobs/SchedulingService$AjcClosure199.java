/*
 * Resumes the intercepted updateScheduleInUseBySiteToSelfServiceSchedules call via aroundBody198,
 * using only captured state, including the receiver.
 */
package com.elverel.domain.backgroundjobs;

import java.util.Collection;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SchedulingService$AjcClosure199 extends AroundClosure {
    public SchedulingService$AjcClosure199(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The Map and Collection casts are unchecked; state[1] is unboxed to int.
        SchedulingService.updateScheduleInUseBySiteToSelfServiceSchedules_aroundBody198((SchedulingService)state[0], Conversions.intValue(state[1]), (Map)state[2], (Collection)state[3], (Collection)state[4], (JoinPoint)state[5]);
        // Returns null so run can give back an Object for the void body.
        return null;
    }
}
