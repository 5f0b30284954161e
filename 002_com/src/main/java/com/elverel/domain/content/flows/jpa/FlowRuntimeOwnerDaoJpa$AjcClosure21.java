/*
 * Continues a deleteByFlowId call from around advice. run uses args[0] as the target, unboxes the
 * flow id from state[1], and calls the static body method with that id and the join point.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.runtime.internal.AroundClosure;

public  class FlowRuntimeOwnerDaoJpa$AjcClosure21 extends AroundClosure {
	public FlowRuntimeOwnerDaoJpa$AjcClosure21(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
	    // target comes from the proceed arguments
	    FlowRuntimeOwnerDaoJpa ajc$this = (FlowRuntimeOwnerDaoJpa) args[0];
	    int flowId = org.aspectj.runtime.internal.Conversions.intValue(state[1]);
	    org.aspectj.lang.JoinPoint joinPoint = (org.aspectj.lang.JoinPoint) state[2];
		// The body's int result is boxed by Conversions.intObject so that run can return it as an
		// Object.
		return org.aspectj.runtime.internal.Conversions.intObject(FlowRuntimeOwnerDaoJpa.deleteByFlowId_aroundBody20( ajc$this, flowId, joinPoint));
	}
}
