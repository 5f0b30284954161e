/*
 * AspectJ around closure resuming FlowRunDaoJpa's getLatestRunForFlows body, which takes a Set and
 * a boolean.
 */
package com.elverel.domain.content.flows.jpa;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowRunDaoJpa$AjcClosure5 extends AroundClosure {
    public FlowRunDaoJpa$AjcClosure5(Object[] os) {
        super(os);
    }

    public Object run(Object[] os) {
        Object[] state = super.state;
        // Target comes from os[0]; the Set is state[1], the boolean is state[2] unboxed via
        // Conversions, and the join point is state[3].
        return FlowRunDaoJpa.getLatestRunForFlows_aroundBody4((FlowRunDaoJpa)os[0], (Set)state[1], Conversions.booleanValue(state[2]), (JoinPoint)state[3]);
    }
}
