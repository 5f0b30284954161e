/*
 * Lets AspectJ around advice proceed into FlowInputStepDaoJpa.deleteById_aroundBody10 and returns
 * its boolean result boxed.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowInputStepDaoJpa$AjcClosure11 extends AroundClosure {

	public FlowInputStepDaoJpa$AjcClosure11(Object[] args) {
		super(args);
	}

	/**
	 * The target comes from state[0]; the primitive boolean result is boxed with
	 * Conversions.booleanObject because run must return Object.
	 */
	public Object run(Object[] args) {
		Object[] state = ((Object[])this.state);
		FlowInputStepDaoJpa target = (FlowInputStepDaoJpa)state[0];
		int flowInputStepId = Conversions.intValue(state[1]);
		return Conversions.booleanObject(FlowInputStepDaoJpa.deleteById_aroundBody10(target, flowInputStepId, (org.aspectj.lang.JoinPoint)state[2]));
	}
}
