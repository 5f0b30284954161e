/*
 * Lets AspectJ around advice run FlowDaoJpa.getFlows_aroundBody42, passing filter, list and paging
 * arguments captured in this closure.
 */
package com.elverel.domain.content.flows.jpa;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDaoJpa$AjcClosure43 extends AroundClosure {

	public FlowDaoJpa$AjcClosure43(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Each value is cast from state in a fixed order: target, FilterParams, List,
		// PagingParams, then the join point. A different order fails with ClassCastException.
		return FlowDaoJpa.getFlows_aroundBody42((FlowDaoJpa) state[0],
				(FilterParams) state[1], (List) state[2],
				(PagingParams) state[3], (JoinPoint) state[4]);
	}
}
