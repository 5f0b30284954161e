/*
 * Resumes the creation or update of a flow run for around advice and returns the body's result as
 * is.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowService$AjcClosure231 extends AroundClosure {
    public FlowService$AjcClosure231(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 0 and 1 are both FlowService references. Slot 3 holds the FlowRunParams and slot 4
        // an unchecked List.
        return FlowService.createOrUpdateFlowRun_aroundBody230((FlowService) state[0], (FlowService) state[1], (IAuthenticatedUser) state[2], (FlowRunParams) state[3], (List) state[4], (JoinPoint) state[5]);
    }
}
