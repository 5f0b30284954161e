/*
 * AspectJ around closure resuming the Set-and-boolean getLatestRunForTasks body with the target
 * held in captured state.
 */
package com.elverel.domain.content.flows.jpa;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowRunDaoJpa$AjcClosure17 extends AroundClosure {
    public FlowRunDaoJpa$AjcClosure17(Object[] os) {
        super(os);
    }

    public Object run(Object[] os) {
        Object[] state = super.state;
        // All four values come from state, with the boolean in state[2] unboxed; run's os argument
        // is not read.
        return FlowRunDaoJpa.getLatestRunForTasks_aroundBody16((FlowRunDaoJpa)state[0], (Set)state[1], Conversions.booleanValue(state[2]), (JoinPoint)state[3]);
    }
}
