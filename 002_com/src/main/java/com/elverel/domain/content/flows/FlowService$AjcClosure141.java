/*
 * Holds one updateRunFlowTask call as around-closure state and replays the void body with those
 * values on proceed, returning null.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure141 extends AroundClosure {
    public FlowService$AjcClosure141(Object[] obj) {
        super(obj);
    }

    public Object run(Object[] args) {
        Object[] obj = state;
        // Only slot 2 goes through Conversions.intValue; the three Integer slots are plain casts,
        // so a null in any of them passes through unchanged.
        FlowService.updateRunFlowTask_aroundBody140((FlowService) obj[0], (IAuthenticatedUser) obj[1],
                Conversions.intValue(obj[2]), (Integer) obj[3], (Integer) obj[4],
                (Integer) obj[5], (JoinPoint) obj[6]);
        return null;
    }
}
