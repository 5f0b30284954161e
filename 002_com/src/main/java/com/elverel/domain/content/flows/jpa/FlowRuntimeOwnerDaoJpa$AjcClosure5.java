/*
 * Resumes a findByFlowIdAndFlowOutputStepId call from around advice. run takes the target from
 * args[0], unboxes the project, flow and output step ids from state slots 1 to 3, and calls the
 * static body method.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.runtime.internal.AroundClosure;

public  class FlowRuntimeOwnerDaoJpa$AjcClosure5 extends AroundClosure {
	public FlowRuntimeOwnerDaoJpa$AjcClosure5(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
	    // target comes from the proceed arguments
	    FlowRuntimeOwnerDaoJpa ajc$this = (FlowRuntimeOwnerDaoJpa) args[0];
	    int projectId = org.aspectj.runtime.internal.Conversions.intValue(state[1]);
	    int flowId = org.aspectj.runtime.internal.Conversions.intValue(state[2]);
	    int flowOutputStepId = org.aspectj.runtime.internal.Conversions.intValue(state[3]);
	    // The join point sits in the last slot, state[4], after the three ids.
	    org.aspectj.lang.JoinPoint joinPoint = (org.aspectj.lang.JoinPoint) state[4];
		// Arguments are passed in the order they were read: project id, then flow id, then output
		// step id.
		return FlowRuntimeOwnerDaoJpa.findByFlowIdAndFlowOutputStepId_aroundBody4( ajc$this, projectId, flowId, flowOutputStepId, joinPoint);
	}
}
