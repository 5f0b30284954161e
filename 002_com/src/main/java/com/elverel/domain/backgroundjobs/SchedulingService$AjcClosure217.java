/*
 * Resumes the rolling-average run and queue time update for an AspectJ around advice by unpacking
 * the captured state into SchedulingService's static body method.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SchedulingService$AjcClosure217 extends AroundClosure {
    
    public SchedulingService$AjcClosure217(Object[] state) {
        super(state);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The service is read from args[0]. The three ints in state[2..4] are unboxed in order,
        // the join point is at state[5], and null is returned.
        SchedulingService.updateTaskRunAndQueueTimeRollingAverageSecondsById_aroundBody216((SchedulingService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint) state[5]);
        return null;
    }
}
