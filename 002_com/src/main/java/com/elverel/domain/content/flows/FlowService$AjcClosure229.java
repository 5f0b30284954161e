/*
 * Resumes linking a flow output step to a table for around advice, using only captured state.
 */
package com.elverel.domain.content.flows;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure229 extends AroundClosure {
    public FlowService$AjcClosure229(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 1 is the FlowRuntimeOwnerHelper, slots 2, 3 and 5 must hold numbers, and slot 4 is
        // a String.
        FlowService.linkFlowOutputStepToTable_aroundBody228((FlowService) state[0], (FlowRuntimeOwnerHelper) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (String) state[4], Conversions.intValue(state[5]), (JoinPoint) state[6]);
        return null;
    }
}
