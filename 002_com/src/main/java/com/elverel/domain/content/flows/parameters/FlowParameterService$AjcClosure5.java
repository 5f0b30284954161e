/*
 * Runs the findParametersForFlowOutputStepsForServer body when an around advice proceeds, passing
 * the captured user, list, flag and join point.
 */
package com.elverel.domain.content.flows.parameters;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowParameterService$AjcClosure5 extends AroundClosure {
    public FlowParameterService$AjcClosure5(Object[] closureState) {
        super(closureState);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The target is args[0], so proceed chooses the instance and state[0] is never read.
        // state[3] is unboxed to a primitive boolean before the call.
        return FlowParameterService.findParametersForFlowOutputStepsForServer_aroundBody4((FlowParameterService) args[0], (IAuthenticatedUser) state[1], (List) state[2], Conversions.booleanValue(state[3]), (JoinPoint) state[4]);
    }
}
