/*
 * Lets AspectJ around advice run FlowDaoJpa.getAllDataIds_aroundBody52, which takes no arguments
 * besides the target and join point.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDaoJpa$AjcClosure53 extends AroundClosure {

	public FlowDaoJpa$AjcClosure53(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The target is taken from the run arguments; only the join point at state[1] comes from
		// this closure.
		return FlowDaoJpa.getAllDataIds_aroundBody52((FlowDaoJpa) args[0],
				(JoinPoint) state[1]);
	}
}
