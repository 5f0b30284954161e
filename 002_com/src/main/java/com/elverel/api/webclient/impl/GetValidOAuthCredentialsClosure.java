/*
 * An AspectJ around-closure whose run calls getValidOAuthCredentials_aroundBody8 and returns its
 * result, using the same slot layout as the getOAuthCredentials closure.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GetValidOAuthCredentialsClosure extends AroundClosure
{
	public GetValidOAuthCredentialsClosure(Object[] state) {
		super(state);
	}
	
	public Object run(Object[] _state) {
		Object[] state = this.state;
		// Slot 0 service, 1 user, 2 paging, 3 filter, 4 join point.
		Object ret = WebClientConnectionAuthAppService.getValidOAuthCredentials_aroundBody8((WebClientConnectionAuthAppService)state[0], (IAuthenticatedUser)state[1], (PagingParams)state[2], (FilterParams)state[3], (JoinPoint)state[4]);
		return ret;
	}

}
