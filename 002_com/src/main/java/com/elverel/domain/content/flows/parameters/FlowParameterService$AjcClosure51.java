/*
 * Runs the createNewParameterizedOutputStepDataConnections body when an around advice proceeds,
 * taking the target, user, IFlow, int, collection and join point from captured state.
 */
package com.elverel.domain.content.flows.parameters;

import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowParameterService$AjcClosure51 extends AroundClosure {
    public FlowParameterService$AjcClosure51(Object[] closureState) {
        super(closureState);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The target is state[0], so instances passed through args are ignored. state[3] is
        // unboxed to an int, and the join point is read from the last slot, state[5].
        return FlowParameterService.createNewParameterizedOutputStepDataConnections_aroundBody50((FlowParameterService) state[0], (IAuthenticatedUser) state[1], (IFlow) state[2], Conversions.intValue(state[3]), (Collection) state[4], (JoinPoint) state[5]);
    }
}
