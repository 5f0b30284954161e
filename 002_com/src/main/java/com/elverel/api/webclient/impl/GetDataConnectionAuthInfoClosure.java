/*
 * An AspectJ around-closure whose run calls getDataConnectionAuthInfo_aroundBody28 with nine
 * captured values and returns its result to the advice.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.remoting.IResponseContext;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.RemoteIPChain;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GetDataConnectionAuthInfoClosure extends AroundClosure
{
	public GetDataConnectionAuthInfoClosure(Object[] state) {
		super(state);
	}
	
	public Object run(Object[] _state) {
		Object[] state = this.state;
		// Slot order: service, user, three strings, response context, remote IP chain,
		// localization info, then the join point in slot 8.
		Object ret = WebClientConnectionAuthAppService.getDataConnectionAuthInfo_aroundBody28((WebClientConnectionAuthAppService)state[0], (IAuthenticatedUser)state[1], (String)state[2], (String)state[3], (String)state[4], (IResponseContext)state[5], (RemoteIPChain)state[6], (LocalizationInfo)state[7], (JoinPoint)state[8]);
		return ret;
	}

}
