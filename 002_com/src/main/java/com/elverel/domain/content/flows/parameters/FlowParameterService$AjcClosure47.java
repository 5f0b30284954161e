/*
 * Runs the getParameterOverrideValues body when an around advice proceeds and returns its result
 * unchanged to the advice.
 */
package com.elverel.domain.content.flows.parameters;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowParameterService$AjcClosure47 extends AroundClosure {
    public FlowParameterService$AjcClosure47(Object[] closureState) {
        super(closureState);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The body takes two service references, state[0] and state[1], which shifts the user to
        // state[2], the unboxed int to state[3] and the join point to state[4].
        return FlowParameterService.getParameterOverrideValues_aroundBody46((FlowParameterService) state[0], (FlowParameterService) state[1], (IAuthenticatedUser) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]);
    }
}
