/*
 * Lets around advice proceed with the check for versions with extracts, boxing the boolean result
 * for run's Object return.
 */
package com.elverel.domain.content.flows;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure25 extends AroundClosure {
    public FlowService$AjcClosure25(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The target comes from args[0], and slots 1 and 2 become ints. booleanObject wraps the
        // primitive result as a Boolean.
        return Conversions.booleanObject(FlowService.hasVersionsWithExtracts_aroundBody24((FlowService) args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]));
    }
}
