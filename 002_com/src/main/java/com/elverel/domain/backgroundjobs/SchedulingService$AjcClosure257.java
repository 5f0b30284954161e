/*
 * Resumes task deletion by object id and scheduled action for an AspectJ around advice by
 * unpacking captured state into SchedulingService's static body method.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SchedulingService$AjcClosure257 extends AroundClosure {
    
    public SchedulingService$AjcClosure257(Object[] state) {
        super(state);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The service comes from args[0]. The target type, Integer id and ScheduledAction are cast
        // from state[2..4], and null is returned.
        SchedulingService.deleteTasksByObjectIdAndScheduledAction_aroundBody256((SchedulingService) args[0], (IAuthenticatedUser) state[1], (ITask.TargetType) state[2], (Integer) state[3], (ISchedule.ScheduledAction) state[4], (JoinPoint) state[5]);
        return null;
    }
}
