/*
 * Lets around advice resume getMostRecentFlowOutputStepRunsForFlows with a List and a boolean
 * flag, and returns the body's result.
 */
package com.elverel.domain.content.flows.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowOutputStepRunDaoJpa$AjcClosure21 extends AroundClosure {
    public FlowOutputStepRunDaoJpa$AjcClosure21(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // The flag is stored boxed in state slot 2, and Conversions.booleanValue unboxes it for
        // the primitive parameter; the target is taken from args[0].
        return FlowOutputStepRunDaoJpa.getMostRecentFlowOutputStepRunsForFlows_aroundBody20((FlowOutputStepRunDaoJpa) args[0], (List) this.state[1], Conversions.booleanValue(this.state[2]), (JoinPoint) this.state[3]);
    }
}
