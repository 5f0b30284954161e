/*
 * Calls FlowService.markFlowRunAsCancelled_aroundBody152 with captured values and returns null,
 * since the body returns nothing.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure153 extends AroundClosure {

	public FlowService$AjcClosure153(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// The receiver comes from run's own args, not from state[0], so the caller of run chooses
		// the instance.
		FlowService arg0 = (FlowService) args[0];
		IAuthenticatedUser arg1 = (IAuthenticatedUser) state[1];
		int arg2 = Conversions.intValue(state[2]);
		JoinPoint arg3 = (JoinPoint) state[3];
		com.elverel.domain.content.flows.FlowService.markFlowRunAsCancelled_aroundBody152(arg0, arg1, arg2, arg3);
		return null;
	}
}
