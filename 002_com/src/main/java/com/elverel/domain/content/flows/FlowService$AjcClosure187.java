/*
 * Calls FlowService.getAllGraphImageDataIds_aroundBody186 and returns its object result as is.
 */
package com.elverel.domain.content.flows;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowService$AjcClosure187 extends AroundClosure {

	public FlowService$AjcClosure187(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// The receiver is read from state here, and run's args are ignored.
		FlowService arg0 = (FlowService) state[0];
		JoinPoint arg1 = (JoinPoint) state[1];
		Object ret = com.elverel.domain.content.flows.FlowService.getAllGraphImageDataIds_aroundBody186(arg0, arg1);
		return ret;
	}
}
