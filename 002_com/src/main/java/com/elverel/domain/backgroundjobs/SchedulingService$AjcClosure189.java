/*
 * Resumes the intercepted setPConnArgsForExtractTask call, passing the user, an int from state[2],
 * a raw List and the task type to aroundBody188.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SchedulingService$AjcClosure189 extends AroundClosure {
    public SchedulingService$AjcClosure189(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The List cast is unchecked, so element types are not verified here; the receiver comes
        // from args[0].
        SchedulingService.setPConnArgsForExtractTask_aroundBody188((SchedulingService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (List)state[3], (ITask.TaskType)state[4], (JoinPoint)state[5]);
        return null;
    }
}
