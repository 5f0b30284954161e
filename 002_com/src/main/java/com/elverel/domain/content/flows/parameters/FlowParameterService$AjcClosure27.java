/*
 * Runs the findParametersByIdsForServer body when an around advice proceeds, with the target and
 * every argument taken from captured state.
 */
package com.elverel.domain.content.flows.parameters;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowParameterService$AjcClosure27 extends AroundClosure {
    public FlowParameterService$AjcClosure27(Object[] closureState) {
        super(closureState);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Because the target is state[0], any instance handed to proceed through args has no
        // effect on which service runs.
        return FlowParameterService.findParametersByIdsForServer_aroundBody26((FlowParameterService) state[0], (IAuthenticatedUser) state[1], (Collection) state[2], (JoinPoint) state[3]);
    }
}
