/*
 * Runs the findParametersByIds body when an around advice proceeds, passing two captured service
 * references ahead of the other arguments.
 */
package com.elverel.domain.content.flows.parameters;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowParameterService$AjcClosure55 extends AroundClosure {
    public FlowParameterService$AjcClosure55(Object[] closureState) {
        super(closureState);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Because slots 0 and 1 both hold service instances, the user is in state[2], the id
        // collection in state[3] and the join point in state[4].
        return FlowParameterService.findParametersByIds_aroundBody54((FlowParameterService) state[0], (FlowParameterService) state[1], (IAuthenticatedUser) state[2], (Collection) state[3], (JoinPoint) state[4]);
    }
}
