/*
 * Around closure that unpacks the service, user, three lists and the join point, and returns
 * updateUsersGroupMembership_aroundBody98's result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure99 extends AroundClosure { 
	public WebClientUserAppService$AjcClosure99(Object[] args) { 
		super(args); 
	} 
	public Object run(Object[] args) { 
		Object[] state = ((Object[])this.state); 
		WebClientUserAppService ajc$this = (WebClientUserAppService) state[0]; 
		IAuthenticatedUser currentUser = (IAuthenticatedUser) state[1]; 
		// Indices 2, 3 and 4 are all raw Lists, so the cast does not catch it if the add, remove
		// and user lists are filled out of order.
		List addUserLUIDs = (List) state[2]; 
		List removeUserLUIDs = (List) state[3]; 
		List userLUIDs = (List) state[4]; 
		JoinPoint thisJoinPoint = (JoinPoint) state[5]; 
		return WebClientUserAppService.updateUsersGroupMembership_aroundBody98(ajc$this, currentUser, addUserLUIDs, removeUserLUIDs, userLUIDs, thisJoinPoint); 
	} 
}
