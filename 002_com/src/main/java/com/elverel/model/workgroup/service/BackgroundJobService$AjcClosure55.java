/*
 * AspectJ around-closure that runs the reEnqueueOrFail body when advice proceeds, and returns null
 * because that body yields no value.
 */
package com.elverel.model.workgroup.service;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BackgroundJobService$AjcClosure55 extends AroundClosure {
    public BackgroundJobService$AjcClosure55(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Unlike AjcClosure53, every argument, the service included, is read from the captured
        // state array.
        BackgroundJobService.reEnqueueOrFail_aroundBody54((BackgroundJobService) state[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
        return null;
    }
}
