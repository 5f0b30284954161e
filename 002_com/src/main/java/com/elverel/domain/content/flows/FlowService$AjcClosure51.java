/*
 * AspectJ around closure that calls deleteFlowInternal_aroundBody50, drawing every argument, the
 * service included, from the state array given to the constructor.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure51 extends AroundClosure {
    public FlowService$AjcClosure51(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // state[2] is unboxed to int; the call's outcome is discarded and run returns null.
        FlowService.deleteFlowInternal_aroundBody50((FlowService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
