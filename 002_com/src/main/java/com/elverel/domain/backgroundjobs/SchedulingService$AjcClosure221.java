/*
 * Resumes the consecutive-failure reset for an AspectJ around advice by passing the captured user,
 * task id and join point to SchedulingService's static body method.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SchedulingService$AjcClosure221 extends AroundClosure {
    
    public SchedulingService$AjcClosure221(Object[] state) {
        super(state);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The service is taken from args[0], the task id is unboxed from state[2], and null is
        // returned since the reset yields nothing.
        SchedulingService.resetTaskConsecutiveFailureCount_aroundBody220((SchedulingService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
