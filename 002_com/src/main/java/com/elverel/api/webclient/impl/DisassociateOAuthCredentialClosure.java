/*
 * An AspectJ around-closure whose run calls disassociateOAuthCredential_aroundBody4 with the
 * captured service, user, two strings and join point.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DisassociateOAuthCredentialClosure extends AroundClosure
{
	public DisassociateOAuthCredentialClosure(Object[] state) {
		super(state);
	}
	
	public Object run(Object[] _state) {
		Object[] state = this.state;
		WebClientConnectionAuthAppService.disassociateOAuthCredential_aroundBody4((WebClientConnectionAuthAppService)state[0], (IAuthenticatedUser)state[1], (String)state[2], (String)state[3], (JoinPoint)state[4]);
		// The wrapped body is void, so null goes back to the advice.
		return null;
	}

}
