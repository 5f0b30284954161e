/*
 * Stores one removeFlowVersionContent call as around-closure state and, on proceed, passes the
 * five slots to the matching void body before returning null.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure115 extends AroundClosure {
    public FlowService$AjcClosure115(Object[] obj) {
        super(obj);
    }

    public Object run(Object[] args) {
        Object[] obj = state;
        // The two int parameters come from slots 2 and 3 in that order; only their position tells
        // them apart.
        FlowService.removeFlowVersionContent_aroundBody114((FlowService) obj[0], (IAuthenticatedUser) obj[1],
                Conversions.intValue(obj[2]),
                Conversions.intValue(obj[3]), (JoinPoint) obj[4]);
        return null;
    }
}
