/*
 * Continues a getFlowRunSpecsForFlows call by passing the stored List and JoinPoint to
 * getFlowRunSpecsForFlows_aroundBody20, with the target taken from run's args[0].
 */
package com.elverel.domain.content.flows.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowRunSpecDaoJpa$AjcClosure21 extends AroundClosure {

	public FlowRunSpecDaoJpa$AjcClosure21(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		return FlowRunSpecDaoJpa.getFlowRunSpecsForFlows_aroundBody20((FlowRunSpecDaoJpa) args[0], (List) state[1], (JoinPoint) state[2]);
	}
}
