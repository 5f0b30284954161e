/*
 * Invokes a deleteRunFlowTask body with the stored user, an unboxed int and the JoinPoint when its
 * around advice proceeds, and returns null because the body is void.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure143 extends AroundClosure {
    public FlowService$AjcClosure143(Object[] obj) {
        super(obj);
    }

    public Object run(Object[] args) {
        Object[] obj = state;
        // The single int input comes from slot 2 through Conversions.intValue, because state keeps
        // every value as an Object.
        FlowService.deleteRunFlowTask_aroundBody142((FlowService) args[0], (IAuthenticatedUser) obj[1],
                Conversions.intValue(obj[2]), (JoinPoint) obj[3]);
        return null;
    }
}
