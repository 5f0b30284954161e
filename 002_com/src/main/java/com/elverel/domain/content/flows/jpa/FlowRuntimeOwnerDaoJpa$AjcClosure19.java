/*
 * Resumes a findInvalidRuntimeOwners call keyed by a user id. run takes the target from state[0],
 * unboxes the user id from state[1], and passes it with the join point to the static body method.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.runtime.internal.AroundClosure;

public  class FlowRuntimeOwnerDaoJpa$AjcClosure19 extends AroundClosure {
	public FlowRuntimeOwnerDaoJpa$AjcClosure19(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
	    // target comes from the captured state
	    FlowRuntimeOwnerDaoJpa ajc$this = (FlowRuntimeOwnerDaoJpa) state[0];
	    int userId = org.aspectj.runtime.internal.Conversions.intValue(state[1]);
	    org.aspectj.lang.JoinPoint joinPoint = (org.aspectj.lang.JoinPoint) state[2];
		// args is not read in run, so any arguments supplied to proceed do not reach this body.
		return FlowRuntimeOwnerDaoJpa.findInvalidRuntimeOwners_aroundBody18( ajc$this, userId, joinPoint);
	}
}
