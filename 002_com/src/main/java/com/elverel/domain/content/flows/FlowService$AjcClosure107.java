/*
 * Carries one getDataConnectionsForFlow call as around-closure state; run casts five slots back to
 * their types, unboxes the int, and returns whatever the body produces.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure107 extends AroundClosure {
    public FlowService$AjcClosure107(Object[] obj) {
        super(obj);
    }

    public Object run(Object[] args) {
        Object[] obj = state;
        // Slots 0 and 1 are both cast to FlowService, so their order is fixed by how the state
        // array was built and cannot be told apart by type.
        return FlowService.getDataConnectionsForFlow_aroundBody106((FlowService) obj[0], (FlowService) obj[1],
                (IAuthenticatedUser) obj[2], Conversions.intValue(obj[3]), (JoinPoint) obj[4]);
    }
}
