/*
 * AspectJ around closure resuming FlowRunDaoJpa's getFlowRuns body, which takes filter params, a
 * list and paging params.
 */
package com.elverel.domain.content.flows.jpa;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowRunDaoJpa$AjcClosure19 extends AroundClosure {
    public FlowRunDaoJpa$AjcClosure19(Object[] os) {
        super(os);
    }

    public Object run(Object[] os) {
        Object[] state = super.state;
        // Target comes from os[0]; filters, list and paging sit in state slots 1 to 3, and the
        // join point in slot 4.
        return FlowRunDaoJpa.getFlowRuns_aroundBody18((FlowRunDaoJpa)os[0], (FilterParams)state[1], (List)state[2], (PagingParams)state[3], (JoinPoint)state[4]);
    }
}
