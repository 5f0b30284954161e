/*
 * Calls FlowService.getAllThumbnailDataIds_aroundBody182 and returns its object result as is.
 */
package com.elverel.domain.content.flows;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowService$AjcClosure183 extends AroundClosure {

	public FlowService$AjcClosure183(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Both values are read from state, and run's args are not used.
		FlowService arg0 = (FlowService) state[0];
		JoinPoint arg1 = (JoinPoint) state[1];
		Object ret = com.elverel.domain.content.flows.FlowService.getAllThumbnailDataIds_aroundBody182(arg0, arg1);
		return ret;
	}
}
