/*
 * Lets AspectJ around advice proceed into FlowInputStepDaoJpa.findByFlowId_aroundBody0 with a
 * stored flowId and join point.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowInputStepDaoJpa$AjcClosure1 extends AroundClosure {

	public FlowInputStepDaoJpa$AjcClosure1(Object[] args) {
		super(args);
	}

	/**
	 * The target is taken from the args passed to run; flowId is unboxed from state[1], and the
	 * join point is state[2].
	 */
	public Object run(Object[] args) {
		Object[] state = ((Object[])this.state);
		FlowInputStepDaoJpa target = (FlowInputStepDaoJpa)args[0];
		int flowId = Conversions.intValue(state[1]);
		return FlowInputStepDaoJpa.findByFlowId_aroundBody0(target, flowId, (org.aspectj.lang.JoinPoint)state[2]);
	}
}
