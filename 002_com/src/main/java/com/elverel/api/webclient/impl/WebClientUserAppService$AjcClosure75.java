/*
 * Around closure that reads five stored entries and hands them to
 * updateUserAuthSettings_aroundBody74, returning its result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure75 extends AroundClosure { 
	public WebClientUserAppService$AjcClosure75(Object[] args) { 
		super(args); 
	} 
	public Object run(Object[] args) { 
		Object[] state = ((Object[])this.state); 
		WebClientUserAppService ajc$this = (WebClientUserAppService) state[0]; 
		IAuthenticatedUser currentUser = (IAuthenticatedUser) state[1]; 
		List userLuids = (List) state[2]; 
		// The setting string sits at index 3 and the join point at index 4. The array must be
		// filled in this order, or the casts fail.
		String newAuthSetting = (String) state[3]; 
		JoinPoint thisJoinPoint = (JoinPoint) state[4]; 
		return WebClientUserAppService.updateUserAuthSettings_aroundBody74(ajc$this, currentUser, userLuids, newAuthSetting, thisJoinPoint); 
	} 
}
