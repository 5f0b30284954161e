/*
 * Resumes the intercepted setScheduleForExtractTask call via aroundBody186, reading the receiver
 * from state[0] and unboxing two int arguments.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SchedulingService$AjcClosure187 extends AroundClosure {
    public SchedulingService$AjcClosure187(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The two ints come from state[2] and state[3] in that order; swapping those slots would
        // swap the body's int parameters.
        SchedulingService.setScheduleForExtractTask_aroundBody186((SchedulingService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (ITask.TaskType)state[4], (JoinPoint)state[5]);
        return null;
    }
}
