/*
 * Runs a getNumExcessRevisionsForLimit body when its around advice proceeds and hands back its int
 * result, boxed, as the Object that run must return.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure127 extends AroundClosure {
    public FlowService$AjcClosure127(Object[] obj) {
        super(obj);
    }

    public Object run(Object[] args) {
        Object[] obj = state;
        // Conversions.intObject wraps the int count, and Conversions.intValue unwraps slot 2 on
        // the way in.
        return Conversions
                .intObject(FlowService.getNumExcessRevisionsForLimit_aroundBody126((FlowService) args[0], (IAuthenticatedUser) obj[1],
                        Conversions.intValue(obj[2]), (JoinPoint) obj[3]));
    }
}
