/*
 * Runs the findParametersForFlowOutputSteps body when an around advice proceeds, passing it the
 * captured user, list, flag and join point, and returns that body's result.
 */
package com.elverel.domain.content.flows.parameters;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowParameterService$AjcClosure1 extends AroundClosure {
    public FlowParameterService$AjcClosure1(Object[] closureState) {
        super(closureState);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The target service is read from args[0], so the instance passed to proceed is the one
        // used, and state[0] is never read. state[3] is unboxed to a primitive boolean before the
        // call.
        return FlowParameterService.findParametersForFlowOutputSteps_aroundBody0((FlowParameterService) args[0], (IAuthenticatedUser) state[1], (List) state[2], Conversions.booleanValue(state[3]), (JoinPoint) state[4]);
    }
}
