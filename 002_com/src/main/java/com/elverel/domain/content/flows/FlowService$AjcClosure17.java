/*
 * Calls FlowService.lockSiteAndFlowForEncryptionSetting_aroundBody16 with five captured values:
 * two FlowService slots, an int and a Flow. It returns the body's object result unchanged.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.content.flows.entity.Flow;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure17 extends AroundClosure {

	public FlowService$AjcClosure17(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		FlowService arg0 = (FlowService) state[0];
		FlowService arg1 = (FlowService) state[1];
		// Unboxed from the state's boxed int; slot order must match the body's parameters.
		int arg2 = Conversions.intValue(state[2]);
		Flow arg3 = (Flow) state[3];
		JoinPoint arg4 = (JoinPoint) state[4];
		Object ret = com.elverel.domain.content.flows.FlowService.lockSiteAndFlowForEncryptionSetting_aroundBody16(arg0, arg1, arg2, arg3, arg4);
		return ret;
	}
}
