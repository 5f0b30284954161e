/*
 * Resumes a deleteById call. run reads the target from args[0], unboxes the id from state[1],
 * takes the join point from state[2], and calls the static body method.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.runtime.internal.AroundClosure;

public  class FlowRuntimeOwnerDaoJpa$AjcClosure25 extends AroundClosure {
	public FlowRuntimeOwnerDaoJpa$AjcClosure25(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
	    // target comes from the proceed arguments
	    FlowRuntimeOwnerDaoJpa ajc$this = (FlowRuntimeOwnerDaoJpa) args[0];
	    int id = org.aspectj.runtime.internal.Conversions.intValue(state[1]);
	    org.aspectj.lang.JoinPoint joinPoint = (org.aspectj.lang.JoinPoint) state[2];
		// The body returns a primitive boolean, which Conversions.booleanObject wraps so that run
		// can return it as an Object.
		return org.aspectj.runtime.internal.Conversions.booleanObject(FlowRuntimeOwnerDaoJpa.deleteById_aroundBody24( ajc$this, id, joinPoint));
	}
}
