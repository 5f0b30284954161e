/*
 * AspectJ around closure resuming the findLastSuccessfulRunByTaskId body, reading the target, int
 * id and join point from captured state.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowRunDaoJpa$AjcClosure37 extends AroundClosure {
    public FlowRunDaoJpa$AjcClosure37(Object[] os) {
        super(os);
    }

    public Object run(Object[] os) {
        Object[] state = super.state;
        // The boxed id in state[1] is unboxed with Conversions.intValue; os is not read.
        return FlowRunDaoJpa.findLastSuccessfulRunByTaskId_aroundBody36((FlowRunDaoJpa)state[0], Conversions.intValue(state[1]), (JoinPoint)state[2]);
    }
}
