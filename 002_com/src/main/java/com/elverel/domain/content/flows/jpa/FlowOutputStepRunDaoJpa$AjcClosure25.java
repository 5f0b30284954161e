/*
 * Lets around advice resume findByIds with a Collection of ids and returns whatever the body
 * finds.
 */
package com.elverel.domain.content.flows.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowOutputStepRunDaoJpa$AjcClosure25 extends AroundClosure {
    public FlowOutputStepRunDaoJpa$AjcClosure25(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // The target comes from args[0]; the Collection and JoinPoint come from state slots 1 and
        // 2.
        return FlowOutputStepRunDaoJpa.findByIds_aroundBody24((FlowOutputStepRunDaoJpa) args[0], (Collection) this.state[1], (JoinPoint) this.state[2]);
    }
}
