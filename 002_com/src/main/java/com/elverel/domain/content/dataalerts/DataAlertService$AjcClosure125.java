/*
 * Around closure for DataAlertService.checkDataAlert: run unpacks a user, a boolean, two ints and
 * an IJobProgressHandler from its captured state and invokes the method body.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure125 extends AroundClosure {
	public DataAlertService$AjcClosure125(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Conversions.intValue on slots 3 and 4 cannot tell the two ints apart, so their order
		// must match how the state array was filled. The result is returned without boxing.
		return DataAlertService.checkDataAlert_aroundBody124((DataAlertService)state[0], (IAuthenticatedUser)state[1], Conversions.booleanValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (IJobProgressHandler)state[5], (JoinPoint)state[6]);
	}
}
