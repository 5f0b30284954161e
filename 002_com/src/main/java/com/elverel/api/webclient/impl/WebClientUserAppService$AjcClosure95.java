/*
 * Around closure that unpacks four stored entries and returns the result of
 * deleteGroups_aroundBody94.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure95 extends AroundClosure { 
	public WebClientUserAppService$AjcClosure95(Object[] args) { 
		super(args); 
	} 
	public Object run(Object[] args) { 
		Object[] state = ((Object[])this.state); 
		WebClientUserAppService ajc$this = (WebClientUserAppService) state[0]; 
		IAuthenticatedUser currentUser = (IAuthenticatedUser) state[1]; 
		// The raw List cast checks only that the entry is a List. Its elements are passed on
		// unchecked.
		List groupLuids = (List) state[2]; 
		JoinPoint thisJoinPoint = (JoinPoint) state[3]; 
		return WebClientUserAppService.deleteGroups_aroundBody94(ajc$this, currentUser, groupLuids, thisJoinPoint); 
	} 
}
