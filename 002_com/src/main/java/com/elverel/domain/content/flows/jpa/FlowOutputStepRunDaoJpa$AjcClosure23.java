/*
 * Resumes getMostRecentFlowOutputStepRunsForFlows through its second body with the captured
 * target, List, flag and JoinPoint.
 */
package com.elverel.domain.content.flows.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowOutputStepRunDaoJpa$AjcClosure23 extends AroundClosure {
    public FlowOutputStepRunDaoJpa$AjcClosure23(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Here the target also comes from state slot 0, and the boxed flag in slot 2 is unboxed
        // with Conversions.booleanValue before the call.
        return FlowOutputStepRunDaoJpa.getMostRecentFlowOutputStepRunsForFlows_aroundBody22((FlowOutputStepRunDaoJpa) this.state[0], (List) this.state[1], Conversions.booleanValue(this.state[2]), (JoinPoint) this.state[3]);
    }
}
