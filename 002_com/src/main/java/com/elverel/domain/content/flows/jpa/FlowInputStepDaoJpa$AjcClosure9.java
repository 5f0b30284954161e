/*
 * Lets AspectJ around advice proceed into FlowInputStepDaoJpa.deleteById_aroundBody8 and returns
 * its boolean result boxed.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowInputStepDaoJpa$AjcClosure9 extends AroundClosure {

	public FlowInputStepDaoJpa$AjcClosure9(Object[] args) {
		super(args);
	}

	/**
	 * The target is taken from args, the id from state[1]; the boolean result is boxed so that run
	 * can return Object.
	 */
	public Object run(Object[] args) {
		Object[] state = ((Object[])this.state);
		FlowInputStepDaoJpa target = (FlowInputStepDaoJpa)args[0];
		int flowInputStepId = Conversions.intValue(state[1]);
		return Conversions.booleanObject(FlowInputStepDaoJpa.deleteById_aroundBody8(target, flowInputStepId, (org.aspectj.lang.JoinPoint)state[2]));
	}
}
