/*
 * Resumes the find-or-create task call for an AspectJ around advice, with the service and all ten
 * other arguments read from the captured state.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SchedulingService$AjcClosure231 extends AroundClosure {
    
    public SchedulingService$AjcClosure231(Object[] state) {
        super(state);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The Integer entries are cast, not unboxed, so nulls reach the body. Both enum types come
        // from ITask, and the list from state[8].
        return SchedulingService.findOrCreateTask_aroundBody230((SchedulingService) state[0], (IAuthenticatedUser) state[1], (Integer) state[2], (Integer) state[3], (ITask.TaskType) state[4], (ITask.TargetType) state[5], (Integer) state[6], (Integer) state[7], (List) state[8], (Integer) state[9], (JoinPoint) state[10]);
    }
}
