/*
 * Lets around advice resume getFlowOutputStepRuns with FilterParams, a List and PagingParams, and
 * returns whatever the body returns.
 */
package com.elverel.domain.content.flows.jpa;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowOutputStepRunDaoJpa$AjcClosure13 extends AroundClosure {
    public FlowOutputStepRunDaoJpa$AjcClosure13(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Only the target is read from args[0]; the filter, list, paging and JoinPoint come from
        // captured state slots 1 to 4, so a replaced target takes effect but replaced arguments do
        // not.
        return FlowOutputStepRunDaoJpa.getFlowOutputStepRuns_aroundBody12((FlowOutputStepRunDaoJpa) args[0], (FilterParams) this.state[1], (List) this.state[2], (PagingParams) this.state[3], (JoinPoint) this.state[4]);
    }
}
