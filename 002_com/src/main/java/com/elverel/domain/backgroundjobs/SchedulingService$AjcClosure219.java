/*
 * Resumes the rolling-average run and queue time update for an AspectJ around advice, with the
 * service and every other argument read from the captured state.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SchedulingService$AjcClosure219 extends AroundClosure {
    
    public SchedulingService$AjcClosure219(Object[] state) {
        super(state);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // State holds six entries: service, user, three ints unboxed through Conversions, then the
        // join point. Null is returned because the update yields nothing.
        SchedulingService.updateTaskRunAndQueueTimeRollingAverageSecondsById_aroundBody218((SchedulingService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint) state[5]);
        return null;
    }
}
