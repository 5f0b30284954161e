/*
 * Calls FlowService.updateFlowEncryptionStatus_aroundBody196 with twelve captured values and
 * returns null, as the body gives no result. The slots hold two FlowService values, three ints,
 * two Strings, an encryption state, an action type and two raw Maps.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.content.extracts.ExtractEncryptionActionType;
import com.elverel.domain.content.extracts.ExtractEncryptionState;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure197 extends AroundClosure {

	public FlowService$AjcClosure197(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		FlowService arg0 = (FlowService) state[0];
		FlowService arg1 = (FlowService) state[1];
		// Slots 2, 3 and 7 are boxed ints and are unboxed through Conversions. The other slots are
		// plain casts.
		int arg2 = Conversions.intValue(state[2]);
		int arg3 = Conversions.intValue(state[3]);
		String arg4 = (String) state[4];
		String arg5 = (String) state[5];
		ExtractEncryptionState arg6 = (ExtractEncryptionState) state[6];
		int arg7 = Conversions.intValue(state[7]);
		// The Maps are raw types, so their contents are not checked when they are cast.
		Map arg8 = (Map) state[8];
		Map arg9 = (Map) state[9];
		ExtractEncryptionActionType arg10 = (ExtractEncryptionActionType) state[10];
		JoinPoint arg11 = (JoinPoint) state[11];
		com.elverel.domain.content.flows.FlowService.updateFlowEncryptionStatus_aroundBody196(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10, arg11);
		return null;
	}
}
