/*
 * Resumes a getFlowRuntimeOwnersForTableIds call with all inputs taken from the captured state.
 * The target, the flow id, the table id collection and the join point go to the static body
 * method.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.runtime.internal.AroundClosure;

public  class FlowRuntimeOwnerDaoJpa$AjcClosure3 extends AroundClosure {
	public FlowRuntimeOwnerDaoJpa$AjcClosure3(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
	    // target comes from the captured state
	    FlowRuntimeOwnerDaoJpa ajc$this = (FlowRuntimeOwnerDaoJpa) state[0];
	    int flowId = org.aspectj.runtime.internal.Conversions.intValue(state[1]);
	    // The table ids are cast to a raw Collection; run does not inspect them before the call.
	    java.util.Collection tableIds = (java.util.Collection) state[2];
	    org.aspectj.lang.JoinPoint joinPoint = (org.aspectj.lang.JoinPoint) state[3];
		return FlowRuntimeOwnerDaoJpa.getFlowRuntimeOwnersForTableIds_aroundBody2( ajc$this, flowId,  tableIds, joinPoint);
	}
}
