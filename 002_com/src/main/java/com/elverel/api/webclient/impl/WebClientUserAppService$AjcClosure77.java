/*
 * Around closure that unpacks the service, the current user, a capability string and the join
 * point, then calls resetMFAVerifiers_aroundBody76.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure77 extends AroundClosure { 
	public WebClientUserAppService$AjcClosure77(Object[] args) { 
		super(args); 
	} 
	public Object run(Object[] args) { 
		Object[] state = ((Object[])this.state); 
		WebClientUserAppService ajc$this = (WebClientUserAppService) state[0]; 
		IAuthenticatedUser currentUser = (IAuthenticatedUser) state[1]; 
		String userSystemMacResetMFAVerifiersCapability = (String) state[2]; 
		JoinPoint thisJoinPoint = (JoinPoint) state[3]; 
		// The body's return value is not used here, and run returns null in its place.
		WebClientUserAppService.resetMFAVerifiers_aroundBody76(ajc$this, currentUser, userSystemMacResetMFAVerifiersCapability, thisJoinPoint); 
		// run must return an Object, so null is returned after the body completes.
		return null; 
	} 
}
