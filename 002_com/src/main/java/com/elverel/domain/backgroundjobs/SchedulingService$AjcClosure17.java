/*
 * Resumes the intercepted findScheduleByName call by passing the stored string and join point to
 * aroundBody16 and returning its result.
 */
package com.elverel.domain.backgroundjobs;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SchedulingService$AjcClosure17 extends AroundClosure {
    public SchedulingService$AjcClosure17(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver comes from args[0], not the captured state[0].
        return SchedulingService.findScheduleByName_aroundBody16((SchedulingService)args[0], (String)state[1], (JoinPoint)state[2]);
    }
}
