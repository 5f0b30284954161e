/*
 * Lets AspectJ around advice run FlowDaoJpa.findById_aroundBody4 with the int id held in this
 * closure's state.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDaoJpa$AjcClosure5 extends AroundClosure {

	public FlowDaoJpa$AjcClosure5(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The target comes from the run arguments, while the id is unboxed from state[1] and the
		// join point is read from state[2].
		return FlowDaoJpa.findById_aroundBody4((FlowDaoJpa) args[0],
				Conversions.intValue(state[1]), (JoinPoint) state[2]);
	}
}
