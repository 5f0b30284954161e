/*
 * Replays a flow ownership transfer entirely from stored state for around advice.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure37 extends AroundClosure {
    public FlowService$AjcClosure37(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 0 holds the FlowService, slot 1 the IAuthenticatedUser, and slots 2 and 3 must be
        // numbers.
        FlowService.transferFlowsOwnership_aroundBody36((FlowService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
