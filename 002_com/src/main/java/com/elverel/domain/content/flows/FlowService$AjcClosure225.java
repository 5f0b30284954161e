/*
 * Resumes a transfer of flow ownership for around advice, forwarding six captured values to
 * FlowService's static body method.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure225 extends AroundClosure {
    public FlowService$AjcClosure225(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Two FlowService references are passed from slots 0 and 1 in that order. Slots 3 and 4
        // are converted to int.
        FlowService.transferFlowsOwnership_aroundBody224((FlowService) state[0], (FlowService) state[1], (IAuthenticatedUser) state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint) state[5]);
        return null;
    }
}
