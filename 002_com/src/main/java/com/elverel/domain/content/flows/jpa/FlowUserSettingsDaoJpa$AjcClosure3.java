/*
 * Resumes a getFlowSettingsByFlowIdForUser call using only the captured state. state[0] supplies
 * the target, slots 1 to 3 the boxed project, flow and user ids, and state[4] the join point.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.runtime.internal.AroundClosure;

public  class FlowUserSettingsDaoJpa$AjcClosure3 extends AroundClosure {
	public FlowUserSettingsDaoJpa$AjcClosure3(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
	    // target comes from the captured state
	    FlowUserSettingsDaoJpa ajc$this = (FlowUserSettingsDaoJpa) state[0];
	    int projectId = org.aspectj.runtime.internal.Conversions.intValue(state[1]);
	    int flowId = org.aspectj.runtime.internal.Conversions.intValue(state[2]);
	    int userId = org.aspectj.runtime.internal.Conversions.intValue(state[3]);
	    org.aspectj.lang.JoinPoint joinPoint = (org.aspectj.lang.JoinPoint) state[4];
		// Since run ignores its args array, the ids stored at capture time are always the ones
		// passed to the body.
		return FlowUserSettingsDaoJpa.getFlowSettingsByFlowIdForUser_aroundBody2( ajc$this, projectId, flowId, userId, joinPoint);
	}
}
