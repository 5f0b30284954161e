/*
 * Around closure that unpacks the service, user, localization info, paging and filter parameters,
 * a list of existing IDs and the join point, then returns getGroups_aroundBody86's result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure87 extends AroundClosure { 
	public WebClientUserAppService$AjcClosure87(Object[] args) { 
		super(args); 
	} 
	public Object run(Object[] args) { 
		Object[] state = ((Object[])this.state); 
		WebClientUserAppService ajc$this = (WebClientUserAppService) state[0]; 
		IAuthenticatedUser user = (IAuthenticatedUser) state[1]; 
		LocalizationInfo localizationInfo = (LocalizationInfo) state[2]; 
		PagingParams paging = (PagingParams) state[3]; 
		FilterParams filter = (FilterParams) state[4]; 
		// Casting a raw List to List<String> is unchecked. The element types are not verified
		// here, so a non-String element fails only where it is read as a String.
		List<String> existingIDs = (List) state[5]; 
		JoinPoint thisJoinPoint = (JoinPoint) state[6]; 
		return WebClientUserAppService.getGroups_aroundBody86(ajc$this, user, localizationInfo, paging, filter, existingIDs, thisJoinPoint); 
	} 
}
