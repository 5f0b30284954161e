/*
 * Around closure that unpacks three stored entries and returns the result of
 * getUserCapabilities_aroundBody80.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure81 extends AroundClosure { 
	public WebClientUserAppService$AjcClosure81(Object[] args) { 
		super(args); 
	} 
	public Object run(Object[] args) { 
		Object[] state = ((Object[])this.state); 
		WebClientUserAppService ajc$this = (WebClientUserAppService) state[0]; 
		// The current user at index 1 is the only call argument. The join point that follows it is
		// passed through as it is.
		IAuthenticatedUser currentUser = (IAuthenticatedUser) state[1]; 
		JoinPoint thisJoinPoint = (JoinPoint) state[2]; 
		return WebClientUserAppService.getUserCapabilities_aroundBody80(ajc$this, currentUser, thisJoinPoint); 
	} 
}
