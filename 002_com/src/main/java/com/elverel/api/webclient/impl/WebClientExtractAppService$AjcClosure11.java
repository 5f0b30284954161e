/*
 * Lets around advice proceed with getExtractTasks by keeping the intercepted call's arguments in
 * the state array and replaying them through the static body method.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientExtractAppService$AjcClosure11 extends AroundClosure {
    public WebClientExtractAppService$AjcClosure11(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // Reads state[0] to state[5] as service, user, paging, filter, list and join point; the
        // args passed to run are not read, and the body's result is returned unchanged.
        Object rv = WebClientExtractAppService.getExtractTasks_aroundBody10((WebClientExtractAppService) state[0], (IAuthenticatedUser) state[1], (PagingParams) state[2], (FilterParams) state[3], (List) state[4], (JoinPoint) state[5]);
        return rv;
    }
}
