/*
 * Resumes the single-subscription schedule update for an AspectJ around advice, reading the
 * service and every other argument from the captured state.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SchedulingService$AjcClosure247 extends AroundClosure {
    
    public SchedulingService$AjcClosure247(Object[] state) {
        super(state);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // State holds seven entries: service, user, four ints unboxed through Conversions, then
        // the join point at state[6]. Null is returned.
        SchedulingService.updateScheduleForSingleSubscriptionTask_aroundBody246((SchedulingService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.intValue(state[5]), (JoinPoint) state[6]);
        return null;
    }
}
