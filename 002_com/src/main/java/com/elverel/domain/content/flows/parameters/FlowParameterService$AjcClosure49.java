/*
 * Runs the createNewParameterizedOutputStepDataConnections body when an around advice proceeds,
 * passing the captured user, IFlow, int, collection and join point, and returns that body's
 * result.
 */
package com.elverel.domain.content.flows.parameters;

import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowParameterService$AjcClosure49 extends AroundClosure {
    public FlowParameterService$AjcClosure49(Object[] closureState) {
        super(closureState);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The target is args[0], and state[0] is never read. With six slots in use, state[3] is
        // unboxed to an int and the join point sits last, in state[5].
        return FlowParameterService.createNewParameterizedOutputStepDataConnections_aroundBody48((FlowParameterService) args[0], (IAuthenticatedUser) state[1], (IFlow) state[2], Conversions.intValue(state[3]), (Collection) state[4], (JoinPoint) state[5]);
    }
}
