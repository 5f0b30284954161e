/*
 * Replays pollExtractActionStatus for around advice from the service, user and three strings
 * captured in state.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientExtractAppService$AjcClosure51 extends AroundClosure {
    public WebClientExtractAppService$AjcClosure51(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // The three String slots cannot be told apart by their casts, so their order in the array
        // alone decides which parameter each fills.
        Object rv = WebClientExtractAppService.pollExtractActionStatus_aroundBody50((WebClientExtractAppService) state[0], (IAuthenticatedUser) state[1], (String) state[2], (String) state[3], (String) state[4], (JoinPoint) state[5]);
        return rv;
    }
}
