/*
 * Resumes an advised getFlowRuntimeOwnersForTableIds call. run unpacks the step id, the table ids
 * and the join point from the captured state, and passes them with the target to the static body
 * method.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.runtime.internal.AroundClosure;

public  class FlowRuntimeOwnerDaoJpa$AjcClosure1 extends AroundClosure{
	public FlowRuntimeOwnerDaoJpa$AjcClosure1(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
	    // target comes from the proceed arguments
	    FlowRuntimeOwnerDaoJpa ajc$this = (FlowRuntimeOwnerDaoJpa) args[0];
	    // The id is held boxed in state[1], and Conversions.intValue turns it back into an int;
	    // state[0] is not read because the target comes from args.
	    int flowStepId = org.aspectj.runtime.internal.Conversions.intValue(state[1]);
	    java.util.Collection tableIds = (java.util.Collection) state[2];
	    org.aspectj.lang.JoinPoint joinPoint = (org.aspectj.lang.JoinPoint) state[3];
		return FlowRuntimeOwnerDaoJpa.getFlowRuntimeOwnersForTableIds_aroundBody0( ajc$this, flowStepId,  tableIds, joinPoint);
	}
}
