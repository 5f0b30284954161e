/*
 * Lets the instrumentation aspect run the verifyNamedSharingIsValidForUser body: run unpacks the
 * four-slot state array by position, unboxes the user id, calls the static body and returns null
 * because that body is void.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WebClientSharingAppService$AjcClosure1  extends AroundClosure {

	public WebClientSharingAppService$AjcClosure1(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		WebClientSharingAppService.verifyNamedSharingIsValidForUser_aroundBody0((WebClientSharingAppService)state[0],(IAuthenticatedUser)state[1],Conversions.intValue(state[2]),(JoinPoint)state[3]);
		return null;
	}
}
