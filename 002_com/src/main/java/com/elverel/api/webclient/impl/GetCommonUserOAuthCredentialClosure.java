/*
 * An AspectJ around-closure whose run calls getCommonUserOAuthCredential_aroundBody20 and returns
 * its result to the proceeding advice.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GetCommonUserOAuthCredentialClosure extends AroundClosure
{
	public GetCommonUserOAuthCredentialClosure(Object[] state) {
		super(state);
	}
	
	public Object run(Object[] _state) {
		Object[] state = this.state;
		// Slots hold service, user, raw List and join point; a mismatched slot throws
		// ClassCastException.
		Object ret = WebClientConnectionAuthAppService.getCommonUserOAuthCredential_aroundBody20((WebClientConnectionAuthAppService)state[0], (IAuthenticatedUser)state[1], (List)state[2], (JoinPoint)state[3]);
		return ret;
	}

}
