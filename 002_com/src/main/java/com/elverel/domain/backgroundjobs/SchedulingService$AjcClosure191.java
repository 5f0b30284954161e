/*
 * Resumes the intercepted setPConnArgsForExtractTask call through aroundBody190, taking every
 * argument from captured state, including the receiver in state[0].
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SchedulingService$AjcClosure191 extends AroundClosure {
    public SchedulingService$AjcClosure191(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The raw List in state[3] is handed over without element checks; run then returns null.
        SchedulingService.setPConnArgsForExtractTask_aroundBody190((SchedulingService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (List)state[3], (ITask.TaskType)state[4], (JoinPoint)state[5]);
        return null;
    }
}
