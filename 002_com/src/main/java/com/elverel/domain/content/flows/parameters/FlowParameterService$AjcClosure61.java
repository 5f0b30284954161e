/*
 * Runs the findFlowRunSpecParametersByFlowRunSpecIds body when an around advice proceeds, passing
 * two captured service references first.
 */
package com.elverel.domain.content.flows.parameters;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowParameterService$AjcClosure61 extends AroundClosure {
    public FlowParameterService$AjcClosure61(Object[] closureState) {
        super(closureState);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Both state[0] and state[1] are cast to FlowParameterService, which pushes the user,
        // collection and join point into slots 2, 3 and 4.
        return FlowParameterService.findFlowRunSpecParametersByFlowRunSpecIds_aroundBody60((FlowParameterService) state[0], (FlowParameterService) state[1], (IAuthenticatedUser) state[2], (Collection) state[3], (JoinPoint) state[4]);
    }
}
