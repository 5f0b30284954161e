/*
 * AspectJ around closure resuming a getLatestRunForTasks body that takes two FlowRunDaoJpa values,
 * a Set and a boolean.
 */
package com.elverel.domain.content.flows.jpa;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowRunDaoJpa$AjcClosure9 extends AroundClosure {
    public FlowRunDaoJpa$AjcClosure9(Object[] os) {
        super(os);
    }

    public Object run(Object[] os) {
        Object[] state = super.state;
        // State slots 0 and 1 both hold FlowRunDaoJpa instances, followed by the Set, the boxed
        // boolean and the join point.
        return FlowRunDaoJpa.getLatestRunForTasks_aroundBody8((FlowRunDaoJpa)state[0], (FlowRunDaoJpa)state[1], (Set)state[2], Conversions.booleanValue(state[3]), (JoinPoint)state[4]);
    }
}
