/*
 * Around closure that unpacks four stored entries and returns the result of
 * deleteUsers_aroundBody72.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure73 extends AroundClosure { 
	public WebClientUserAppService$AjcClosure73(Object[] args) { 
		super(args); 
	} 
	public Object run(Object[] args) { 
		Object[] state = ((Object[])this.state); 
		WebClientUserAppService ajc$this = (WebClientUserAppService) state[0]; 
		IAuthenticatedUser currentUser = (IAuthenticatedUser) state[1]; 
		// The list at index 2 is forwarded as users, not as LUIDs, which separates this call from
		// the deleteUsers_aroundBody70 path.
		List users = (List) state[2]; 
		JoinPoint thisJoinPoint = (JoinPoint) state[3]; 
		return WebClientUserAppService.deleteUsers_aroundBody72(ajc$this, currentUser, users, thisJoinPoint); 
	} 
}
