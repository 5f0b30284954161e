/*
 * An AspectJ around-closure whose run calls getOAuthCredentials_aroundBody6 with captured paging
 * and filter parameters and returns its result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GetOAuthCredentialsClosure extends AroundClosure
{
	public GetOAuthCredentialsClosure(Object[] state) {
		super(state);
	}
	
	public Object run(Object[] _state) {
		Object[] state = this.state;
		// Slots 2 and 3 must be PagingParams then FilterParams; swapping them throws
		// ClassCastException before the body runs.
		Object ret = WebClientConnectionAuthAppService.getOAuthCredentials_aroundBody6((WebClientConnectionAuthAppService)state[0], (IAuthenticatedUser)state[1], (PagingParams)state[2], (FilterParams)state[3], (JoinPoint)state[4]);
		return ret;
	}

}
