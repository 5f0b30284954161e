/*
 * Runs the findParametersByIds body when an around advice proceeds, using the instance captured in
 * state rather than one passed in args.
 */
package com.elverel.domain.content.flows.parameters;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowParameterService$AjcClosure23 extends AroundClosure {
    public FlowParameterService$AjcClosure23(Object[] closureState) {
        super(closureState);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // All four inputs come from state slots 0 to 3, so the target is the captured instance
        // even when proceed passes something else.
        return FlowParameterService.findParametersByIds_aroundBody22((FlowParameterService) state[0], (IAuthenticatedUser) state[1], (Collection) state[2], (JoinPoint) state[3]);
    }
}
