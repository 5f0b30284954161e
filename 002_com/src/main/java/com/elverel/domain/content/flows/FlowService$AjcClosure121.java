/*
 * Holds three values as state and replays the void removeAllFlowVersionsOnSite body with them on
 * proceed, returning null because there is no result.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowService$AjcClosure121 extends AroundClosure {
    public FlowService$AjcClosure121(Object[] obj) {
        super(obj);
    }

    public Object run(Object[] args) {
        Object[] obj = state;
        // The cast order of slots 0, 1 and 2 must match the order in which the state array was
        // filled.
        FlowService.removeAllFlowVersionsOnSite_aroundBody120((FlowService) obj[0], (IAuthenticatedUser) obj[1], (JoinPoint) obj[2]);
        return null;
    }
}
