/*
 * Resumes the intercepted getSchedule call via aroundBody206 and returns its result.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SchedulingService$AjcClosure207 extends AroundClosure {
    public SchedulingService$AjcClosure207(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver comes from state[0]; the Integer cast leaves a null as null rather than
        // unboxing it.
        return SchedulingService.getSchedule_aroundBody206((SchedulingService)state[0], (IAuthenticatedUser)state[1], (Integer)state[2], (JoinPoint)state[3]);
    }
}
