/*
 * Replays a findOrCreateFlowRunSpec body for an around advice, rebuilding its eleven inputs from
 * state: the service, a FlowRunSpecHelper, the user, an int, a flag, an optional Boolean, raw
 * collections, a trigger type, a Set and the JoinPoint. It returns the body's int result boxed.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure147 extends AroundClosure {
    public FlowService$AjcClosure147(Object[] obj) {
        super(obj);
    }

    public Object run(Object[] args) {
        Object[] obj = state;
        // Slot 4 is unwrapped to a primitive boolean, but slot 5 is cast to Boolean and stays
        // boxed, so null can reach the body there. The List, Map and Set slots are raw casts.
        return Conversions.intObject(FlowService.findOrCreateFlowRunSpec_aroundBody146(
                (FlowService) obj[0], (FlowRunSpecHelper) obj[1], (IAuthenticatedUser) obj[2],
                Conversions.intValue(obj[3]),
                Conversions.booleanValue(obj[4]), (Boolean) obj[5], (List) obj[6], (Map) obj[7],
                (IFlowRunSpec.TriggerType) obj[8], (Set) obj[9], (JoinPoint) obj[10]));
    }
}
