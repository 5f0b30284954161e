/*
 * Around closure that takes the service, the current user and the join point from its state and
 * returns getAuthenticatedUserInfo_aroundBody78's result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure79 extends AroundClosure { 
	public WebClientUserAppService$AjcClosure79(Object[] args) { 
		super(args); 
	} 
	public Object run(Object[] args) { 
		Object[] state = ((Object[])this.state); 
		WebClientUserAppService ajc$this = (WebClientUserAppService) state[0]; 
		// Only three state entries are read, so the join point is at index 2 here, not later as in
		// the closures that carry more arguments.
		IAuthenticatedUser currentUser = (IAuthenticatedUser) state[1]; 
		JoinPoint thisJoinPoint = (JoinPoint) state[2]; 
		return WebClientUserAppService.getAuthenticatedUserInfo_aroundBody78(ajc$this, currentUser, thisJoinPoint); 
	} 
}
