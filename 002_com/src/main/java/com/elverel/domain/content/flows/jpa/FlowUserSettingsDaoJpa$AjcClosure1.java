/*
 * Resumes a getFlowSettingsByFlowIdForUser call on FlowUserSettingsDaoJpa. run takes the target
 * from args[0], unboxes the project, flow and user ids from state slots 1 to 3, and calls the
 * static body method with the join point from state[4].
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.runtime.internal.AroundClosure;

public  class FlowUserSettingsDaoJpa$AjcClosure1 extends AroundClosure {
	public FlowUserSettingsDaoJpa$AjcClosure1(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
	    // target comes from the proceed arguments
	    FlowUserSettingsDaoJpa ajc$this = (FlowUserSettingsDaoJpa) args[0];
	    int projectId = org.aspectj.runtime.internal.Conversions.intValue(state[1]);
	    int flowId = org.aspectj.runtime.internal.Conversions.intValue(state[2]);
	    int userId = org.aspectj.runtime.internal.Conversions.intValue(state[3]);
	    org.aspectj.lang.JoinPoint joinPoint = (org.aspectj.lang.JoinPoint) state[4];
		// The three ids keep their order, project then flow then user, matching the body method's
		// parameters.
		return FlowUserSettingsDaoJpa.getFlowSettingsByFlowIdForUser_aroundBody0( ajc$this, projectId, flowId, userId, joinPoint);
	}
}
