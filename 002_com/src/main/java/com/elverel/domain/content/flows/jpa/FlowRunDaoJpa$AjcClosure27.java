/*
 * AspectJ around closure resuming FlowRunDaoJpa's void deleteByFlowId body for an int flow id.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowRunDaoJpa$AjcClosure27 extends AroundClosure {
    public FlowRunDaoJpa$AjcClosure27(Object[] os) {
        super(os);
    }

    public Object run(Object[] os) {
        Object[] state = super.state;
        // The id is stored boxed in state[1] and unboxed with Conversions.intValue; the target
        // comes from os[0].
        FlowRunDaoJpa.deleteByFlowId_aroundBody26((FlowRunDaoJpa)os[0], Conversions.intValue(state[1]), (JoinPoint)state[2]);
        // The body returns nothing, so run yields null to satisfy its Object return type.
        return null;
    }
}
