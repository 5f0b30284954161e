/*
 * Resumes the intercepted findTaskBySiteIdAndLuidIncludingInactive call by feeding the closure's
 * stored arguments into aroundBody152 and returning its result.
 */
package com.elverel.domain.backgroundjobs;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SchedulingService$AjcClosure153 extends AroundClosure {
    public SchedulingService$AjcClosure153(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver is args[0], the instance handed to proceed, not state[0]; state[1] is
        // unboxed to a primitive int.
        return SchedulingService.findTaskBySiteIdAndLuidIncludingInactive_aroundBody152((SchedulingService)args[0], Conversions.intValue(state[1]), (String)state[2], (JoinPoint)state[3]);
    }
}
