/*
 * Stores one deleteExcessVersionsFromFlows call as closure state and, when the advice proceeds,
 * casts the five slots back and runs the void body, returning null.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure125 extends AroundClosure {
    public FlowService$AjcClosure125(Object[] obj) {
        super(obj);
    }

    public Object run(Object[] args) {
        Object[] obj = state;
        // Both int parameters are unboxed by position from slots 2 and 3; reordering the state
        // array would swap them without any error.
        FlowService.deleteExcessVersionsFromFlows_aroundBody124((FlowService) obj[0], (IAuthenticatedUser) obj[1],
                Conversions.intValue(obj[2]),
                Conversions.intValue(obj[3]), (JoinPoint) obj[4]);
        return null;
    }
}
