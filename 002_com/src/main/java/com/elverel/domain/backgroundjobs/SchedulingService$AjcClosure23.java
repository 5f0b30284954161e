/*
 * Resumes the schedule lookup by id set for an AspectJ around advice, with the service taken from
 * the captured state.
 */
package com.elverel.domain.backgroundjobs;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SchedulingService$AjcClosure23 extends AroundClosure {
    
    public SchedulingService$AjcClosure23(Object[] state) {
        super(state);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // State order is service, id set, join point. The result is returned unchanged.
        return SchedulingService.getSchedulesWithTaskCountsByIds_aroundBody22((SchedulingService) state[0], (Set) state[1], (JoinPoint) state[2]);
    }
}
