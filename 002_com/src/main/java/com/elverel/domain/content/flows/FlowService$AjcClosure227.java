/*
 * Replays an update of flow runtime owners from a flow run, passing a FlowRuntimeOwnerHelper and
 * captured values to FlowService's static body method.
 */
package com.elverel.domain.content.flows;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure227 extends AroundClosure {
    public FlowService$AjcClosure227(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 2 to 4 become ints and slot 5 a boolean. The List in slot 6 is cast without
        // checking its element type.
        FlowService.updateFlowRuntimeOwnersFromFlowRun_aroundBody226((FlowService) state[0], (FlowRuntimeOwnerHelper) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.booleanValue(state[5]), (List) state[6], (JoinPoint) state[7]);
        return null;
    }
}
