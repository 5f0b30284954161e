/*
 * AspectJ around closure resuming the getLatestRunForTasks body that takes a Set and a boolean
 * flag.
 */
package com.elverel.domain.content.flows.jpa;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowRunDaoJpa$AjcClosure15 extends AroundClosure {
    public FlowRunDaoJpa$AjcClosure15(Object[] os) {
        super(os);
    }

    public Object run(Object[] os) {
        Object[] state = super.state;
        // The flag is boxed in state[2] and unboxed by Conversions.booleanValue; the target comes
        // from os[0] and the join point from state[3].
        return FlowRunDaoJpa.getLatestRunForTasks_aroundBody14((FlowRunDaoJpa)os[0], (Set)state[1], Conversions.booleanValue(state[2]), (JoinPoint)state[3]);
    }
}
