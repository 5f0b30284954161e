/*
 * Runs the findFlowRunSpecParametersByFlowRunSpecIds body when an around advice proceeds, with two
 * service references taken from captured state.
 */
package com.elverel.domain.content.flows.parameters;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowParameterService$AjcClosure53 extends AroundClosure {
    public FlowParameterService$AjcClosure53(Object[] closureState) {
        super(closureState);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // state[0] and state[1] are both cast to FlowParameterService, so the user, collection and
        // join point follow in slots 2, 3 and 4.
        return FlowParameterService.findFlowRunSpecParametersByFlowRunSpecIds_aroundBody52((FlowParameterService) state[0], (FlowParameterService) state[1], (IAuthenticatedUser) state[2], (Collection) state[3], (JoinPoint) state[4]);
    }
}
