/*
 * Resumes the intercepted updateSchedule call via aroundBody166, drawing every argument from
 * captured state, including the receiver in state[0].
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SchedulingService$AjcClosure167 extends AroundClosure {
    public SchedulingService$AjcClosure167(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        SchedulingService.updateSchedule_aroundBody166((SchedulingService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (ScheduleAttributes)state[3], (JoinPoint)state[4]);
        // Returns null because the update body produces no value.
        return null;
    }
}
