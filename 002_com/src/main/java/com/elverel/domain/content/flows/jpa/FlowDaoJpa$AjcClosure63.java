/*
 * Lets AspectJ around advice run FlowDaoJpa.getAllReducedDataIds_aroundBody62, which needs only
 * the target and join point.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDaoJpa$AjcClosure63 extends AroundClosure {

	public FlowDaoJpa$AjcClosure63(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Both values come from state, with the target at index 0 and the join point at index 1.
		return FlowDaoJpa.getAllReducedDataIds_aroundBody62(
				(FlowDaoJpa) state[0], (JoinPoint) state[1]);
	}
}
