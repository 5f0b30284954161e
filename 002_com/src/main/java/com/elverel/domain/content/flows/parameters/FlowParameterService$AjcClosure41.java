/*
 * Runs the getUnspecifiedFlowParameters body when an around advice proceeds, passing the captured
 * user, an int, a collection and the join point.
 */
package com.elverel.domain.content.flows.parameters;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowParameterService$AjcClosure41 extends AroundClosure {
    public FlowParameterService$AjcClosure41(Object[] closureState) {
        super(closureState);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The target is args[0]. state[2] is unboxed to an int before the collection in state[3],
        // matching the body's parameter order.
        return FlowParameterService.getUnspecifiedFlowParameters_aroundBody40((FlowParameterService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (Collection) state[3], (JoinPoint) state[4]);
    }
}
