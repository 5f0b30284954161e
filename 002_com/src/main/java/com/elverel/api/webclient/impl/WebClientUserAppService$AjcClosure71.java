/*
 * Around closure that reads four stored entries and passes them to deleteUsers_aroundBody70,
 * returning whatever that body returns.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure71 extends AroundClosure { 
	public WebClientUserAppService$AjcClosure71(Object[] args) { 
		super(args); 
	} 
	public Object run(Object[] args) { 
		Object[] state = ((Object[])this.state); 
		WebClientUserAppService ajc$this = (WebClientUserAppService) state[0]; 
		IAuthenticatedUser currentUser = (IAuthenticatedUser) state[1]; 
		// This closure and another one both forward to deleteUsers bodies; this one sends the list
		// held at index 2 to the body numbered 70.
		List userLuids = (List) state[2]; 
		JoinPoint thisJoinPoint = (JoinPoint) state[3]; 
		return WebClientUserAppService.deleteUsers_aroundBody70(ajc$this, currentUser, userLuids, thisJoinPoint); 
	} 
}
