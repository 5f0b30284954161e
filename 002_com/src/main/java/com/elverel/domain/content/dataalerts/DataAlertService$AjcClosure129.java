/*
 * Around closure for DataAlertService.takeSuspendAction: run passes two service references, a
 * user, an int and a boolean from its state into the void body.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure129 extends AroundClosure {
	public DataAlertService$AjcClosure129(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The body returns nothing, so run returns null after the call. The boolean in slot 4 is
		// unboxed with Conversions.booleanValue.
		DataAlertService.takeSuspendAction_aroundBody128((DataAlertService)state[0], (DataAlertService)state[1], (IAuthenticatedUser)state[2], Conversions.intValue(state[3]), Conversions.booleanValue(state[4]), (JoinPoint)state[5]);
		return null;
	}
}
