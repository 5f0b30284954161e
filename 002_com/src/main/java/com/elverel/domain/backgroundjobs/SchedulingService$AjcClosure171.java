/*
 * Resumes the intercepted setScheduleActiveState call through aroundBody170, unboxing state[2] to
 * int and state[3] to boolean.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SchedulingService$AjcClosure171 extends AroundClosure {
    public SchedulingService$AjcClosure171(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Every value, including the receiver in state[0], is read from captured state, so the
        // args parameter is unused.
        SchedulingService.setScheduleActiveState_aroundBody170((SchedulingService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), Conversions.booleanValue(state[3]), (JoinPoint)state[4]);
        return null;
    }
}
