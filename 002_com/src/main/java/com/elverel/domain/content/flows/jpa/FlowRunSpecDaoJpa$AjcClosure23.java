/*
 * Continues a getFlowRunSpecsForFlows call by reading the target, the List and the JoinPoint from
 * state indexes 0, 1 and 2 and returning what getFlowRunSpecsForFlows_aroundBody22 returns.
 */
package com.elverel.domain.content.flows.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowRunSpecDaoJpa$AjcClosure23 extends AroundClosure {

	public FlowRunSpecDaoJpa$AjcClosure23(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		return FlowRunSpecDaoJpa.getFlowRunSpecsForFlows_aroundBody22((FlowRunSpecDaoJpa) state[0], (List) state[1], (JoinPoint) state[2]);
	}
}
