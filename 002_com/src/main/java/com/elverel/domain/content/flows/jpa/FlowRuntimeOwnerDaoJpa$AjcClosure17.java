/*
 * Resumes a findInvalidRuntimeOwners call keyed by a flow output step id. run unboxes that id from
 * state[1], takes the join point from state[2] and the target from args[0], then calls the static
 * body method.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.runtime.internal.AroundClosure;

public  class FlowRuntimeOwnerDaoJpa$AjcClosure17 extends AroundClosure {
	public FlowRuntimeOwnerDaoJpa$AjcClosure17(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
	    // target comes from the proceed arguments
	    FlowRuntimeOwnerDaoJpa ajc$this = (FlowRuntimeOwnerDaoJpa) args[0];
	    int flowOutputStepId = org.aspectj.runtime.internal.Conversions.intValue(state[1]);
	    org.aspectj.lang.JoinPoint joinPoint = (org.aspectj.lang.JoinPoint) state[2];
		// Only state slots 1 and 2 are read here; state[0] is skipped because the target comes
		// from args.
		return FlowRuntimeOwnerDaoJpa.findInvalidRuntimeOwners_aroundBody16( ajc$this, flowOutputStepId, joinPoint);
	}
}
