/*
 * Resumes the consecutive-failure reset for an AspectJ around advice, with the service and all
 * other arguments read from the captured state.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SchedulingService$AjcClosure223 extends AroundClosure {
    
    public SchedulingService$AjcClosure223(Object[] state) {
        super(state);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // State order is service, user, task id, join point. The id is unboxed through
        // Conversions, and null is returned.
        SchedulingService.resetTaskConsecutiveFailureCount_aroundBody222((SchedulingService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
