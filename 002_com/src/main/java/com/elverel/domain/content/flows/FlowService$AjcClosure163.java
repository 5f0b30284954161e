/*
 * Calls FlowService.auditExtractEncryptionActionFailure_aroundBody162 with six captured values and
 * returns null when it finishes.
 */
package com.elverel.domain.content.flows;

import com.elverel.model.auditing.HistoricalEventType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure163 extends AroundClosure {

	public FlowService$AjcClosure163(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		FlowService arg0 = (FlowService) state[0];
		FlowService arg1 = (FlowService) state[1];
		int arg2 = Conversions.intValue(state[2]);
		// Slot 3 carries an exception object as data. The body receives it as a parameter, and run
		// itself does not throw it.
		RuntimeException arg3 = (RuntimeException) state[3];
		HistoricalEventType arg4 = (HistoricalEventType) state[4];
		JoinPoint arg5 = (JoinPoint) state[5];
		com.elverel.domain.content.flows.FlowService.auditExtractEncryptionActionFailure_aroundBody162(arg0, arg1, arg2, arg3, arg4, arg5);
		return null;
	}
}
