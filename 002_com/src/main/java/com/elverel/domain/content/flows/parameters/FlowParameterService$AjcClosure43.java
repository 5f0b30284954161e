/*
 * Runs the getUnspecifiedFlowParameters body when an around advice proceeds, taking the target and
 * every argument from captured state.
 */
package com.elverel.domain.content.flows.parameters;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowParameterService$AjcClosure43 extends AroundClosure {
    public FlowParameterService$AjcClosure43(Object[] closureState) {
        super(closureState);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The target is state[0] and args is never read. state[2] is unboxed to an int, and the
        // collection in state[3] follows it.
        return FlowParameterService.getUnspecifiedFlowParameters_aroundBody42((FlowParameterService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (Collection) state[3], (JoinPoint) state[4]);
    }
}
