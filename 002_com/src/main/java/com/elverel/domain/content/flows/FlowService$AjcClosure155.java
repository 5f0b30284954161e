/*
 * Unpacks four captured values, including the receiver, and calls
 * FlowService.markFlowRunAsCancelled_aroundBody154. run ignores its own args and returns null
 * because the body has no result.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure155 extends AroundClosure {

	public FlowService$AjcClosure155(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		FlowService arg0 = (FlowService) state[0];
		IAuthenticatedUser arg1 = (IAuthenticatedUser) state[1];
		// The int is stored boxed in state and is unboxed here.
		int arg2 = Conversions.intValue(state[2]);
		JoinPoint arg3 = (JoinPoint) state[3];
		com.elverel.domain.content.flows.FlowService.markFlowRunAsCancelled_aroundBody154(arg0, arg1, arg2, arg3);
		return null;
	}
}
