/*
 * Holds twelve captured values for FlowService.createRunFlowTask_aroundBody150. When run is
 * called, it unpacks them by slot and calls that static body. Slots 2, 3 and 4 are unboxed to
 * primitives, while slots 5 and 8 stay as Boolean objects that may be null.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.content.flows.subscriptions.SubscriptionFlowParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure151 extends AroundClosure {

	public FlowService$AjcClosure151(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		FlowService arg0 = (FlowService) state[0];
		IAuthenticatedUser arg1 = (IAuthenticatedUser) state[1];
		int arg2 = Conversions.intValue(state[2]);
		int arg3 = Conversions.intValue(state[3]);
		boolean arg4 = Conversions.booleanValue(state[4]);
		Boolean arg5 = (Boolean) state[5];
		List arg6 = (List) state[6];
		Map arg7 = (Map) state[7];
		Boolean arg8 = (Boolean) state[8];
		SubscriptionFlowParams arg9 = (SubscriptionFlowParams) state[9];
		Set arg10 = (Set) state[10];
		JoinPoint arg11 = (JoinPoint) state[11];
		// The body returns a primitive int, which is boxed to Integer here because run must return
		// an Object.
		Object ret = Conversions.intObject(com.elverel.domain.content.flows.FlowService.createRunFlowTask_aroundBody150(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10, arg11));
		return ret;
	}
}
