/*
 * Resumes the creator-id assignment for an AspectJ around advice, with the service and every
 * argument read from the captured state.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SchedulingService$AjcClosure235 extends AroundClosure {
    
    public SchedulingService$AjcClosure235(Object[] state) {
        super(state);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // State order is service, user, two Integers, join point. The Integers are cast, not
        // unboxed, and null is returned.
        SchedulingService.setCreatorIdForTask_aroundBody234((SchedulingService) state[0], (IAuthenticatedUser) state[1], (Integer) state[2], (Integer) state[3], (JoinPoint) state[4]);
        return null;
    }
}
