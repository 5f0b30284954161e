/*
 * Lets AspectJ around advice run FlowDaoJpa.findByDataId_aroundBody84 with the String id held in
 * this closure's state.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDaoJpa$AjcClosure85 extends AroundClosure {

	public FlowDaoJpa$AjcClosure85(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// All values come from state, in the order target, String id, join point.
		return FlowDaoJpa.findByDataId_aroundBody84((FlowDaoJpa) state[0],
				(String) state[1], (JoinPoint) state[2]);
	}
}
