/*
 * Calls FlowService.hasVersionsWithExtracts_aroundBody18 with two FlowService slots, two ints and
 * the join point, all read from state.
 */
package com.elverel.domain.content.flows;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure19 extends AroundClosure {

	public FlowService$AjcClosure19(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		FlowService arg0 = (FlowService) state[0];
		FlowService arg1 = (FlowService) state[1];
		int arg2 = Conversions.intValue(state[2]);
		int arg3 = Conversions.intValue(state[3]);
		JoinPoint arg4 = (JoinPoint) state[4];
		// The body returns a primitive boolean, which is boxed to Boolean so that run can return
		// it as an Object.
		Object ret = Conversions.booleanObject(com.elverel.domain.content.flows.FlowService.hasVersionsWithExtracts_aroundBody18(arg0, arg1, arg2, arg3, arg4));
		return ret;
	}
}
