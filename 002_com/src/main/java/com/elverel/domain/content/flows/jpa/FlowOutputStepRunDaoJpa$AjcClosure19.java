/*
 * Resumes getFlowOutputStepIdToRunCountMap through its second body, reading the target, filter and
 * JoinPoint all from captured state.
 */
package com.elverel.domain.content.flows.jpa;

import com.elverel.domain.FilterParams;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowOutputStepRunDaoJpa$AjcClosure19 extends AroundClosure {
    public FlowOutputStepRunDaoJpa$AjcClosure19(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // The state slots are ordered target, then the method's single argument, then the
        // JoinPoint; run does not read the args it is given.
        return FlowOutputStepRunDaoJpa.getFlowOutputStepIdToRunCountMap_aroundBody18((FlowOutputStepRunDaoJpa) this.state[0], (FilterParams) this.state[1], (JoinPoint) this.state[2]);
    }
}
