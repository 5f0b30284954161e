/*
 * Lets around advice resume deleteOutdatedFlowOutputStepRuns by passing the captured target, Date
 * and JoinPoint to its body.
 */
package com.elverel.domain.content.flows.jpa;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowOutputStepRunDaoJpa$AjcClosure11 extends AroundClosure {
    public FlowOutputStepRunDaoJpa$AjcClosure11(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Every value, the target included, comes from captured state, so the args passed in are
        // not read; null is returned because the body returns nothing.
        FlowOutputStepRunDaoJpa.deleteOutdatedFlowOutputStepRuns_aroundBody10((FlowOutputStepRunDaoJpa) this.state[0], (Date) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }
}
