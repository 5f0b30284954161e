/*
 * Continues a findForFlow call. run takes the target from args[0], unboxes the flow id and page
 * number from state[1] and state[2], and passes them with the join point to the static body
 * method.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.runtime.internal.AroundClosure;

public  class FlowRuntimeOwnerDaoJpa$AjcClosure9 extends AroundClosure {
	public FlowRuntimeOwnerDaoJpa$AjcClosure9(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
	    // target comes from the proceed arguments
	    FlowRuntimeOwnerDaoJpa ajc$this = (FlowRuntimeOwnerDaoJpa) args[0];
	    int flowId = org.aspectj.runtime.internal.Conversions.intValue(state[1]);
	    // The page number is passed on unchanged; this closure does no range check on it.
	    int pageNumber = org.aspectj.runtime.internal.Conversions.intValue(state[2]);
	    org.aspectj.lang.JoinPoint joinPoint = (org.aspectj.lang.JoinPoint) state[3];
		return FlowRuntimeOwnerDaoJpa.findForFlow_aroundBody8( ajc$this, flowId,  pageNumber, joinPoint);
	}
}
