/*
 * Around closure that unpacks the service, user, group LUID, new name and join point, then calls
 * updateGroupName_aroundBody92.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure93 extends AroundClosure { 
	public WebClientUserAppService$AjcClosure93(Object[] args) { 
		super(args); 
	} 
	public Object run(Object[] args) { 
		Object[] state = ((Object[])this.state); 
		WebClientUserAppService ajc$this = (WebClientUserAppService) state[0]; 
		IAuthenticatedUser currentUser = (IAuthenticatedUser) state[1]; 
		String groupLuid = (String) state[2]; 
		// groupLuid and newName are both Strings, so their order at indices 2 and 3 is checked by
		// nothing.
		String newName = (String) state[3]; 
		JoinPoint thisJoinPoint = (JoinPoint) state[4]; 
		WebClientUserAppService.updateGroupName_aroundBody92(ajc$this, currentUser, groupLuid, newName, thisJoinPoint); 
		// run has to return an Object, so null is returned once the body finishes.
		return null; 
	} 
}
