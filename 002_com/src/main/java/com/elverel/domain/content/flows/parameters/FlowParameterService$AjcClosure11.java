/*
 * Runs the findParametersByFlowIds body when an around advice proceeds and hands its result
 * straight back to the advice.
 */
package com.elverel.domain.content.flows.parameters;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowParameterService$AjcClosure11 extends AroundClosure {
    public FlowParameterService$AjcClosure11(Object[] closureState) {
        super(closureState);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Every input, including the target in state[0], comes from captured state. The args array
        // passed to proceed is never read.
        return FlowParameterService.findParametersByFlowIds_aroundBody10((FlowParameterService) state[0], (IAuthenticatedUser) state[1], (Collection) state[2], (JoinPoint) state[3]);
    }
}
