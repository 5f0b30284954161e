/*
 * Around closure that reads the service, user, localization info, a list of user LUIDs and the
 * join point, then returns getUsersGroupMembership_aroundBody96's result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure97 extends AroundClosure { 
	public WebClientUserAppService$AjcClosure97(Object[] args) { 
		super(args); 
	} 
	public Object run(Object[] args) { 
		Object[] state = ((Object[])this.state); 
		WebClientUserAppService ajc$this = (WebClientUserAppService) state[0]; 
		IAuthenticatedUser currentUser = (IAuthenticatedUser) state[1]; 
		LocalizationInfo localizationInfo = (LocalizationInfo) state[2]; 
		// The LUID list at index 3 comes after the localization info, unlike several other
		// closures where a list sits at index 2.
		List userLuids = (List) state[3]; 
		JoinPoint thisJoinPoint = (JoinPoint) state[4]; 
		return WebClientUserAppService.getUsersGroupMembership_aroundBody96(ajc$this, currentUser, localizationInfo, userLuids, thisJoinPoint); 
	} 
}
