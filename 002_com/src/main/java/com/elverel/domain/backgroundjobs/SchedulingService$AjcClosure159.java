/*
 * Resumes the intercepted createSchedule call via aroundBody158 and returns what the body
 * produces.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SchedulingService$AjcClosure159 extends AroundClosure {
    public SchedulingService$AjcClosure159(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Every input, including the receiver in state[0], comes from captured state; the args
        // parameter is not read.
        return SchedulingService.createSchedule_aroundBody158((SchedulingService)state[0], (IAuthenticatedUser)state[1], (ScheduleAttributes)state[2], (JoinPoint)state[3]);
    }
}
