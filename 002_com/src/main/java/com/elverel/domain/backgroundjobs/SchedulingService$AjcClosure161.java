/*
 * Resumes the intercepted setScheduleName call, handing the user, an int from state[2], the string
 * and the join point to aroundBody160.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SchedulingService$AjcClosure161 extends AroundClosure {
    public SchedulingService$AjcClosure161(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver comes from args[0], not from state[0].
        SchedulingService.setScheduleName_aroundBody160((SchedulingService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (String)state[3], (JoinPoint)state[4]);
        // Returns null because the body is void and run must return an Object.
        return null;
    }
}
