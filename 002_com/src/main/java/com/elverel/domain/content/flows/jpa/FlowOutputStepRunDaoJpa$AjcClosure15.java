/*
 * Second closure for getFlowOutputStepRuns, which resumes that method's other body with the same
 * filter, list and paging inputs.
 */
package com.elverel.domain.content.flows.jpa;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowOutputStepRunDaoJpa$AjcClosure15 extends AroundClosure {
    public FlowOutputStepRunDaoJpa$AjcClosure15(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Unlike the variant that reads args, this one also takes the target from state slot 0, so
        // nothing in the args array passed to run reaches the body.
        return FlowOutputStepRunDaoJpa.getFlowOutputStepRuns_aroundBody14((FlowOutputStepRunDaoJpa) this.state[0], (FilterParams) this.state[1], (List) this.state[2], (PagingParams) this.state[3], (JoinPoint) this.state[4]);
    }
}
