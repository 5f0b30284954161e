/*
 * Replays a removeFlowTags body for an around advice, reading the user, an int, a Set and the
 * JoinPoint from state, then returning null because the body has no result.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure135 extends AroundClosure {
    public FlowService$AjcClosure135(Object[] obj) {
        super(obj);
    }

    public Object run(Object[] args) {
        Object[] obj = state;
        // The Set in slot 3 is cast without generic checks, so a wrong element type would only
        // surface inside the body.
        FlowService.removeFlowTags_aroundBody134((FlowService) args[0], (IAuthenticatedUser) obj[1],
                Conversions.intValue(obj[2]), (Set) obj[3], (JoinPoint) obj[4]);
        return null;
    }
}
