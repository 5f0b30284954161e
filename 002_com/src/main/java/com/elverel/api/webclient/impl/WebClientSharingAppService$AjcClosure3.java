/*
 * Lets the instrumentation aspect run the shareContent body: run casts and unboxes the ten slots
 * of the state array in the order shareContent fills them, and returns the body's
 * ShareContentResult.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WebClientSharingAppService$AjcClosure3  extends AroundClosure {

	public WebClientSharingAppService$AjcClosure3(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		return WebClientSharingAppService.shareContent_aroundBody2((WebClientSharingAppService)state[0],(IAuthenticatedUser)state[1],Conversions.intValue(state[2]),(String)state[3],(List)state[4],(String)state[5],(String)state[6],Conversions.booleanValue(state[7]),(List)state[8],(JoinPoint)state[9]);
	}
}
