/*
 * Lets AspectJ around advice proceed into the void FlowInputStepDaoJpa.deleteByFlowId_aroundBody6
 * with a stored flowId.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowInputStepDaoJpa$AjcClosure7 extends AroundClosure {

	public FlowInputStepDaoJpa$AjcClosure7(Object[] args) {
		super(args);
	}

	/**
	 * The target, flowId and join point are all read from state, and run returns null because the
	 * body is void.
	 */
	public Object run(Object[] args) {
		Object[] state = ((Object[])this.state);
		FlowInputStepDaoJpa target = (FlowInputStepDaoJpa)state[0];
		int flowId = Conversions.intValue(state[1]);
		FlowInputStepDaoJpa.deleteByFlowId_aroundBody6(target, flowId, (org.aspectj.lang.JoinPoint)state[2]);
		return null;
	}
}
