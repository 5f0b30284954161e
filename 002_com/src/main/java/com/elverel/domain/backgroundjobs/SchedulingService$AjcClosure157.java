/*
 * Resumes the intercepted createSchedule call by passing the stored user, schedule attributes and
 * join point to aroundBody156, returning the body's result.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SchedulingService$AjcClosure157 extends AroundClosure {
    public SchedulingService$AjcClosure157(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver is taken from args[0] rather than the captured state[0].
        return SchedulingService.createSchedule_aroundBody156((SchedulingService)args[0], (IAuthenticatedUser)state[1], (ScheduleAttributes)state[2], (JoinPoint)state[3]);
    }
}
