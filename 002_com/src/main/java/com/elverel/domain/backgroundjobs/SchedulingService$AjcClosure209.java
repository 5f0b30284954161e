/*
 * Resumes the task active-state update for an AspectJ around advice by unpacking the captured
 * state array into a call to SchedulingService's static body method.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SchedulingService$AjcClosure209 extends AroundClosure {
    
    public SchedulingService$AjcClosure209(Object[] state) {
        super(state);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The service is read from args[0], not state[0]. The id and flag are unboxed through
        // Conversions, and null is returned because the update yields no value.
        SchedulingService.updateTaskActiveStateById_aroundBody208((SchedulingService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), Conversions.booleanValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
