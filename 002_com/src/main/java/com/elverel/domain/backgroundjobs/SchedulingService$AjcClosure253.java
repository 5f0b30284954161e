/*
 * Resumes enabling or disabling all schedules of a task for an AspectJ around advice, passing the
 * captured user, String, Boolean and join point to SchedulingService's static body method.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SchedulingService$AjcClosure253 extends AroundClosure {
    
    public SchedulingService$AjcClosure253(Object[] state) {
        super(state);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The service comes from args[0]. The Boolean is cast, not unboxed, so null reaches the
        // body, and null is returned.
        SchedulingService.setEnableStatusForAllSchedulesForTask_aroundBody252((SchedulingService) args[0], (IAuthenticatedUser) state[1], (String) state[2], (Boolean) state[3], (JoinPoint) state[4]);
        return null;
    }
}
