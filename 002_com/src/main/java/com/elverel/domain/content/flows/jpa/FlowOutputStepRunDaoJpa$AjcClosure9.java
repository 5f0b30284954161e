/*
 * Lets around advice resume deleteOutdatedFlowOutputStepRuns with a Date, taking the target from
 * the args it is given.
 */
package com.elverel.domain.content.flows.jpa;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowOutputStepRunDaoJpa$AjcClosure9 extends AroundClosure {
    public FlowOutputStepRunDaoJpa$AjcClosure9(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // The Date and JoinPoint come from state slots 1 and 2 rather than from args.
        FlowOutputStepRunDaoJpa.deleteOutdatedFlowOutputStepRuns_aroundBody8((FlowOutputStepRunDaoJpa) args[0], (Date) this.state[1], (JoinPoint) this.state[2]);
        // Returns null because the body produces no value.
        return null;
    }
}
