/*
 * Runs the findFlowRunSpecParametersByFlowRunSpecIds body when an around advice proceeds and
 * returns whatever that body returns.
 */
package com.elverel.domain.content.flows.parameters;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowParameterService$AjcClosure33 extends AroundClosure {
    public FlowParameterService$AjcClosure33(Object[] closureState) {
        super(closureState);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The target comes from args[0], so proceed chooses the instance. The user, id collection
        // and join point are in state slots 1, 2 and 3.
        return FlowParameterService.findFlowRunSpecParametersByFlowRunSpecIds_aroundBody32((FlowParameterService) args[0], (IAuthenticatedUser) state[1], (Collection) state[2], (JoinPoint) state[3]);
    }
}
