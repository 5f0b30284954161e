/*
 * Runs the findParametersByLuids body when an around advice proceeds, using the instance captured
 * in state as the target.
 */
package com.elverel.domain.content.flows.parameters;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowParameterService$AjcClosure31 extends AroundClosure {
    public FlowParameterService$AjcClosure31(Object[] closureState) {
        super(closureState);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Each input, from state slot 0 to slot 3, comes from captured state. The args array
        // passed to proceed is never read.
        return FlowParameterService.findParametersByLuids_aroundBody30((FlowParameterService) state[0], (IAuthenticatedUser) state[1], (Collection) state[2], (JoinPoint) state[3]);
    }
}
