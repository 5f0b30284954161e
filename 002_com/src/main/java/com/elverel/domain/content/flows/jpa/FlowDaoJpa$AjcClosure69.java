/*
 * Lets AspectJ around advice run FlowDaoJpa.getAllReducedDataIds_aroundBody68, the form of that
 * query that takes one int argument.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDaoJpa$AjcClosure69 extends AroundClosure {

	public FlowDaoJpa$AjcClosure69(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The target comes from the run arguments. The int is unboxed from state[1] by
		// Conversions.intValue, and the join point is read from state[2].
		return FlowDaoJpa.getAllReducedDataIds_aroundBody68(
				(FlowDaoJpa) args[0], Conversions.intValue(state[1]),
				(JoinPoint) state[2]);
	}
}
