/*
 * Wraps the deleteFlowEvents body in an AspectJ around closure: the constructor keeps the call's
 * arguments as state, and run replays the body with them when the advice proceeds.
 */
package com.elverel.domain.content.flows;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure1 extends AroundClosure {
    public FlowService$AjcClosure1(Object[] obj) {
        super(obj);
    }

    public Object run(Object[] args) {
        Object[] obj = state;
        // The body returns an int, but run must return an Object, so Conversions.intObject boxes
        // the result.
        return Conversions
                .intObject(FlowService.deleteFlowEvents_aroundBody0((FlowService) obj[0],
                        (FlowEventManager) obj[1], (Date) obj[2], (JoinPoint) obj[3]));
    }
}
