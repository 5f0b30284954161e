/*
 * Resumes handling of a deleted flow and returns the body's int result boxed as an Integer.
 */
package com.elverel.domain.content.flows;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure47 extends AroundClosure {
    public FlowService$AjcClosure47(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 1 is the FlowRuntimeOwnerHelper and slot 2 becomes an int. intObject wraps the
        // primitive result for run's Object return.
        return Conversions.intObject(FlowService.handleDeletedFlow_aroundBody46((FlowService) state[0], (FlowRuntimeOwnerHelper) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]));
    }
}
