/*
 * AspectJ around closure resuming the findByIds body, reading the target as well as the Set from
 * captured state.
 */
package com.elverel.domain.content.flows.jpa;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowRunDaoJpa$AjcClosure25 extends AroundClosure {
    public FlowRunDaoJpa$AjcClosure25(Object[] os) {
        super(os);
    }

    public Object run(Object[] os) {
        Object[] state = super.state;
        // run's os argument is unused here, because state[0] supplies the FlowRunDaoJpa instance.
        return FlowRunDaoJpa.findByIds_aroundBody24((FlowRunDaoJpa)state[0], (Set)state[1], (JoinPoint)state[2]);
    }
}
