/*
 * Resumes the random automatic-schedule lookup for an AspectJ around advice, with the service also
 * taken from the captured state.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SchedulingService$AjcClosure239 extends AroundClosure {
    
    public SchedulingService$AjcClosure239(Object[] state) {
        super(state);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // State order is service, user, join point. The result is returned as is.
        return SchedulingService.getRandomAutoSchedule_aroundBody238((SchedulingService) state[0], (IAuthenticatedUser) state[1], (JoinPoint) state[2]);
    }
}
