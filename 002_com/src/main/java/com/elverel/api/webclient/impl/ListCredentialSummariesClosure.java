/*
 * An AspectJ around-closure whose run calls listCredentialSummaries_aroundBody10 with the captured
 * service, user, one string and join point.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ListCredentialSummariesClosure extends AroundClosure
{
	public ListCredentialSummariesClosure(Object[] state) {
		super(state);
	}
	
	public Object run(Object[] _state) {
		Object[] state = this.state;
		Object ret = WebClientConnectionAuthAppService.listCredentialSummaries_aroundBody10((WebClientConnectionAuthAppService)state[0], (IAuthenticatedUser)state[1], (String)state[2], (JoinPoint)state[3]);
		// The body's result is returned unchanged to the advice.
		return ret;
	}

}
