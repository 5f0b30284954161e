/*
 * Resumes the intercepted setScheduleActiveState call, unboxing state[2] to int and state[3] to
 * boolean before calling aroundBody168.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SchedulingService$AjcClosure169 extends AroundClosure {
    public SchedulingService$AjcClosure169(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver is args[0]; state[4] holds the join point.
        SchedulingService.setScheduleActiveState_aroundBody168((SchedulingService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), Conversions.booleanValue(state[3]), (JoinPoint)state[4]);
        // Returns null for the void body.
        return null;
    }
}
