/*
 * Around closure that, when run, unpacks its stored state (service, current user, list of domain
 * names, join point) and returns the result of importServerUsersFromActiveDirectory_aroundBody6.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure7 extends AroundClosure { 
	public WebClientUserAppService$AjcClosure7(Object[] args) { 
		super(args); 
	} 
	public Object run(Object[] args) { 
		Object[] state = ((Object[])this.state); 
		// Each cast throws ClassCastException if the entry at that index has another type. Index 0
		// is the service instance the body runs against.
		WebClientUserAppService ajc$this = (WebClientUserAppService) state[0]; 
		IAuthenticatedUser currentUser = (IAuthenticatedUser) state[1]; 
		List domainNames = (List) state[2]; 
		JoinPoint thisJoinPoint = (JoinPoint) state[3]; 
		return WebClientUserAppService.importServerUsersFromActiveDirectory_aroundBody6(ajc$this, currentUser, domainNames, thisJoinPoint); 
	} 
}
