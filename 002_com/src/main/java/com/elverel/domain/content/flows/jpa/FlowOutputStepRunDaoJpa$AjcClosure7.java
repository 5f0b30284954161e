/*
 * Resumes deleteByFlowId through its second body, using only the target, id and JoinPoint captured
 * in state.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowOutputStepRunDaoJpa$AjcClosure7 extends AroundClosure {
    public FlowOutputStepRunDaoJpa$AjcClosure7(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Unlike the variant that reads args, this one takes the target from state slot 0, so the
        // args passed to run are not read.
        FlowOutputStepRunDaoJpa.deleteByFlowId_aroundBody6((FlowOutputStepRunDaoJpa) this.state[0], Conversions.intValue(this.state[1]), (JoinPoint) this.state[2]);
        // run must return an Object, so it returns null for this void body.
        return null;
    }
}
