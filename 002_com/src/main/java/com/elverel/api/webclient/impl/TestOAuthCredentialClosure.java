/*
 * An AspectJ around-closure whose run calls testOAuthCredential_aroundBody18 and returns its
 * boolean outcome to the advice.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TestOAuthCredentialClosure extends AroundClosure
{
	public TestOAuthCredentialClosure(Object[] state) {
		super(state);
	}
	
	public Object run(Object[] _state) {
		Object[] state = this.state;
		// The body returns a primitive boolean; Conversions.booleanObject boxes it because run
		// must return an Object.
		Object ret = Conversions.booleanObject(WebClientConnectionAuthAppService.testOAuthCredential_aroundBody18((WebClientConnectionAuthAppService)state[0], (IAuthenticatedUser)state[1], (String)state[2], (JoinPoint)state[3]));
		return ret;
	}

}
