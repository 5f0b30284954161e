/*
 * An AspectJ around-closure whose run calls deleteOAuthCredentials_aroundBody14 and passes back
 * its result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DeleteOAuthCredentialsClosure extends AroundClosure
{
	public DeleteOAuthCredentialsClosure(Object[] state) {
		super(state);
	}
	
	public Object run(Object[] _state) {
		Object[] state = this.state;
		// Slot 2 is cast to a raw List, so its element type is not checked here.
		Object ret = WebClientConnectionAuthAppService.deleteOAuthCredentials_aroundBody14((WebClientConnectionAuthAppService)state[0], (IAuthenticatedUser)state[1], (List)state[2], (JoinPoint)state[3]);
		return ret;
	}

}
