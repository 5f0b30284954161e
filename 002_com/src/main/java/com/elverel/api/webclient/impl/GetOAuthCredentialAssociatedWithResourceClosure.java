/*
 * An AspectJ around-closure whose run calls getOAuthCredentialAssociatedWithResource_aroundBody12
 * and returns whatever it yields.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GetOAuthCredentialAssociatedWithResourceClosure extends AroundClosure
{
	public GetOAuthCredentialAssociatedWithResourceClosure(Object[] state) {
		super(state);
	}
	
	public Object run(Object[] _state) {
		Object[] state = this.state;
		// Reads service, user, two strings and join point from slots 0 to 4 of the constructor's
		// array, not from run's argument.
		Object ret = WebClientConnectionAuthAppService.getOAuthCredentialAssociatedWithResource_aroundBody12((WebClientConnectionAuthAppService)state[0], (IAuthenticatedUser)state[1], (String)state[2], (String)state[3], (JoinPoint)state[4]);
		return ret;
	}

}
