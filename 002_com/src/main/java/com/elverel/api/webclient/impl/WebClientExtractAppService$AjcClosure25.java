/*
 * Replays setExtractTasksPriority for around advice, taking service, user, list, an int value and
 * join point from the state array.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WebClientExtractAppService$AjcClosure25 extends AroundClosure {
    public WebClientExtractAppService$AjcClosure25(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // The int is stored boxed in the Object array, so Conversions.intValue turns it back into
        // the primitive the body method takes.
        Object rv = WebClientExtractAppService.setExtractTasksPriority_aroundBody24((WebClientExtractAppService) state[0], (IAuthenticatedUser) state[1], (List) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]);
        return rv;
    }
}
