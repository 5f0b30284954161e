/*
 * AspectJ around closure resuming the findByLuid body, taking the target from captured state
 * rather than from run's arguments.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowRunDaoJpa$AjcClosure3 extends AroundClosure {
    public FlowRunDaoJpa$AjcClosure3(Object[] os) {
        super(os);
    }

    public Object run(Object[] os) {
        Object[] state = super.state;
        // State holds the target at 0, the luid string at 1 and the join point at 2.
        return FlowRunDaoJpa.findByLuid_aroundBody2((FlowRunDaoJpa)state[0], (String)state[1], (JoinPoint)state[2]);
    }
}
