/*
 * AspectJ around-closure that runs the setNote body when advice proceeds, and returns null because
 * that body yields no value.
 */
package com.elverel.model.workgroup.service;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BackgroundJobService$AjcClosure61 extends AroundClosure {
    public BackgroundJobService$AjcClosure61(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The service comes from args[0]. The int at state[1] is unboxed through
        // Conversions.intValue before the call.
        BackgroundJobService.setNote_aroundBody60((BackgroundJobService) args[0], Conversions.intValue(state[1]), (String) state[2], (JoinPoint) state[3]);
        return null;
    }
}
