/*
 * Resumes the intercepted setScheduleForExtractTask call, unboxing state[2] and state[3] to ints
 * and passing the user, task type and join point to aroundBody184.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SchedulingService$AjcClosure185 extends AroundClosure {
    public SchedulingService$AjcClosure185(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver is args[0]; the join point sits in state[5].
        SchedulingService.setScheduleForExtractTask_aroundBody184((SchedulingService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (ITask.TaskType)state[4], (JoinPoint)state[5]);
        return null;
    }
}
