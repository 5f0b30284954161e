/*
 * Resumes the versions-with-extracts check from stored state and returns the answer as a Boolean.
 */
package com.elverel.domain.content.flows;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure27 extends AroundClosure {
    public FlowService$AjcClosure27(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 0 supplies the FlowService, so run's own args are not consulted.
        return Conversions.booleanObject(FlowService.hasVersionsWithExtracts_aroundBody26((FlowService) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]));
    }
}
