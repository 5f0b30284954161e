/*
 * Lets around advice resume deleteByFlowId with an int flow id.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowOutputStepRunDaoJpa$AjcClosure5 extends AroundClosure {
    public FlowOutputStepRunDaoJpa$AjcClosure5(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // The target comes from args[0]; the boxed id comes from state slot 1 and is unboxed with
        // Conversions.intValue.
        FlowOutputStepRunDaoJpa.deleteByFlowId_aroundBody4((FlowOutputStepRunDaoJpa) args[0], Conversions.intValue(this.state[1]), (JoinPoint) this.state[2]);
        // The body returns nothing, so null is returned to satisfy run's Object return type.
        return null;
    }
}
