/*
 * Lets AspectJ around advice run FlowDaoJpa.getFlows_aroundBody40, passing filter, list and paging
 * arguments captured in this closure.
 */
package com.elverel.domain.content.flows.jpa;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDaoJpa$AjcClosure41 extends AroundClosure {

	public FlowDaoJpa$AjcClosure41(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The target comes from args[0]. State holds FilterParams at index 1, a raw List at 2,
		// PagingParams at 3 and the join point at 4.
		return FlowDaoJpa.getFlows_aroundBody40((FlowDaoJpa) args[0],
				(FilterParams) state[1], (List) state[2],
				(PagingParams) state[3], (JoinPoint) state[4]);
	}
}
