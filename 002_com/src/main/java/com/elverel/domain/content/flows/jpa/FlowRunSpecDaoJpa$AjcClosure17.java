/*
 * Continues a getFlowRunSpecs call by passing an Integer, a Flow, a List, a TriggerType and the
 * JoinPoint to getFlowRunSpecs_aroundBody16 and returning its result.
 */
package com.elverel.domain.content.flows.jpa;

import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.content.flows.entity.TriggerType;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowRunSpecDaoJpa$AjcClosure17 extends AroundClosure {

	public FlowRunSpecDaoJpa$AjcClosure17(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The Integer is cast, not unboxed, so a null there reaches the callee as null, and the
		// target is taken from args[0].
		return FlowRunSpecDaoJpa.getFlowRunSpecs_aroundBody16((FlowRunSpecDaoJpa) args[0], (Integer) state[1], (Flow) state[2], (List) state[3], (TriggerType) state[4], (JoinPoint) state[5]);
	}
}
