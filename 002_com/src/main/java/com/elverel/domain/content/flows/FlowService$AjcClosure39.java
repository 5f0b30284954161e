/*
 * Resumes the versions-with-extracts check with two FlowService arguments and returns the answer
 * boxed as a Boolean.
 */
package com.elverel.domain.content.flows;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure39 extends AroundClosure {
    public FlowService$AjcClosure39(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 0 and 1 are both cast to FlowService and passed in that order, and slots 2 and 3
        // become ints.
        return Conversions.booleanObject(FlowService.hasVersionsWithExtracts_aroundBody38((FlowService) state[0], (FlowService) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]));
    }
}
