/*
 * AspectJ around closure resuming a getLatestRunForTasks body that takes a Set.
 */
package com.elverel.domain.content.flows.jpa;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowRunDaoJpa$AjcClosure13 extends AroundClosure {
    public FlowRunDaoJpa$AjcClosure13(Object[] os) {
        super(os);
    }

    public Object run(Object[] os) {
        Object[] state = super.state;
        // The target is read from state[0] instead of os[0], so run's own argument array is not
        // read.
        return FlowRunDaoJpa.getLatestRunForTasks_aroundBody12((FlowRunDaoJpa)state[0], (Set)state[1], (JoinPoint)state[2]);
    }
}
