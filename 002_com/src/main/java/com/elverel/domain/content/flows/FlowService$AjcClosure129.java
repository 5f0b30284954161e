/*
 * Holds one getNumExcessRevisionsForLimit call as state; run unboxes the int input, calls the
 * matching body and boxes its int result for the advice chain.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure129 extends AroundClosure {
    public FlowService$AjcClosure129(Object[] obj) {
        super(obj);
    }

    public Object run(Object[] args) {
        Object[] obj = state;
        // The body's int result is boxed because AroundClosure.run returns Object.
        return Conversions
                .intObject(FlowService.getNumExcessRevisionsForLimit_aroundBody128((FlowService) obj[0], (IAuthenticatedUser) obj[1],
                        Conversions.intValue(obj[2]), (JoinPoint) obj[3]));
    }
}
