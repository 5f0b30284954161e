/*
 * Resumes getByFlowRunIds through its second body with the target, Set and JoinPoint held in the
 * closure's state.
 */
package com.elverel.domain.content.flows.jpa;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowOutputStepRunDaoJpa$AjcClosure3 extends AroundClosure {
    public FlowOutputStepRunDaoJpa$AjcClosure3(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // The state holds the target in slot 0, the Set in slot 1 and the JoinPoint in slot 2; the
        // args passed to run are not used.
        return FlowOutputStepRunDaoJpa.getByFlowRunIds_aroundBody2((FlowOutputStepRunDaoJpa) this.state[0], (Set) this.state[1], (JoinPoint) this.state[2]);
    }
}
