/*
 * Holds one getDataConnectionsForFlow call's arguments as around-closure state and calls the
 * matching body with them when the advice proceeds, returning its result unchanged.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure101 extends AroundClosure {
    public FlowService$AjcClosure101(Object[] obj) {
        super(obj);
    }

    public Object run(Object[] args) {
        Object[] obj = state;
        // Slot 2 holds a boxed number, so Conversions.intValue turns it back into the int
        // parameter the body takes.
        return FlowService.getDataConnectionsForFlow_aroundBody100((FlowService) obj[0], (IAuthenticatedUser) obj[1],
                Conversions.intValue(obj[2]), (JoinPoint) obj[3]);
    }
}
