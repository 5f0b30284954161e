/*
 * Replays a setFlowUserSettingEmbedMode body for an around advice; run casts its five inputs back
 * to their declared types in a fixed order and returns the body's result.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure103 extends AroundClosure {
    public FlowService$AjcClosure103(Object[] obj) {
        super(obj);
    }

    public Object run(Object[] args) {
        Object[] obj = state;
        // Slot 3 is a boxed flag that Conversions.booleanValue unwraps to the primitive boolean
        // parameter; slot 4 carries the JoinPoint through to the body.
        return FlowService.setFlowUserSettingEmbedMode_aroundBody102((FlowService) args[0], (IAuthenticatedUser) obj[1],
                (String) obj[2], Conversions.booleanValue(obj[3]), (JoinPoint) obj[4]);
    }
}
