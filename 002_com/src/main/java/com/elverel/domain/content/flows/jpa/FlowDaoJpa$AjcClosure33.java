/*
 * Lets AspectJ around advice run FlowDaoJpa.getAllDataIds_aroundBody32 with an int argument held
 * in this closure's state.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDaoJpa$AjcClosure33 extends AroundClosure {

	public FlowDaoJpa$AjcClosure33(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The target comes from args[0], while the int is unboxed from state[1] through
		// Conversions.intValue and the join point is read from state[2].
		return FlowDaoJpa
				.getAllDataIds_aroundBody32((FlowDaoJpa) args[0],
						Conversions.intValue(state[1]), (JoinPoint) state[2]);
	}
}
