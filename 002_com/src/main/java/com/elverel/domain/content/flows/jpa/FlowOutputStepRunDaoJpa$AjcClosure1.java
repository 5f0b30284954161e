/*
 * Lets around advice resume getByFlowRunIds on FlowOutputStepRunDaoJpa by calling that method's
 * body through an AroundClosure that holds the captured call state.
 */
package com.elverel.domain.content.flows.jpa;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowOutputStepRunDaoJpa$AjcClosure1 extends AroundClosure {
    public FlowOutputStepRunDaoJpa$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // The target comes from the passed args[0], while the Set and JoinPoint come from captured
        // state slots 1 and 2.
        return FlowOutputStepRunDaoJpa.getByFlowRunIds_aroundBody0((FlowOutputStepRunDaoJpa) args[0], (Set) this.state[1], (JoinPoint) this.state[2]);
    }
}
