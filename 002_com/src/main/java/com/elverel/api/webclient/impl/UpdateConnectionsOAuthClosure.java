/*
 * An AspectJ around-closure whose run calls updateConnectionsOAuth_aroundBody22 and returns its
 * result to the proceeding advice.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UpdateConnectionsOAuthClosure extends AroundClosure
{
	public UpdateConnectionsOAuthClosure(Object[] state) {
		super(state);
	}
	
	public Object run(Object[] _state) {
		Object[] state = this.state;
		 // Slots: service, user, raw List, string, join point, all read from the constructor's
		 // array.
		 Object ret = WebClientConnectionAuthAppService.updateConnectionsOAuth_aroundBody22((WebClientConnectionAuthAppService)state[0],
				 (IAuthenticatedUser)state[1],	(List)state[2], (String)state[3], (JoinPoint)state[4]);
		return ret;
	}
}
