/*
 * Calls FlowService.setPendingExtractEncryptionStateForEnforcedEncryption_aroundBody170, taking
 * the receiver, an int and the join point from state.
 */
package com.elverel.domain.content.flows;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure171 extends AroundClosure {

	public FlowService$AjcClosure171(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		FlowService arg0 = (FlowService) state[0];
		int arg1 = Conversions.intValue(state[1]);
		JoinPoint arg2 = (JoinPoint) state[2];
		// The body's int result is boxed to Integer, because run can only return an Object.
		Object ret = Conversions.intObject(com.elverel.domain.content.flows.FlowService.setPendingExtractEncryptionStateForEnforcedEncryption_aroundBody170(arg0, arg1, arg2));
		return ret;
	}
}
