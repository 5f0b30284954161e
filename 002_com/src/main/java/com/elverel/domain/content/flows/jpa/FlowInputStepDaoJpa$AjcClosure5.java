/*
 * Lets AspectJ around advice proceed into the void FlowInputStepDaoJpa.deleteByFlowId_aroundBody4
 * with a stored flowId.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowInputStepDaoJpa$AjcClosure5 extends AroundClosure {

	public FlowInputStepDaoJpa$AjcClosure5(Object[] args) {
		super(args);
	}

	/**
	 * The target comes from args; because the body returns nothing, run returns null to meet its
	 * Object return type.
	 */
	public Object run(Object[] args) {
		Object[] state = ((Object[])this.state);
		FlowInputStepDaoJpa target = (FlowInputStepDaoJpa)args[0];
		int flowId = Conversions.intValue(state[1]);
		FlowInputStepDaoJpa.deleteByFlowId_aroundBody4(target, flowId, (org.aspectj.lang.JoinPoint)state[2]);
		return null;
	}
}
