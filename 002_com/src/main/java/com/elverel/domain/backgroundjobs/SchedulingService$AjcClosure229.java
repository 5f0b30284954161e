/*
 * Resumes the find-or-create task call for an AspectJ around advice by unpacking eleven captured
 * entries into SchedulingService's static body method.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SchedulingService$AjcClosure229 extends AroundClosure {
    
    public SchedulingService$AjcClosure229(Object[] state) {
        super(state);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The service comes from args[0]. The Integer entries are cast rather than unboxed, so a
        // null id passes through to the body, and its result is returned.
        return SchedulingService.findOrCreateTask_aroundBody228((SchedulingService) args[0], (IAuthenticatedUser) state[1], (Integer) state[2], (Integer) state[3], (ITask.TaskType) state[4], (ITask.TargetType) state[5], (Integer) state[6], (Integer) state[7], (List) state[8], (Integer) state[9], (JoinPoint) state[10]);
    }
}
