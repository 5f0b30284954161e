/*
 * Calls FlowService.auditExtractEncryptionActionFailure_aroundBody158 with six captured values and
 * returns null, because the body has no result.
 */
package com.elverel.domain.content.flows;

import com.elverel.model.auditing.HistoricalEventType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure159 extends AroundClosure {

	public FlowService$AjcClosure159(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		FlowService arg0 = (FlowService) state[0];
		FlowService arg1 = (FlowService) state[1];
		int arg2 = Conversions.intValue(state[2]);
		// The RuntimeException is carried as an ordinary value. run only passes it to the body and
		// does not throw it here.
		RuntimeException arg3 = (RuntimeException) state[3];
		HistoricalEventType arg4 = (HistoricalEventType) state[4];
		JoinPoint arg5 = (JoinPoint) state[5];
		com.elverel.domain.content.flows.FlowService.auditExtractEncryptionActionFailure_aroundBody158(arg0, arg1, arg2, arg3, arg4, arg5);
		return null;
	}
}
