/*
 * Calls FlowService.getAllGraphImageDataIds_aroundBody184 and returns its result unchanged.
 */
package com.elverel.domain.content.flows;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowService$AjcClosure185 extends AroundClosure {

	public FlowService$AjcClosure185(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// The receiver comes from run's args, and only the join point comes from state.
		FlowService arg0 = (FlowService) args[0];
		JoinPoint arg1 = (JoinPoint) state[1];
		Object ret = com.elverel.domain.content.flows.FlowService.getAllGraphImageDataIds_aroundBody184(arg0, arg1);
		return ret;
	}
}
