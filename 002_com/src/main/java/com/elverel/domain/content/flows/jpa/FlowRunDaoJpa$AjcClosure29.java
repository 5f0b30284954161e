/*
 * AspectJ around closure resuming the void deleteByFlowId body, with the target, int id and join
 * point taken from state.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowRunDaoJpa$AjcClosure29 extends AroundClosure {
    public FlowRunDaoJpa$AjcClosure29(Object[] os) {
        super(os);
    }

    public Object run(Object[] os) {
        Object[] state = super.state;
        // Conversions.intValue unboxes state[1]; run's os argument is not read.
        FlowRunDaoJpa.deleteByFlowId_aroundBody28((FlowRunDaoJpa)state[0], Conversions.intValue(state[1]), (JoinPoint)state[2]);
        // Null stands in for the void body's missing result.
        return null;
    }
}
