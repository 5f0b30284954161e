/*
 * Lets AspectJ around advice run FlowDaoJpa.findByDataId_aroundBody82 with the String id held in
 * this closure's state.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDaoJpa$AjcClosure83 extends AroundClosure {

	public FlowDaoJpa$AjcClosure83(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The target is taken from the run arguments, while the String id and the join point come
		// from state[1] and state[2].
		return FlowDaoJpa.findByDataId_aroundBody82((FlowDaoJpa) args[0],
				(String) state[1], (JoinPoint) state[2]);
	}
}
