/*
 * Lets around advice resume findById with an int id and returns the body's result.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowOutputStepRunDaoJpa$AjcClosure29 extends AroundClosure {
    public FlowOutputStepRunDaoJpa$AjcClosure29(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // The id is stored boxed in state slot 1 and unboxed by Conversions.intValue; the target
        // is taken from args[0].
        return FlowOutputStepRunDaoJpa.findById_aroundBody28((FlowOutputStepRunDaoJpa) args[0], Conversions.intValue(this.state[1]), (JoinPoint) this.state[2]);
    }
}
