/*
 * Resumes the site task lookup for an AspectJ around advice, forwarding the captured user and join
 * point to SchedulingService's static body method.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SchedulingService$AjcClosure25 extends AroundClosure {
    
    public SchedulingService$AjcClosure25(Object[] state) {
        super(state);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The service is taken from args[0] rather than state[0], and the body's result is
        // returned unchanged.
        return SchedulingService.getSiteTasks_aroundBody24((SchedulingService) args[0], (IAuthenticatedUser) state[1], (JoinPoint) state[2]);
    }
}
