/*
 * Resumes findByIds through its second body, using the captured target, Collection and JoinPoint.
 */
package com.elverel.domain.content.flows.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowOutputStepRunDaoJpa$AjcClosure27 extends AroundClosure {
    public FlowOutputStepRunDaoJpa$AjcClosure27(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // No element of the args array is read, so the call always runs against the target
        // captured when the closure was built.
        return FlowOutputStepRunDaoJpa.findByIds_aroundBody26((FlowOutputStepRunDaoJpa) this.state[0], (Collection) this.state[1], (JoinPoint) this.state[2]);
    }
}
