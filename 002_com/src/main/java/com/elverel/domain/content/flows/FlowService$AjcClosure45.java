/*
 * Replays a flow deletion from stored state so around advice can proceed.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure45 extends AroundClosure {
    public FlowService$AjcClosure45(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Every value, including the FlowService, comes from the state, so run's args are ignored.
        FlowService.deleteFlow_aroundBody44((FlowService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
