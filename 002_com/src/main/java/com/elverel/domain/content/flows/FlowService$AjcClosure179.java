/*
 * Calls FlowService.unsetPendingExtractEncryptionStateOnSite_aroundBody178 with four values that
 * all come from the closure state.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.content.extracts.ExtractEncryptionState;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure179 extends AroundClosure {

	public FlowService$AjcClosure179(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		FlowService arg0 = (FlowService) state[0];
		int arg1 = Conversions.intValue(state[1]);
		ExtractEncryptionState arg2 = (ExtractEncryptionState) state[2];
		JoinPoint arg3 = (JoinPoint) state[3];
		// The body's int result is boxed with Conversions so that run can return it as an Object.
		// The args passed to run are ignored.
		Object ret = Conversions.intObject(com.elverel.domain.content.flows.FlowService.unsetPendingExtractEncryptionStateOnSite_aroundBody178(arg0, arg1, arg2, arg3));
		return ret;
	}
}
