/*
 * Runs the findParametersByLuids body when an around advice proceeds and returns its result
 * unchanged to the advice.
 */
package com.elverel.domain.content.flows.parameters;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowParameterService$AjcClosure29 extends AroundClosure {
    public FlowParameterService$AjcClosure29(Object[] closureState) {
        super(closureState);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The target is args[0], and the user, collection and join point come from state slots 1,
        // 2 and 3. state[0] is never read.
        return FlowParameterService.findParametersByLuids_aroundBody28((FlowParameterService) args[0], (IAuthenticatedUser) state[1], (Collection) state[2], (JoinPoint) state[3]);
    }
}
