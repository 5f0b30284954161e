/*
 * Replays a deleteExcessVersionsFromFlows body for its around advice: the user and two boxed ints
 * are read from state, passed on with the JoinPoint, and null is returned.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure123 extends AroundClosure {
    public FlowService$AjcClosure123(Object[] obj) {
        super(obj);
    }

    public Object run(Object[] args) {
        Object[] obj = state;
        // Slots 2 and 3 both unwrap to int, so only their position tells them apart.
        FlowService.deleteExcessVersionsFromFlows_aroundBody122((FlowService) args[0], (IAuthenticatedUser) obj[1],
                Conversions.intValue(obj[2]),
                Conversions.intValue(obj[3]), (JoinPoint) obj[4]);
        return null;
    }
}
