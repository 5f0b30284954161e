/*
 * Around-advice closure for getPreferredRefreshOption, replaying the call with the service, user
 * and an int held boxed in state.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WebClientExtractAppService$AjcClosure53 extends AroundClosure {
    public WebClientExtractAppService$AjcClosure53(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // Conversions.intValue unboxes state[2] into the primitive int parameter that the body
        // method expects.
        Object rv = WebClientExtractAppService.getPreferredRefreshOption_aroundBody52((WebClientExtractAppService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return rv;
    }
}
