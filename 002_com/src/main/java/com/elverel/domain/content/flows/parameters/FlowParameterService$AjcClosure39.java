/*
 * Runs the findFlowRunSpecParametersByFlowRunSpecIdsForServer body when an around advice proceeds,
 * using the captured instance as the target.
 */
package com.elverel.domain.content.flows.parameters;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowParameterService$AjcClosure39 extends AroundClosure {
    public FlowParameterService$AjcClosure39(Object[] closureState) {
        super(closureState);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // All inputs come from state slots 0 to 3, and the args array is never read, so proceed
        // cannot swap the target.
        return FlowParameterService.findFlowRunSpecParametersByFlowRunSpecIdsForServer_aroundBody38((FlowParameterService) state[0], (IAuthenticatedUser) state[1], (Collection) state[2], (JoinPoint) state[3]);
    }
}
