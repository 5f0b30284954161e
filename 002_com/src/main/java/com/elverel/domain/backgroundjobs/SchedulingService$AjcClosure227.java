/*
 * Resumes the orphan task id lookup for an AspectJ around advice, with the service and all other
 * arguments taken from the captured state.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SchedulingService$AjcClosure227 extends AroundClosure {
    
    public SchedulingService$AjcClosure227(Object[] state) {
        super(state);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // State order is service, user, list, join point. The body's result is returned unchanged.
        return SchedulingService.getOrphanTaskIds_aroundBody226((SchedulingService) state[0], (IAuthenticatedUser) state[1], (List) state[2], (JoinPoint) state[3]);
    }
}
