/*
 * Replays getExtractDraftId for around advice using the service, user, one string and join point
 * held in the state array.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientExtractAppService$AjcClosure59 extends AroundClosure {
    public WebClientExtractAppService$AjcClosure59(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // The body's result is returned unchanged; only values captured at construction reach it.
        Object rv = WebClientExtractAppService.getExtractDraftId_aroundBody58((WebClientExtractAppService) state[0], (IAuthenticatedUser) state[1], (String) state[2], (JoinPoint) state[3]);
        return rv;
    }
}
