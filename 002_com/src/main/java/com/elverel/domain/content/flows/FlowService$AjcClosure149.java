/*
 * Runs a createRunFlowTask body when its around advice proceeds, rebuilding twelve inputs from
 * state and boxing the int it returns.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.content.flows.subscriptions.SubscriptionFlowParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure149 extends AroundClosure {
    public FlowService$AjcClosure149(Object[] obj) {
        super(obj);
    }

    public Object run(Object[] args) {
        Object[] obj = state;
        // Slots 2 and 3 are unwrapped to int and slot 4 to boolean, while slots 5 and 8 are cast
        // to Boolean and keep null as null. Slot 9 carries the SubscriptionFlowParams, and slots
        // 6, 7 and 10 are raw List, Map and Set casts. The body's int result is boxed with
        // intObject.
        return Conversions
                .intObject(
                        FlowService.createRunFlowTask_aroundBody148((FlowService) args[0], (IAuthenticatedUser) obj[1],
                                Conversions.intValue(obj[2]),
                                Conversions.intValue(obj[3]),
                                Conversions.booleanValue(obj[4]), (Boolean) obj[5], (List) obj[6],
                                (Map) obj[7], (Boolean) obj[8], (SubscriptionFlowParams) obj[9], (Set) obj[10],
                                (JoinPoint) obj[11]));
    }
}
