/*
 * Replays a getContentVersions body for an around advice, recovering two FlowService slots, a
 * user, an int, paging parameters, a Function and the JoinPoint from state, and returning the
 * body's result.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.function.Function;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure117 extends AroundClosure {
    public FlowService$AjcClosure117(Object[] obj) {
        super(obj);
    }

    public Object run(Object[] args) {
        Object[] obj = state;
        // Slot 5 is cast to the raw Function type, so any generic type arguments are not checked
        // here.
        return FlowService.getContentVersions_aroundBody116((FlowService) obj[0], (FlowService) obj[1],
                (IAuthenticatedUser) obj[2], Conversions.intValue(obj[3]), (PagingParams) obj[4],
                (Function) obj[5], (JoinPoint) obj[6]);
    }
}
