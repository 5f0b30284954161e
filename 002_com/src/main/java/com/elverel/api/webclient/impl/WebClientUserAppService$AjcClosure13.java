/*
 * Lets AspectJ around advice proceed into getServerUsers, passing localization, paging and filter
 * parameters through unchanged and returning the body's result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure13 extends AroundClosure {
	public WebClientUserAppService$AjcClosure13(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Seven slots are cast by position: service, user, LocalizationInfo, PagingParams,
		// FilterParams, list, join point; if one slot holds the wrong type the cast throws
		// ClassCastException before the body runs.
		Object result = WebClientUserAppService.getServerUsers_aroundBody12(
				(WebClientUserAppService) state[0],
				(IAuthenticatedUser) state[1],
				(LocalizationInfo) state[2],
				(PagingParams) state[3],
				(FilterParams) state[4], (List) state[5],
				(JoinPoint) state[6]);
		return result;
	}
}
