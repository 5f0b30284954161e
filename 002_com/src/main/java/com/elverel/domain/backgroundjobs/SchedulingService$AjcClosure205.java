/*
 * Resumes the intercepted getSchedule call by passing the user, a boxed Integer and the join point
 * to aroundBody204.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SchedulingService$AjcClosure205 extends AroundClosure {
    public SchedulingService$AjcClosure205(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver is args[0]; the Integer stays boxed, so a null is passed on unchanged.
        return SchedulingService.getSchedule_aroundBody204((SchedulingService)args[0], (IAuthenticatedUser)state[1], (Integer)state[2], (JoinPoint)state[3]);
    }
}
