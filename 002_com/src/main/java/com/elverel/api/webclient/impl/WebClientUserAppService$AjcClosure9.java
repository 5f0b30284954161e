/*
 * Around closure that unpacks the service, user, a username list, two mapping strings and the join
 * point, and returns importExternalUsers_aroundBody8's result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure9 extends AroundClosure { 
	public WebClientUserAppService$AjcClosure9(Object[] args) { 
		super(args); 
	} 
	public Object run(Object[] args) { 
		Object[] state = ((Object[])this.state); 
		WebClientUserAppService ajc$this = (WebClientUserAppService) state[0]; 
		IAuthenticatedUser currentUser = (IAuthenticatedUser) state[1]; 
		List usernames = (List) state[2]; 
		// mappedFullName and mappedEmail are both Strings, so their order at indices 3 and 4 is
		// checked by nothing; a swap in the array is passed on silently.
		String mappedFullName = (String) state[3]; 
		String mappedEmail = (String) state[4]; 
		JoinPoint thisJoinPoint = (JoinPoint) state[5]; 
		return WebClientUserAppService.importExternalUsers_aroundBody8(ajc$this, currentUser, usernames, mappedFullName, mappedEmail, thisJoinPoint); 
	} 
}
