/*
 * Replays getExtractEncryptionStats for around advice from the service, user, one string and join
 * point captured in state.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientExtractAppService$AjcClosure29 extends AroundClosure {
    public WebClientExtractAppService$AjcClosure29(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // Whatever the body returns is passed back as a plain Object; the args given to run are
        // not read.
        Object rv = WebClientExtractAppService.getExtractEncryptionStats_aroundBody28((WebClientExtractAppService) state[0], (IAuthenticatedUser) state[1], (String) state[2], (JoinPoint) state[3]);
        return rv;
    }
}
