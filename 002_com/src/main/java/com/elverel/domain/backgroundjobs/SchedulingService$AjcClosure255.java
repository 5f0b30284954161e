/*
 * Resumes enabling or disabling all schedules of a task for an AspectJ around advice, with the
 * service and all arguments read from the captured state.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SchedulingService$AjcClosure255 extends AroundClosure {
    
    public SchedulingService$AjcClosure255(Object[] state) {
        super(state);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // State order is service, user, String, Boolean, join point. The Boolean stays boxed, and
        // null is returned since nothing is produced.
        SchedulingService.setEnableStatusForAllSchedulesForTask_aroundBody254((SchedulingService) state[0], (IAuthenticatedUser) state[1], (String) state[2], (Boolean) state[3], (JoinPoint) state[4]);
        return null;
    }
}
