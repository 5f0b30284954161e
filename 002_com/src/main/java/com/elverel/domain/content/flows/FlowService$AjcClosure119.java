/*
 * Invokes a void removeAllFlowVersionsOnSite body when its around advice proceeds, supplying the
 * user and JoinPoint it needs; run returns null.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowService$AjcClosure119 extends AroundClosure {
    public FlowService$AjcClosure119(Object[] obj) {
        super(obj);
    }

    public Object run(Object[] args) {
        Object[] obj = state;
        // Nothing is returned by the body, so null stands as the closure's Object result.
        FlowService.removeAllFlowVersionsOnSite_aroundBody118((FlowService) args[0], (IAuthenticatedUser) obj[1], (JoinPoint) obj[2]);
        return null;
    }
}
