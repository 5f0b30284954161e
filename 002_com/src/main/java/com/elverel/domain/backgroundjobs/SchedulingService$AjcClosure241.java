/*
 * Resumes the tasks-by-schedule lookup for an AspectJ around advice by passing the captured user,
 * schedule id and join point to SchedulingService's static body method.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SchedulingService$AjcClosure241 extends AroundClosure {
    
    public SchedulingService$AjcClosure241(Object[] state) {
        super(state);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The service comes from args[0], and the schedule id is unboxed from state[2] through
        // Conversions before the call.
        return SchedulingService.findTasksBySchedule_aroundBody240((SchedulingService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
    }
}
