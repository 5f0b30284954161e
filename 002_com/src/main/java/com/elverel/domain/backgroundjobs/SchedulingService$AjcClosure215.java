/*
 * Resumes the task run-time update for an AspectJ around advice, taking every argument, the
 * service included, from the captured state.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SchedulingService$AjcClosure215 extends AroundClosure {
    
    public SchedulingService$AjcClosure215(Object[] state) {
        super(state);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // State order is service, user, task id, seconds, join point. Both ints are unboxed
        // through Conversions, and null is returned because the update yields nothing.
        SchedulingService.updateTaskRunTimeSecondsById_aroundBody214((SchedulingService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
