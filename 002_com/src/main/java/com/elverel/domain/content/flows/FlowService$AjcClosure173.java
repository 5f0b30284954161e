/*
 * Calls FlowService.setPendingExtractEncryptionStateForDisabledEncryption_aroundBody172 and boxes
 * its int result to Integer as run's return value.
 */
package com.elverel.domain.content.flows;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure173 extends AroundClosure {

	public FlowService$AjcClosure173(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// The receiver comes from run's args, while the int and the join point still come from
		// state.
		FlowService arg0 = (FlowService) args[0];
		int arg1 = Conversions.intValue(state[1]);
		JoinPoint arg2 = (JoinPoint) state[2];
		Object ret = Conversions.intObject(com.elverel.domain.content.flows.FlowService.setPendingExtractEncryptionStateForDisabledEncryption_aroundBody172(arg0, arg1, arg2));
		return ret;
	}
}
