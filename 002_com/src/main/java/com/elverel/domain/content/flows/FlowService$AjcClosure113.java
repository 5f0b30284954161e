/*
 * Runs a removeFlowVersionContent body with stored arguments when its around advice proceeds; the
 * body is void, so the closure's own result is null.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure113 extends AroundClosure {
    public FlowService$AjcClosure113(Object[] obj) {
        super(obj);
    }

    public Object run(Object[] args) {
        Object[] obj = state;
        // Slots 2 and 3 are both boxed numbers unwrapped with intValue, so swapping them would
        // pass the values in the wrong order without any error.
        FlowService.removeFlowVersionContent_aroundBody112((FlowService) args[0], (IAuthenticatedUser) obj[1],
                Conversions.intValue(obj[2]),
                Conversions.intValue(obj[3]), (JoinPoint) obj[4]);
        return null;
    }
}
