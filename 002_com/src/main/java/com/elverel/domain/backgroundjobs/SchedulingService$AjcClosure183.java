/*
 * Resumes the intercepted deleteTaskUsingParams call through aroundBody182, taking the receiver
 * and all arguments from captured state.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SchedulingService$AjcClosure183 extends AroundClosure {
    public SchedulingService$AjcClosure183(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        SchedulingService.deleteTaskUsingParams_aroundBody182((SchedulingService)state[0], (IAuthenticatedUser)state[1], (TaskFilterParams)state[2], (JoinPoint)state[3]);
        // Returns null because run must yield an Object and the body returns nothing.
        return null;
    }
}
