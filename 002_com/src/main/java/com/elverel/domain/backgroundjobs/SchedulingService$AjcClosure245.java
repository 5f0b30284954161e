/*
 * Resumes the single-subscription schedule update for an AspectJ around advice by unpacking the
 * captured user, four ints and join point into SchedulingService's static body method.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SchedulingService$AjcClosure245 extends AroundClosure {
    
    public SchedulingService$AjcClosure245(Object[] state) {
        super(state);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The service comes from args[0]. The ints in state[2..5] are unboxed in order, and null
        // is returned because the update yields nothing.
        SchedulingService.updateScheduleForSingleSubscriptionTask_aroundBody244((SchedulingService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.intValue(state[5]), (JoinPoint) state[6]);
        return null;
    }
}
