/*
 * Calls FlowService.setPendingRekeyEncryptionStateForEncryptedFlowExtracts_aroundBody190, taking
 * all three values from the captured state.
 */
package com.elverel.domain.content.flows;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure191 extends AroundClosure {

	public FlowService$AjcClosure191(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		FlowService arg0 = (FlowService) state[0];
		int arg1 = Conversions.intValue(state[1]);
		JoinPoint arg2 = (JoinPoint) state[2];
		// The body's result is returned unchanged, and run's args are never read.
		Object ret = com.elverel.domain.content.flows.FlowService.setPendingRekeyEncryptionStateForEncryptedFlowExtracts_aroundBody190(arg0, arg1, arg2);
		return ret;
	}
}
