/*
 * Resumes the intercepted setScheduleName call through aroundBody162 using only captured state,
 * with the receiver in state[0].
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SchedulingService$AjcClosure163 extends AroundClosure {
    public SchedulingService$AjcClosure163(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        SchedulingService.setScheduleName_aroundBody162((SchedulingService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (String)state[3], (JoinPoint)state[4]);
        // Returns null because the void body gives run no value to pass back.
        return null;
    }
}
