/*
 * Lets around advice resume getFlowOutputStepIdToRunCountMap with a FilterParams value and returns
 * the body's result unchanged.
 */
package com.elverel.domain.content.flows.jpa;

import com.elverel.domain.FilterParams;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowOutputStepRunDaoJpa$AjcClosure17 extends AroundClosure {
    public FlowOutputStepRunDaoJpa$AjcClosure17(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // The target is cast from args[0] and must be a FlowOutputStepRunDaoJpa or the cast throws
        // ClassCastException; the filter and JoinPoint come from state.
        return FlowOutputStepRunDaoJpa.getFlowOutputStepIdToRunCountMap_aroundBody16((FlowOutputStepRunDaoJpa) args[0], (FilterParams) this.state[1], (JoinPoint) this.state[2]);
    }
}
