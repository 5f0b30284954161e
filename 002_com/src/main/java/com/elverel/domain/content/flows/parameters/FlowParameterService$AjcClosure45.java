/*
 * Runs the flowContainsParameters body when an around advice proceeds and boxes its boolean result
 * so the advice receives an Object.
 */
package com.elverel.domain.content.flows.parameters;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowParameterService$AjcClosure45 extends AroundClosure {
    public FlowParameterService$AjcClosure45(Object[] closureState) {
        super(closureState);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Two service references come from state[0] and state[1], so the user, int and join point
        // move to slots 2, 3 and 4. booleanObject wraps the primitive result for run's Object
        // return.
        return Conversions.booleanObject(FlowParameterService.flowContainsParameters_aroundBody44((FlowParameterService) state[0], (FlowParameterService) state[1], (IAuthenticatedUser) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]));
    }
}
