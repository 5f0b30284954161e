/*
 * Resumes the creation or update of a flow model for around advice and passes the body's result
 * back unchanged.
 */
package com.elverel.domain.content.flows;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure3 extends AroundClosure {
    public FlowService$AjcClosure3(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 1 is the FlowModelManager, slots 2 and 4 become ints, slot 3 is a String and slot 5
        // a Date.
        return FlowService.createOrUpdateFlowModel_aroundBody2((FlowService) state[0], (FlowModelManager) state[1], Conversions.intValue(state[2]), (String) state[3], Conversions.intValue(state[4]), (Date) state[5], (JoinPoint) state[6]);
    }
}
