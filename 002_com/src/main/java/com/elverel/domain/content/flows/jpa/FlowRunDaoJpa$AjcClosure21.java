/*
 * AspectJ around closure resuming the getFlowRuns body, taking every argument, target included,
 * from captured state.
 */
package com.elverel.domain.content.flows.jpa;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowRunDaoJpa$AjcClosure21 extends AroundClosure {
    public FlowRunDaoJpa$AjcClosure21(Object[] os) {
        super(os);
    }

    public Object run(Object[] os) {
        Object[] state = super.state;
        // State holds the target at 0, FilterParams at 1, List at 2, PagingParams at 3 and the
        // join point at 4.
        return FlowRunDaoJpa.getFlowRuns_aroundBody20((FlowRunDaoJpa)state[0], (FilterParams)state[1], (List)state[2], (PagingParams)state[3], (JoinPoint)state[4]);
    }
}
