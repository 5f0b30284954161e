/*
 * Calls FlowService.unsetPendingExtractEncryptionStateOnSite_aroundBody176 with an int and an
 * ExtractEncryptionState from state, and returns the body's int boxed as Integer.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.content.extracts.ExtractEncryptionState;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure177 extends AroundClosure {

	public FlowService$AjcClosure177(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// The receiver comes from run's args, not from state[0], so the caller of run decides
		// which instance is used.
		FlowService arg0 = (FlowService) args[0];
		int arg1 = Conversions.intValue(state[1]);
		ExtractEncryptionState arg2 = (ExtractEncryptionState) state[2];
		JoinPoint arg3 = (JoinPoint) state[3];
		Object ret = Conversions.intObject(com.elverel.domain.content.flows.FlowService.unsetPendingExtractEncryptionStateOnSite_aroundBody176(arg0, arg1, arg2, arg3));
		return ret;
	}
}
