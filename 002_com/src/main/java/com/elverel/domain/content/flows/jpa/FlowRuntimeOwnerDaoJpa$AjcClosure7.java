/*
 * Resumes a findByFlowIdAndFlowOutputStepId call where the target also comes from state. state[0]
 * is the target, slots 1 to 3 hold the boxed project, flow and output step ids, and state[4] holds
 * the join point.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.runtime.internal.AroundClosure;

public  class FlowRuntimeOwnerDaoJpa$AjcClosure7 extends AroundClosure {
	public FlowRuntimeOwnerDaoJpa$AjcClosure7(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
	    // target comes from the captured state
	    FlowRuntimeOwnerDaoJpa ajc$this = (FlowRuntimeOwnerDaoJpa) state[0];
	    int projectId = org.aspectj.runtime.internal.Conversions.intValue(state[1]);
	    int flowId = org.aspectj.runtime.internal.Conversions.intValue(state[2]);
	    int flowOutputStepId = org.aspectj.runtime.internal.Conversions.intValue(state[3]);
	    org.aspectj.lang.JoinPoint joinPoint = (org.aspectj.lang.JoinPoint) state[4];
		// The args parameter of run is not used, so proceed arguments cannot change the ids passed
		// here.
		return FlowRuntimeOwnerDaoJpa.findByFlowIdAndFlowOutputStepId_aroundBody6( ajc$this, projectId, flowId, flowOutputStepId, joinPoint);
	}
}
