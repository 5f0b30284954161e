/*
 * AspectJ around closure resuming FlowRunDaoJpa's findByIds body with a Set of ids.
 */
package com.elverel.domain.content.flows.jpa;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowRunDaoJpa$AjcClosure23 extends AroundClosure {
    public FlowRunDaoJpa$AjcClosure23(Object[] os) {
        super(os);
    }

    public Object run(Object[] os) {
        Object[] state = super.state;
        // Target is taken from os[0]; the Set and join point come from state slots 1 and 2.
        return FlowRunDaoJpa.findByIds_aroundBody22((FlowRunDaoJpa)os[0], (Set)state[1], (JoinPoint)state[2]);
    }
}
