/*
 * Lets around advice continue a findForFlow call. run rebuilds the flow id, the page number and
 * the join point from the captured state, then returns whatever the static body method returns.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.runtime.internal.AroundClosure;

public  class FlowRuntimeOwnerDaoJpa$AjcClosure11 extends AroundClosure {
	public FlowRuntimeOwnerDaoJpa$AjcClosure11(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
	    // target comes from the captured state
	    FlowRuntimeOwnerDaoJpa ajc$this = (FlowRuntimeOwnerDaoJpa) state[0];
	    // Slots 1 and 2 hold boxed ints, which are unboxed in the order the body method's
	    // parameters expect.
	    int flowId = org.aspectj.runtime.internal.Conversions.intValue(state[1]);
	    int pageNumber = org.aspectj.runtime.internal.Conversions.intValue(state[2]);
	    org.aspectj.lang.JoinPoint joinPoint = (org.aspectj.lang.JoinPoint) state[3];
		return FlowRuntimeOwnerDaoJpa.findForFlow_aroundBody10( ajc$this, flowId,  pageNumber, joinPoint);
	}
}
