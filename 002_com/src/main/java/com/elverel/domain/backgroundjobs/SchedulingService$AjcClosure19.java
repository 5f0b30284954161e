/*
 * Resumes the intercepted findScheduleByName call via aroundBody18 and returns its result.
 */
package com.elverel.domain.backgroundjobs;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SchedulingService$AjcClosure19 extends AroundClosure {
    public SchedulingService$AjcClosure19(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver and the string come from captured state slots 0 and 1.
        return SchedulingService.findScheduleByName_aroundBody18((SchedulingService)state[0], (String)state[1], (JoinPoint)state[2]);
    }
}
