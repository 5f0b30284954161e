/*
 * Runs the findParametersForFlowOutputSteps body when an around advice proceeds, taking the
 * target, user, list, flag and join point from captured state.
 */
package com.elverel.domain.content.flows.parameters;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowParameterService$AjcClosure3 extends AroundClosure {
    public FlowParameterService$AjcClosure3(Object[] closureState) {
        super(closureState);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The target is state[0], not args[0], so proceed cannot redirect it. The boxed flag in
        // state[3] is unboxed to a primitive boolean.
        return FlowParameterService.findParametersForFlowOutputSteps_aroundBody2((FlowParameterService) state[0], (IAuthenticatedUser) state[1], (List) state[2], Conversions.booleanValue(state[3]), (JoinPoint) state[4]);
    }
}
