/*
 * Resumes the tasks-by-schedule lookup for an AspectJ around advice, with the service and all
 * other arguments read from the captured state.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SchedulingService$AjcClosure243 extends AroundClosure {
    
    public SchedulingService$AjcClosure243(Object[] state) {
        super(state);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // State order is service, user, schedule id, join point. The id is unboxed through
        // Conversions, and the result is returned.
        return SchedulingService.findTasksBySchedule_aroundBody242((SchedulingService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
    }
}
