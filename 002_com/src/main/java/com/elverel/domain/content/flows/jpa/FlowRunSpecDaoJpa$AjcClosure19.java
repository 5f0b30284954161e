/*
 * Continues a getFlowRunSpecs call by passing the target and every argument stored in state, in
 * order, to getFlowRunSpecs_aroundBody18.
 */
package com.elverel.domain.content.flows.jpa;

import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.content.flows.entity.TriggerType;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowRunSpecDaoJpa$AjcClosure19 extends AroundClosure {

	public FlowRunSpecDaoJpa$AjcClosure19(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Index 5 of state must hold the JoinPoint, and indexes 1 to 4 follow the callee's
		// parameter order.
		return FlowRunSpecDaoJpa.getFlowRunSpecs_aroundBody18((FlowRunSpecDaoJpa) state[0], (Integer) state[1], (Flow) state[2], (List) state[3], (TriggerType) state[4], (JoinPoint) state[5]);
	}
}
