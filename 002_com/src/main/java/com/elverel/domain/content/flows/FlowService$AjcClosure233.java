/*
 * Replays the creation of flow run errors from stored state so around advice can proceed.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowService$AjcClosure233 extends AroundClosure {
    public FlowService$AjcClosure233(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Arguments mirror the flow-run creation closure: two FlowService slots, the user, the
        // params and a raw List.
        FlowService.createFlowRunErrors_aroundBody232((FlowService) state[0], (FlowService) state[1], (IAuthenticatedUser) state[2], (FlowRunParams) state[3], (List) state[4], (JoinPoint) state[5]);
        return null;
    }
}
