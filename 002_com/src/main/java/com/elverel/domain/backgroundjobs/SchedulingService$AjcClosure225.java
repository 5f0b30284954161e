/*
 * Resumes the orphan task id lookup for an AspectJ around advice, forwarding the captured user,
 * list and join point to SchedulingService's static body method.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SchedulingService$AjcClosure225 extends AroundClosure {
    
    public SchedulingService$AjcClosure225(Object[] state) {
        super(state);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The service comes from args[0]. The list is passed on as a raw List, and the body's
        // result is returned unchanged.
        return SchedulingService.getOrphanTaskIds_aroundBody224((SchedulingService) args[0], (IAuthenticatedUser) state[1], (List) state[2], (JoinPoint) state[3]);
    }
}
