/*
 * Lets around advice proceed with runExtractTasks, replaying the captured service, user and list
 * through the static body method.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientExtractAppService$AjcClosure31 extends AroundClosure {
    public WebClientExtractAppService$AjcClosure31(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // The body's result is returned directly to the advice; the join point sits in state[3].
        Object rv = WebClientExtractAppService.runExtractTasks_aroundBody30((WebClientExtractAppService) state[0], (IAuthenticatedUser) state[1], (List) state[2], (JoinPoint) state[3]);
        return rv;
    }
}
