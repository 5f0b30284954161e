/*
 * Stores one removeFlowTags call and, when the advice proceeds, passes its five slots to the
 * matching void body before returning null as the closure's Object result.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure137 extends AroundClosure {
    public FlowService$AjcClosure137(Object[] obj) {
        super(obj);
    }

    public Object run(Object[] args) {
        Object[] obj = state;
        // Slot order is fixed: service, user, boxed int, Set, then JoinPoint.
        FlowService.removeFlowTags_aroundBody136((FlowService) obj[0], (IAuthenticatedUser) obj[1],
                Conversions.intValue(obj[2]), (Set) obj[3], (JoinPoint) obj[4]);
        return null;
    }
}
