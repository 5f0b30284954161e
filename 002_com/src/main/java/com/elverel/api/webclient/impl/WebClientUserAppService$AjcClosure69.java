/*
 * Wraps a call to getUserNames_aroundBody68 as an AspectJ around closure. The constructor hands
 * the captured values to AroundClosure, which keeps them as its state. When run is called, it
 * unpacks that array by position and forwards the values together with the join point.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure69 extends AroundClosure { 
	public WebClientUserAppService$AjcClosure69(Object[] args) { 
		super(args); 
	} 
	public Object run(Object[] args) { 
		// The args parameter is not used; the values come from the array given at construction.
		// The indices here must therefore match the order in which that array was filled.
		Object[] state = ((Object[])this.state); 
		WebClientUserAppService ajc$this = (WebClientUserAppService) state[0]; 
		IAuthenticatedUser user = (IAuthenticatedUser) state[1]; 
		LocalizationInfo localizationInfo = (LocalizationInfo) state[2]; 
		PagingParams pagingParams = (PagingParams) state[3]; 
		FilterParams filters = (FilterParams) state[4]; 
		List existingIDs = (List) state[5]; 
		JoinPoint thisJoinPoint = (JoinPoint) state[6]; 
		return WebClientUserAppService.getUserNames_aroundBody68(ajc$this, user, localizationInfo, pagingParams, filters, existingIDs, thisJoinPoint); 
	} 
}
