/*
 * Calls FlowService.auditExtractEncryptionAction_aroundBody164 with six values taken from the
 * closure state and returns null, since the body returns nothing.
 */
package com.elverel.domain.content.flows;

import com.elverel.model.auditing.HistoricalEventType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure165 extends AroundClosure {

	public FlowService$AjcClosure165(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		FlowService arg0 = (FlowService) state[0];
		// Slot 1 is a second FlowService parameter, separate from slot 0. Both are read from
		// state, and the body receives them in that order.
		FlowService arg1 = (FlowService) state[1];
		int arg2 = Conversions.intValue(state[2]);
		String arg3 = (String) state[3];
		HistoricalEventType arg4 = (HistoricalEventType) state[4];
		JoinPoint arg5 = (JoinPoint) state[5];
		com.elverel.domain.content.flows.FlowService.auditExtractEncryptionAction_aroundBody164(arg0, arg1, arg2, arg3, arg4, arg5);
		return null;
	}
}
