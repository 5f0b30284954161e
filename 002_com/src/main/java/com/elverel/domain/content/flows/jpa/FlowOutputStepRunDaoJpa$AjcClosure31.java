/*
 * Resumes findById through its second body, passing the captured target, int id and JoinPoint.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowOutputStepRunDaoJpa$AjcClosure31 extends AroundClosure {
    public FlowOutputStepRunDaoJpa$AjcClosure31(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Every value comes from state, and Conversions.intValue turns the boxed id in slot 1 back
        // into the int that the body takes.
        return FlowOutputStepRunDaoJpa.findById_aroundBody30((FlowOutputStepRunDaoJpa) this.state[0], Conversions.intValue(this.state[1]), (JoinPoint) this.state[2]);
    }
}
