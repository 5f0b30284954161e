/*
 * Resumes a deleteById call using only the captured state: the target from state[0], the id from
 * state[1] and the join point from state[2], all passed to the static body method.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.runtime.internal.AroundClosure;

public  class FlowRuntimeOwnerDaoJpa$AjcClosure27 extends AroundClosure {
	public FlowRuntimeOwnerDaoJpa$AjcClosure27(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
	    // target comes from the captured state
	    FlowRuntimeOwnerDaoJpa ajc$this = (FlowRuntimeOwnerDaoJpa) state[0];
	    int id = org.aspectj.runtime.internal.Conversions.intValue(state[1]);
	    org.aspectj.lang.JoinPoint joinPoint = (org.aspectj.lang.JoinPoint) state[2];
		// Conversions.booleanObject boxes the boolean result. The args array passed to run is
		// ignored.
		return org.aspectj.runtime.internal.Conversions.booleanObject(FlowRuntimeOwnerDaoJpa.deleteById_aroundBody26( ajc$this, id, joinPoint));
	}
}
