/*
 * Runs the getParameterOverrideValues body when an around advice proceeds, with the target and
 * every argument taken from captured state.
 */
package com.elverel.domain.content.flows.parameters;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowParameterService$AjcClosure59 extends AroundClosure {
    public FlowParameterService$AjcClosure59(Object[] closureState) {
        super(closureState);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The target is state[0], so proceed cannot redirect it through args. state[2] is unboxed
        // to an int before the call.
        return FlowParameterService.getParameterOverrideValues_aroundBody58((FlowParameterService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
    }
}
