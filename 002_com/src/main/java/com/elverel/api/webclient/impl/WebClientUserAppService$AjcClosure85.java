/*
 * Around closure that unpacks seven stored entries and returns the result of
 * syncActiveDirectoryGroup_aroundBody84.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure85 extends AroundClosure { 
	public WebClientUserAppService$AjcClosure85(Object[] args) { 
		super(args); 
	} 
	public Object run(Object[] args) { 
		Object[] state = ((Object[])this.state); 
		WebClientUserAppService ajc$this = (WebClientUserAppService) state[0]; 
		IAuthenticatedUser user = (IAuthenticatedUser) state[1]; 
		// Indices 2 through 5 are all Strings. Their order (name, domain, default, authoritative)
		// is checked by nothing, because any String passes the cast.
		String name = (String) state[2]; 
		String domainName = (String) state[3]; 
		String defaultName = (String) state[4]; 
		String authoritativeName = (String) state[5]; 
		JoinPoint thisJoinPoint = (JoinPoint) state[6]; 
		return WebClientUserAppService.syncActiveDirectoryGroup_aroundBody84(ajc$this, user, name, domainName, defaultName, authoritativeName, thisJoinPoint); 
	} 
}
