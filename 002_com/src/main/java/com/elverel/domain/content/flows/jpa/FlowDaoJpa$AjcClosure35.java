/*
 * Lets AspectJ around advice run FlowDaoJpa.getAllDataIds_aroundBody34 with an int argument held
 * in this closure's state.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDaoJpa$AjcClosure35 extends AroundClosure {

	public FlowDaoJpa$AjcClosure35(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// All three values come from state: the target is at index 0, the int at index 1 (unboxed
		// by Conversions.intValue) and the join point at index 2.
		return FlowDaoJpa
				.getAllDataIds_aroundBody34((FlowDaoJpa) state[0],
						Conversions.intValue(state[1]), (JoinPoint) state[2]);
	}
}
