/*
 * Calls FlowService.setPendingExtractEncryptionStateForDisabledEncryption_aroundBody174 using only
 * captured state, including the receiver.
 */
package com.elverel.domain.content.flows;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure175 extends AroundClosure {

	public FlowService$AjcClosure175(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		FlowService arg0 = (FlowService) state[0];
		int arg1 = Conversions.intValue(state[1]);
		JoinPoint arg2 = (JoinPoint) state[2];
		// The int result is boxed to Integer because run returns Object. run's own args are never
		// read.
		Object ret = Conversions.intObject(com.elverel.domain.content.flows.FlowService.setPendingExtractEncryptionStateForDisabledEncryption_aroundBody174(arg0, arg1, arg2));
		return ret;
	}
}
