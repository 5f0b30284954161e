/*
 * Calls FlowService.setPendingExtractEncryptionStateForEnforcedEncryption_aroundBody168 for around
 * advice. Its int result is boxed to Integer so that run can return it as an Object.
 */
package com.elverel.domain.content.flows;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure169 extends AroundClosure {

	public FlowService$AjcClosure169(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// The receiver is taken from run's args rather than from state.
		FlowService arg0 = (FlowService) args[0];
		int arg1 = Conversions.intValue(state[1]);
		JoinPoint arg2 = (JoinPoint) state[2];
		Object ret = Conversions.intObject(com.elverel.domain.content.flows.FlowService.setPendingExtractEncryptionStateForEnforcedEncryption_aroundBody168(arg0, arg1, arg2));
		return ret;
	}
}
