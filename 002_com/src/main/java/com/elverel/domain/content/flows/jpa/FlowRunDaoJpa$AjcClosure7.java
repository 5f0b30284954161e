/*
 * AspectJ around closure resuming the getLatestRunForFlows body, with every argument, target
 * included, read from captured state.
 */
package com.elverel.domain.content.flows.jpa;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowRunDaoJpa$AjcClosure7 extends AroundClosure {
    public FlowRunDaoJpa$AjcClosure7(Object[] os) {
        super(os);
    }

    public Object run(Object[] os) {
        Object[] state = super.state;
        // Slot order is target, Set, boxed boolean unboxed by Conversions.booleanValue, then join
        // point; os is unused.
        return FlowRunDaoJpa.getLatestRunForFlows_aroundBody6((FlowRunDaoJpa)state[0], (Set)state[1], Conversions.booleanValue(state[2]), (JoinPoint)state[3]);
    }
}
