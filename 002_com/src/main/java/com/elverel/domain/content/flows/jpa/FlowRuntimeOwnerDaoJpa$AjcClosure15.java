/*
 * Continues a deleteByFlowOutputStepIds call with the target read from state[0] rather than from
 * the proceed arguments. It then runs the static body method with the stored step ids and join
 * point.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.runtime.internal.AroundClosure;

public  class FlowRuntimeOwnerDaoJpa$AjcClosure15 extends AroundClosure {
	public FlowRuntimeOwnerDaoJpa$AjcClosure15(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
	    // target comes from the captured state
	    FlowRuntimeOwnerDaoJpa ajc$this = (FlowRuntimeOwnerDaoJpa) state[0];
	    java.util.Collection outputStepIds = (java.util.Collection) state[1];
	    org.aspectj.lang.JoinPoint joinPoint = (org.aspectj.lang.JoinPoint) state[2];
		// The body's int result is boxed by Conversions.intObject, since run must return an
		// Object.
		return org.aspectj.runtime.internal.Conversions.intObject(FlowRuntimeOwnerDaoJpa.deleteByFlowOutputStepIds_aroundBody14( ajc$this,  outputStepIds, joinPoint));
	}
}
