/*
 * Around-advice closure for resumeTask, replaying the call from the service, user and list held in
 * state when advice proceeds.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientExtractAppService$AjcClosure33 extends AroundClosure {
    public WebClientExtractAppService$AjcClosure33(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // run does not read its args, so only values captured at construction reach the body.
        Object rv = WebClientExtractAppService.resumeTask_aroundBody32((WebClientExtractAppService) state[0], (IAuthenticatedUser) state[1], (List) state[2], (JoinPoint) state[3]);
        return rv;
    }
}
