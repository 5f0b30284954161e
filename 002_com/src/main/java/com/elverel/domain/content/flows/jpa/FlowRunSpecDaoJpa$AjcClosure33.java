/*
 * Continues an updateById call by passing the int, boolean, Boolean and JoinPoint from state to
 * updateById_aroundBody32 on the target in args[0].
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowRunSpecDaoJpa$AjcClosure33 extends AroundClosure {

	public FlowRunSpecDaoJpa$AjcClosure33(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The int result is boxed with Conversions.intObject because run must return an Object.
		return Conversions.intObject(FlowRunSpecDaoJpa.updateById_aroundBody32((FlowRunSpecDaoJpa) args[0], Conversions.intValue(state[1]), Conversions.booleanValue(state[2]), (Boolean) state[3], (JoinPoint) state[4]));
	}
}
