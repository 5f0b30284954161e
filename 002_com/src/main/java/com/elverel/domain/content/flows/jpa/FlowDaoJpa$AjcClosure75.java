/*
 * Lets AspectJ around advice run FlowDaoJpa.findByReducedDataId_aroundBody74 with the String id
 * held in this closure's state.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDaoJpa$AjcClosure75 extends AroundClosure {

	public FlowDaoJpa$AjcClosure75(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// All values come from state: the target at index 0, the String id at index 1 and the join
		// point at index 2.
		return FlowDaoJpa.findByReducedDataId_aroundBody74(
				(FlowDaoJpa) state[0], (String) state[1], (JoinPoint) state[2]);
	}
}
