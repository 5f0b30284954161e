/*
 * Unpacks six captured slots, two of them FlowService values, and calls
 * FlowService.auditExtractEncryptionAction_aroundBody160. It returns null because that body gives
 * no result.
 */
package com.elverel.domain.content.flows;

import com.elverel.model.auditing.HistoricalEventType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure161 extends AroundClosure {

	public FlowService$AjcClosure161(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		FlowService arg0 = (FlowService) state[0];
		FlowService arg1 = (FlowService) state[1];
		// The int travels boxed inside the state array, so it is unboxed rather than cast.
		int arg2 = Conversions.intValue(state[2]);
		String arg3 = (String) state[3];
		HistoricalEventType arg4 = (HistoricalEventType) state[4];
		JoinPoint arg5 = (JoinPoint) state[5];
		com.elverel.domain.content.flows.FlowService.auditExtractEncryptionAction_aroundBody160(arg0, arg1, arg2, arg3, arg4, arg5);
		return null;
	}
}
