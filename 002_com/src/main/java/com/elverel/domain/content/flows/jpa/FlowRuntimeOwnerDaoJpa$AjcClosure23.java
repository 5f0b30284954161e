/*
 * Continues a deleteByFlowId call with every input taken from the captured state: the target from
 * state[0], the flow id from state[1] and the join point from state[2].
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.runtime.internal.AroundClosure;

public  class FlowRuntimeOwnerDaoJpa$AjcClosure23 extends AroundClosure {
	public FlowRuntimeOwnerDaoJpa$AjcClosure23(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
	    // target comes from the captured state
	    FlowRuntimeOwnerDaoJpa ajc$this = (FlowRuntimeOwnerDaoJpa) state[0];
	    int flowId = org.aspectj.runtime.internal.Conversions.intValue(state[1]);
	    org.aspectj.lang.JoinPoint joinPoint = (org.aspectj.lang.JoinPoint) state[2];
		// The int from the body is boxed with Conversions.intObject. The args parameter of run is
		// never used.
		return org.aspectj.runtime.internal.Conversions.intObject(FlowRuntimeOwnerDaoJpa.deleteByFlowId_aroundBody22( ajc$this, flowId, joinPoint));
	}
}
