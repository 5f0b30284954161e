/*
 * AspectJ around-closure that runs the reEnqueueOrFail body when advice proceeds, and returns null
 * because that body yields no value.
 */
package com.elverel.model.workgroup.service;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BackgroundJobService$AjcClosure53 extends AroundClosure {
    public BackgroundJobService$AjcClosure53(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The service comes from args[0], not state[0]. The captured int is unboxed with
        // Conversions.intValue.
        BackgroundJobService.reEnqueueOrFail_aroundBody52((BackgroundJobService) args[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
        return null;
    }
}
