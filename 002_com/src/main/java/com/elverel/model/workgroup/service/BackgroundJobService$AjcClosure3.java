/*
 * Lets around advice resume updateHeartbeat_aroundBody2, taking the service and int from captured
 * state.
 */
package com.elverel.model.workgroup.service;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BackgroundJobService$AjcClosure3 extends AroundClosure {
    public BackgroundJobService$AjcClosure3(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The service is read from state[0] rather than run's args, and state[1] is unboxed with
        // Conversions.intValue.
        BackgroundJobService.updateHeartbeat_aroundBody2((BackgroundJobService) state[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
        return null;
    }
}
