/*
 * An AspectJ around-closure whose run calls deleteMySavedPasswordsAndCredentials_aroundBody26 with
 * the captured service, user and join point.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DeleteMySavedPasswordsAndCredentialsClosure extends AroundClosure
{
	public DeleteMySavedPasswordsAndCredentialsClosure(Object[] state) {
		super(state);
	}
	
	public Object run(Object[] _state) {
		// Reads the constructor's array, ignoring run's argument; returns null since the body is
		// void.
		Object[] state = this.state;
		WebClientConnectionAuthAppService.deleteMySavedPasswordsAndCredentials_aroundBody26((WebClientConnectionAuthAppService)state[0], (IAuthenticatedUser)state[1], (JoinPoint)state[2]);
		return null;
	}

}
