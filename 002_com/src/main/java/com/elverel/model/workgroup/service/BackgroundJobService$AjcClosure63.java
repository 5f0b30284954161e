/*
 * AspectJ around-closure that runs the setNote body when advice proceeds, and returns null because
 * that body yields no value.
 */
package com.elverel.model.workgroup.service;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BackgroundJobService$AjcClosure63 extends AroundClosure {
    public BackgroundJobService$AjcClosure63(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Every argument comes from captured state, with state[0] as the service. The int is
        // unboxed through Conversions.intValue.
        BackgroundJobService.setNote_aroundBody62((BackgroundJobService) state[0], Conversions.intValue(state[1]), (String) state[2], (JoinPoint) state[3]);
        return null;
    }
}
