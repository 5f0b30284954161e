/*
 * Resumes the creator-id assignment for an AspectJ around advice by passing the captured user, two
 * Integers and join point to SchedulingService's static body method.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SchedulingService$AjcClosure233 extends AroundClosure {
    
    public SchedulingService$AjcClosure233(Object[] state) {
        super(state);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The service comes from args[0]. The Integers stay boxed, so null is allowed through, and
        // null is returned.
        SchedulingService.setCreatorIdForTask_aroundBody232((SchedulingService) args[0], (IAuthenticatedUser) state[1], (Integer) state[2], (Integer) state[3], (JoinPoint) state[4]);
        return null;
    }
}
