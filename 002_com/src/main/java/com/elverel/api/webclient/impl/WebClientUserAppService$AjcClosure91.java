/*
 * Around closure that reads four stored entries and returns the result of
 * searchActiveDirectoryGroupName_aroundBody90.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure91 extends AroundClosure { 
	public WebClientUserAppService$AjcClosure91(Object[] args) { 
		super(args); 
	} 
	public Object run(Object[] args) { 
		Object[] state = ((Object[])this.state); 
		WebClientUserAppService ajc$this = (WebClientUserAppService) state[0]; 
		IAuthenticatedUser user = (IAuthenticatedUser) state[1]; 
		// The partial group name at index 2 is forwarded as it is. No check is made here for null
		// or empty text.
		String partialADGroupName = (String) state[2]; 
		JoinPoint thisJoinPoint = (JoinPoint) state[3]; 
		return WebClientUserAppService.searchActiveDirectoryGroupName_aroundBody90(ajc$this, user, partialADGroupName, thisJoinPoint); 
	} 
}
