/*
 * Around closure that reads the service, user, three name strings and the join point, and returns
 * createGroup_aroundBody82's result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure83 extends AroundClosure { 
	public WebClientUserAppService$AjcClosure83(Object[] args) { 
		super(args); 
	} 
	public Object run(Object[] args) { 
		Object[] state = ((Object[])this.state); 
		WebClientUserAppService ajc$this = (WebClientUserAppService) state[0]; 
		IAuthenticatedUser user = (IAuthenticatedUser) state[1]; 
		// Indices 2, 3 and 4 all hold Strings, so a mix-up in the order the array was filled
		// passes every cast and silently swaps the names.
		String localizedName = (String) state[2]; 
		String domainName = (String) state[3]; 
		String defaultName = (String) state[4]; 
		JoinPoint thisJoinPoint = (JoinPoint) state[5]; 
		return WebClientUserAppService.createGroup_aroundBody82(ajc$this, user, localizedName, domainName, defaultName, thisJoinPoint); 
	} 
}
