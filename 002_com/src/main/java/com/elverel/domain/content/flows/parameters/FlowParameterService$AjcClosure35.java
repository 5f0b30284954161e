/*
 * Runs the findFlowRunSpecParametersByFlowRunSpecIds body when an around advice proceeds, with
 * every input taken from captured state.
 */
package com.elverel.domain.content.flows.parameters;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowParameterService$AjcClosure35 extends AroundClosure {
    public FlowParameterService$AjcClosure35(Object[] closureState) {
        super(closureState);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The target is state[0], so any instance passed to proceed in args is ignored. Slots 1, 2
        // and 3 hold the user, collection and join point.
        return FlowParameterService.findFlowRunSpecParametersByFlowRunSpecIds_aroundBody34((FlowParameterService) state[0], (IAuthenticatedUser) state[1], (Collection) state[2], (JoinPoint) state[3]);
    }
}
