/*
 * Stores one deleteRunFlowTask call as around-closure state; run casts the four slots back in
 * order, runs the void body and returns null.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure145 extends AroundClosure {
    public FlowService$AjcClosure145(Object[] obj) {
        super(obj);
    }

    public Object run(Object[] args) {
        Object[] obj = state;
        // Slot order is fixed: service, user, boxed int, then JoinPoint.
        FlowService.deleteRunFlowTask_aroundBody144((FlowService) obj[0], (IAuthenticatedUser) obj[1],
                Conversions.intValue(obj[2]), (JoinPoint) obj[3]);
        return null;
    }
}
