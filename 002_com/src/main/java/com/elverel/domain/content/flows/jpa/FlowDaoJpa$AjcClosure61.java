/*
 * Lets AspectJ around advice run FlowDaoJpa.getAllReducedDataIds_aroundBody60, which needs only
 * the target and join point.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDaoJpa$AjcClosure61 extends AroundClosure {

	public FlowDaoJpa$AjcClosure61(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The target is taken from args[0], while the join point is read from this closure's
		// state[1].
		return FlowDaoJpa.getAllReducedDataIds_aroundBody60(
				(FlowDaoJpa) args[0], (JoinPoint) state[1]);
	}
}
