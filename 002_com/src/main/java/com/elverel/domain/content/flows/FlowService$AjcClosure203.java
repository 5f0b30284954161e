/*
 * Calls FlowService.updateFlowVersions_aroundBody202 with seven captured values and returns null,
 * because the body has no result.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.content.extracts.ExtractEncryptionState;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure203 extends AroundClosure {

	public FlowService$AjcClosure203(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		FlowService arg0 = (FlowService) state[0];
		FlowService arg1 = (FlowService) state[1];
		// Slots 2 and 3 hold boxed ints, so they are unboxed rather than cast. The remaining slots
		// are cast to their parameter types in the order the body declares them.
		int arg2 = Conversions.intValue(state[2]);
		int arg3 = Conversions.intValue(state[3]);
		Map arg4 = (Map) state[4];
		ExtractEncryptionState arg5 = (ExtractEncryptionState) state[5];
		JoinPoint arg6 = (JoinPoint) state[6];
		com.elverel.domain.content.flows.FlowService.updateFlowVersions_aroundBody202(arg0, arg1, arg2, arg3, arg4, arg5, arg6);
		return null;
	}
}
