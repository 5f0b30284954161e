/*
 * Around-advice closure for createExtractTasksWithExtraArgs: the array passed to the constructor
 * holds the intercepted call's state, and run replays that call through the static body method.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientExtractAppService$AjcClosure1 extends AroundClosure {
    public WebClientExtractAppService$AjcClosure1(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // Slots are read in a fixed order: service, user, three strings, two lists, a string and
        // the join point; an array laid out differently throws ClassCastException.
        Object rv = WebClientExtractAppService.createExtractTasksWithExtraArgs_aroundBody0((WebClientExtractAppService) state[0], (IAuthenticatedUser) state[1], (String) state[2], (String) state[3], (String) state[4], (List) state[5], (List) state[6], (String) state[7], (JoinPoint) state[8]);
        return rv;
    }
}
