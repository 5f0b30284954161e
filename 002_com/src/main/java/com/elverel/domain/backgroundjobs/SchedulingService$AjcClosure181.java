/*
 * Resumes the intercepted deleteTaskUsingParams call, passing the user, the TaskFilterParams and
 * the join point from state to aroundBody180.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SchedulingService$AjcClosure181 extends AroundClosure {
    public SchedulingService$AjcClosure181(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver comes from args[0]; run returns null for the void body.
        SchedulingService.deleteTaskUsingParams_aroundBody180((SchedulingService)args[0], (IAuthenticatedUser)state[1], (TaskFilterParams)state[2], (JoinPoint)state[3]);
        return null;
    }
}
