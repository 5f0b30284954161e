/*
 * Resumes the intercepted deleteSchedule call, passing the user, an int unboxed from state[2] and
 * the join point to aroundBody172.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SchedulingService$AjcClosure173 extends AroundClosure {
    public SchedulingService$AjcClosure173(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver is args[0]; run returns null because the delete body is void.
        SchedulingService.deleteSchedule_aroundBody172((SchedulingService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
        return null;
    }
}
