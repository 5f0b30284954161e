/*
 * Resumes the intercepted findTaskBySiteIdAndLuidIncludingInactive call through aroundBody154,
 * taking every value from the state array captured at the join point.
 */
package com.elverel.domain.backgroundjobs;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SchedulingService$AjcClosure155 extends AroundClosure {
    public SchedulingService$AjcClosure155(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver is state[0], so the args parameter is never read and a target passed to
        // proceed has no effect.
        return SchedulingService.findTaskBySiteIdAndLuidIncludingInactive_aroundBody154((SchedulingService)state[0], Conversions.intValue(state[1]), (String)state[2], (JoinPoint)state[3]);
    }
}
