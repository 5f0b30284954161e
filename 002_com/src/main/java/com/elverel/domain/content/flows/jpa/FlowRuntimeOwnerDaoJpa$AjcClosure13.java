/*
 * Continues a deleteByFlowOutputStepIds call from around advice. run takes the target from args,
 * takes the output step ids and the join point from state, and calls the static body method.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.runtime.internal.AroundClosure;

public  class FlowRuntimeOwnerDaoJpa$AjcClosure13 extends AroundClosure {
	public FlowRuntimeOwnerDaoJpa$AjcClosure13(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
	    // target comes from the proceed arguments
	    FlowRuntimeOwnerDaoJpa ajc$this = (FlowRuntimeOwnerDaoJpa) args[0];
	    java.util.Collection outputStepIds = (java.util.Collection) state[1];
	    org.aspectj.lang.JoinPoint joinPoint = (org.aspectj.lang.JoinPoint) state[2];
		// The body returns a primitive int, so Conversions.intObject boxes it to fit run's Object
		// return type.
		return org.aspectj.runtime.internal.Conversions.intObject(FlowRuntimeOwnerDaoJpa.deleteByFlowOutputStepIds_aroundBody12( ajc$this,  outputStepIds, joinPoint));
	}
}
