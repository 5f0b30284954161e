/*
 * Calls FlowService.auditExtractEncryptionAction_aroundBody156 with six captured values and
 * returns null.
 */
package com.elverel.domain.content.flows;

import com.elverel.model.auditing.HistoricalEventType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure157 extends AroundClosure {

	public FlowService$AjcClosure157(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		FlowService arg0 = (FlowService) state[0];
		// Slot 1 holds a second FlowService value that the body takes as its own parameter after
		// slot 0. Each cast depends on this exact slot order, so a swapped slot would throw
		// ClassCastException.
		FlowService arg1 = (FlowService) state[1];
		int arg2 = Conversions.intValue(state[2]);
		String arg3 = (String) state[3];
		HistoricalEventType arg4 = (HistoricalEventType) state[4];
		JoinPoint arg5 = (JoinPoint) state[5];
		com.elverel.domain.content.flows.FlowService.auditExtractEncryptionAction_aroundBody156(arg0, arg1, arg2, arg3, arg4, arg5);
		return null;
	}
}
