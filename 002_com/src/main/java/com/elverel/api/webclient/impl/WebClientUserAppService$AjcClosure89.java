/*
 * Around closure that reads five stored entries and returns the result of getGroup_aroundBody88.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure89 extends AroundClosure { 
	public WebClientUserAppService$AjcClosure89(Object[] args) { 
		super(args); 
	} 
	public Object run(Object[] args) { 
		Object[] state = ((Object[])this.state); 
		WebClientUserAppService ajc$this = (WebClientUserAppService) state[0]; 
		IAuthenticatedUser user = (IAuthenticatedUser) state[1]; 
		LocalizationInfo localizationInfo = (LocalizationInfo) state[2]; 
		// The group LUID at index 3 follows the localization info. Both are forwarded in that
		// order to the body.
		String groupLUID = (String) state[3]; 
		JoinPoint thisJoinPoint = (JoinPoint) state[4]; 
		return WebClientUserAppService.getGroup_aroundBody88(ajc$this, user, localizationInfo, groupLUID, thisJoinPoint); 
	} 
}
