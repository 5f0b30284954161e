/*
 * AspectJ around closure resuming FlowRunDaoJpa's findLastSuccessfulRunByTaskId body for an int
 * task id.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowRunDaoJpa$AjcClosure35 extends AroundClosure {
    public FlowRunDaoJpa$AjcClosure35(Object[] os) {
        super(os);
    }

    public Object run(Object[] os) {
        Object[] state = super.state;
        // Target comes from os[0]; the boxed id in state[1] is unboxed via Conversions.intValue.
        return FlowRunDaoJpa.findLastSuccessfulRunByTaskId_aroundBody34((FlowRunDaoJpa)os[0], Conversions.intValue(state[1]), (JoinPoint)state[2]);
    }
}
