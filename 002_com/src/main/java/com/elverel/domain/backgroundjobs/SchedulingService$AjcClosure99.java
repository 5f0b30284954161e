/*
 * AspectJ around-closure that resumes the advised createExtractTask body using the values held in
 * its state array. These are two SchedulingService references, the user, an int, a task type and a
 * target type, two more ints, a list and the join point; the result is returned as is, with no
 * conversion.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SchedulingService$AjcClosure99 extends AroundClosure {
    public SchedulingService$AjcClosure99(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        return SchedulingService.createExtractTask_aroundBody98((SchedulingService) state[0], (SchedulingService) state[1], (IAuthenticatedUser) state[2], Conversions.intValue(state[3]), (ITask.TaskType) state[4], (ITask.TargetType) state[5], Conversions.intValue(state[6]), Conversions.intValue(state[7]), (List) state[8], (JoinPoint) state[9]);
    }
}
