/*
 * Around-advice closure for isWorkbookServerRefreshable, replaying the call with the service, user
 * and one string from state.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientExtractAppService$AjcClosure57 extends AroundClosure {
    public WebClientExtractAppService$AjcClosure57(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // Whatever the body returns is handed back as Object; the args given to run are not read.
        Object rv = WebClientExtractAppService.isWorkbookServerRefreshable_aroundBody56((WebClientExtractAppService) state[0], (IAuthenticatedUser) state[1], (String) state[2], (JoinPoint) state[3]);
        return rv;
    }
}
