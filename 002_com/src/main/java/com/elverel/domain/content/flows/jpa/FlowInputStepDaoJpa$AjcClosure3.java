/*
 * Lets AspectJ around advice proceed into FlowInputStepDaoJpa.findByFlowId_aroundBody2 with a
 * stored flowId and join point.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowInputStepDaoJpa$AjcClosure3 extends AroundClosure {

	public FlowInputStepDaoJpa$AjcClosure3(Object[] args) {
		super(args);
	}

	/**
	 * Every value is read from state: the target at 0, flowId unboxed at 1 and the join point at
	 * 2.
	 */
	public Object run(Object[] args) {
		Object[] state = ((Object[])this.state);
		FlowInputStepDaoJpa target = (FlowInputStepDaoJpa)state[0];
		int flowId = Conversions.intValue(state[1]);
		return FlowInputStepDaoJpa.findByFlowId_aroundBody2(target, flowId, (org.aspectj.lang.JoinPoint)state[2]);
	}
}
