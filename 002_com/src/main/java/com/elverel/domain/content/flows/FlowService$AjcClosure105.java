/*
 * Stores the arguments of one setFlowUserSettingEmbedMode call and, when the surrounding advice
 * proceeds, passes them to the matching body and returns its Object result.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure105 extends AroundClosure {
    public FlowService$AjcClosure105(Object[] obj) {
        super(obj);
    }

    public Object run(Object[] args) {
        Object[] obj = state;
        // Slot positions must line up with the order the state array was filled; a shifted slot
        // would hand the body the wrong value or fail a cast.
        return FlowService.setFlowUserSettingEmbedMode_aroundBody104((FlowService) obj[0], (IAuthenticatedUser) obj[1],
                (String) obj[2], Conversions.booleanValue(obj[3]), (JoinPoint) obj[4]);
    }
}
