/*
 * Resumes the schedule lookup by id set for an AspectJ around advice, forwarding the captured set
 * and join point to SchedulingService's static body method.
 */
package com.elverel.domain.backgroundjobs;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SchedulingService$AjcClosure21 extends AroundClosure {
    
    public SchedulingService$AjcClosure21(Object[] state) {
        super(state);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The service comes from args[0], and the body's result is returned as is.
        return SchedulingService.getSchedulesWithTaskCountsByIds_aroundBody20((SchedulingService) args[0], (Set) state[1], (JoinPoint) state[2]);
    }
}
