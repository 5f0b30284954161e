/*
 * Runs the findFlowRunSpecParametersByFlowRunSpecIdsForServer body when an around advice proceeds
 * and returns its result as is.
 */
package com.elverel.domain.content.flows.parameters;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowParameterService$AjcClosure37 extends AroundClosure {
    public FlowParameterService$AjcClosure37(Object[] closureState) {
        super(closureState);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The target is args[0], and state[0] is never read. The user, id collection and join
        // point come from state slots 1, 2 and 3.
        return FlowParameterService.findFlowRunSpecParametersByFlowRunSpecIdsForServer_aroundBody36((FlowParameterService) args[0], (IAuthenticatedUser) state[1], (Collection) state[2], (JoinPoint) state[3]);
    }
}
