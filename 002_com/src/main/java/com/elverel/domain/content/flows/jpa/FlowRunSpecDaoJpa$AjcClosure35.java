/*
 * Continues an updateById call through updateById_aroundBody34, reading every value from state,
 * the target included.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowRunSpecDaoJpa$AjcClosure35 extends AroundClosure {

	public FlowRunSpecDaoJpa$AjcClosure35(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// state[2] is unboxed to a primitive boolean while state[3] stays a Boolean, and the int
		// result is boxed for the return.
		return Conversions.intObject(FlowRunSpecDaoJpa.updateById_aroundBody34((FlowRunSpecDaoJpa) state[0], Conversions.intValue(state[1]), Conversions.booleanValue(state[2]), (Boolean) state[3], (JoinPoint) state[4]));
	}
}
