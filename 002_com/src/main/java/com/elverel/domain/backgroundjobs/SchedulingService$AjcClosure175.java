/*
 * Resumes the intercepted deleteSchedule call via aroundBody174 using only captured state, with
 * state[0] as the receiver.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SchedulingService$AjcClosure175 extends AroundClosure {
    public SchedulingService$AjcClosure175(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        SchedulingService.deleteSchedule_aroundBody174((SchedulingService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
        // Returns null because the body yields nothing.
        return null;
    }
}
