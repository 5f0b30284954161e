/*
 * Runs the getParameterOverrideValues body when an around advice proceeds and returns that body's
 * result to the advice.
 */
package com.elverel.domain.content.flows.parameters;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowParameterService$AjcClosure57 extends AroundClosure {
    public FlowParameterService$AjcClosure57(Object[] closureState) {
        super(closureState);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The target is args[0], and state[0] is never read. state[2] is unboxed to an int, and
        // the join point follows in state[3].
        return FlowParameterService.getParameterOverrideValues_aroundBody56((FlowParameterService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
    }
}
