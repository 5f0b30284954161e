/*
 * Resumes the random automatic-schedule lookup for an AspectJ around advice, forwarding the
 * captured user and join point to SchedulingService's static body method.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SchedulingService$AjcClosure237 extends AroundClosure {
    
    public SchedulingService$AjcClosure237(Object[] state) {
        super(state);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The service is read from args[0], and the body's result is returned unchanged.
        return SchedulingService.getRandomAutoSchedule_aroundBody236((SchedulingService) args[0], (IAuthenticatedUser) state[1], (JoinPoint) state[2]);
    }
}
