/*
 * Wraps a call to FlowService.updateDatabaseForPersistFlow_aroundBody14 so that around advice can
 * carry it out later. The constructor stores nineteen captured values as the closure state. run
 * reads them back by position, casts the object slots and unboxes the primitive ones, then returns
 * the body's result unchanged.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.content.flows.documentservice.ParsedFlowUpload;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.keychain.Keychain;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure15 extends AroundClosure {

	public FlowService$AjcClosure15(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		FlowService arg0 = (FlowService) state[0];
		IAuthenticatedUser arg1 = (IAuthenticatedUser) state[1];
		String arg2 = (String) state[2];
		String arg3 = (String) state[3];
		// Primitive parameters are stored boxed in the state array, so slots 4, 5, 9, 14 and 16 go
		// through Conversions instead of a plain cast.
		boolean arg4 = Conversions.booleanValue(state[4]);
		int arg5 = Conversions.intValue(state[5]);
		String arg6 = (String) state[6];
		String arg7 = (String) state[7];
		Keychain arg8 = (Keychain) state[8];
		long arg9 = Conversions.longValue(state[9]);
		ParsedFlowUpload arg10 = (ParsedFlowUpload) state[10];
		String arg11 = (String) state[11];
		String arg12 = (String) state[12];
		String arg13 = (String) state[13];
		boolean arg14 = Conversions.booleanValue(state[14]);
		String arg15 = (String) state[15];
		boolean arg16 = Conversions.booleanValue(state[16]);
		FlowKind arg17 = (FlowKind) state[17];
		JoinPoint arg18 = (JoinPoint) state[18];
		// Every argument comes from the captured state, and run never reads its own args, so the
		// slot order has to match the body's parameter order.
		Object ret = FlowService.updateDatabaseForPersistFlow_aroundBody14(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10, arg11, arg12, arg13, arg14, arg15, arg16, arg17, arg18);
		return ret;
	}
}
