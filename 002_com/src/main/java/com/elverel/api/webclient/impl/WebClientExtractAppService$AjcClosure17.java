/*
 * Replays a deleteExtractTaskInTransaction call for around advice, reading the service, user,
 * ArrayList, Integer and join point from state[0] through state[4].
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientExtractAppService$AjcClosure17 extends AroundClosure {
    public WebClientExtractAppService$AjcClosure17(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // Null is returned on every call because the body method produces no value.
        Object rv = null;
        WebClientExtractAppService.deleteExtractTaskInTransaction_aroundBody16((WebClientExtractAppService) state[0], (IAuthenticatedUser) state[1], (ArrayList) state[2], (Integer) state[3], (JoinPoint) state[4]);
        return rv;
    }
}
