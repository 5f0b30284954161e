/*
 * AspectJ around closure that resumes a getLatestRunForTasks body taking a Set, used when advice
 * proceeds.
 */
package com.elverel.domain.content.flows.jpa;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowRunDaoJpa$AjcClosure11 extends AroundClosure {
    public FlowRunDaoJpa$AjcClosure11(Object[] os) {
        super(os);
    }

    public Object run(Object[] os) {
        Object[] state = super.state;
        // Target is read from os[0], and the Set and join point from state slots 1 and 2.
        return FlowRunDaoJpa.getLatestRunForTasks_aroundBody10((FlowRunDaoJpa)os[0], (Set)state[1], (JoinPoint)state[2]);
    }
}
