/*
 * Lets AspectJ around advice run FlowDaoJpa.getAllReducedDataIds_aroundBody70, the form of that
 * query that takes one int argument.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDaoJpa$AjcClosure71 extends AroundClosure {

	public FlowDaoJpa$AjcClosure71(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// All values come from state: the target at index 0, the int at index 1 (unboxed by
		// Conversions.intValue) and the join point at index 2.
		return FlowDaoJpa.getAllReducedDataIds_aroundBody70(
				(FlowDaoJpa) state[0], Conversions.intValue(state[1]),
				(JoinPoint) state[2]);
	}
}
