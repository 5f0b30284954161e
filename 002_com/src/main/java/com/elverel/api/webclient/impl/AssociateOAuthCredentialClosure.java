/*
 * An AspectJ around-closure that, on proceed, calls associateOAuthCredential_aroundBody0 with the
 * captured service, user, three strings and join point.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AssociateOAuthCredentialClosure extends AroundClosure
{
	public AssociateOAuthCredentialClosure(Object[] state) {
		super(state);
	}
	
	public Object run(Object[] _state) {
		Object[] state = this.state;
		WebClientConnectionAuthAppService.associateOAuthCredential_aroundBody0((WebClientConnectionAuthAppService)state[0], (IAuthenticatedUser)state[1], (String)state[2], (String)state[3], (String)state[4], (JoinPoint)state[5]);
		// The wrapped body returns nothing, so run yields null to the advice.
		return null;
	}

}
