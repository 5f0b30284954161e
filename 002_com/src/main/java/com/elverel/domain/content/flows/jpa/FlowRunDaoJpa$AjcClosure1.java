/*
 * AspectJ around closure that resumes FlowRunDaoJpa's findByLuid body when advice proceeds.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowRunDaoJpa$AjcClosure1 extends AroundClosure {
    public FlowRunDaoJpa$AjcClosure1(Object[] os) {
        super(os);
    }

    public Object run(Object[] os) {
        Object[] state = super.state;
        // Target is taken from os[0]; the luid string and join point come from the captured state.
        return FlowRunDaoJpa.findByLuid_aroundBody0((FlowRunDaoJpa)os[0], (String)state[1], (JoinPoint)state[2]);
    }
}
