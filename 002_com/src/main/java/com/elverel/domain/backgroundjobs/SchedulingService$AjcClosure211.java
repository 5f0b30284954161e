/*
 * Resumes the task active-state update for an AspectJ around advice. Unlike the args-based
 * variant, every argument, the service included, comes from the captured state.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SchedulingService$AjcClosure211 extends AroundClosure {
    
    public SchedulingService$AjcClosure211(Object[] state) {
        super(state);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // State order is service, user, id, flag, join point. The id and flag are unboxed through
        // Conversions, and null is returned because the update has no result.
        SchedulingService.updateTaskActiveStateById_aroundBody210((SchedulingService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), Conversions.booleanValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
