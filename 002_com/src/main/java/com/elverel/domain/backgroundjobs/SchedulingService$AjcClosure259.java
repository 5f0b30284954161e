/*
 * Resumes task deletion by object id and scheduled action for an AspectJ around advice, with the
 * service and every argument taken from the captured state.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SchedulingService$AjcClosure259 extends AroundClosure {
    
    public SchedulingService$AjcClosure259(Object[] state) {
        super(state);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // State order is service, user, target type, Integer id, scheduled action, join point. The
        // id is cast rather than unboxed, and null is returned.
        SchedulingService.deleteTasksByObjectIdAndScheduledAction_aroundBody258((SchedulingService) state[0], (IAuthenticatedUser) state[1], (ITask.TargetType) state[2], (Integer) state[3], (ISchedule.ScheduledAction) state[4], (JoinPoint) state[5]);
        return null;
    }
}
