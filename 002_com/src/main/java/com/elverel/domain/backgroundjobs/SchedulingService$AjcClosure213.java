/*
 * Resumes the task run-time update for an AspectJ around advice by unpacking the captured state
 * into SchedulingService's static body method.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SchedulingService$AjcClosure213 extends AroundClosure {
    
    public SchedulingService$AjcClosure213(Object[] state) {
        super(state);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The service comes from args[0], while the user, task id, seconds and join point come
        // from state[1..4]. Both ints are unboxed, and null is returned.
        SchedulingService.updateTaskRunTimeSecondsById_aroundBody212((SchedulingService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
