/*
 * Around-advice closure for setDatasourceUsingRemoteQueryAgent, replaying the call with the
 * service, user and one string held in its state array.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientExtractAppService$AjcClosure19 extends AroundClosure {
    public WebClientExtractAppService$AjcClosure19(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // The body returns nothing, so the advice always receives null from proceeding.
        Object rv = null;
        WebClientExtractAppService.setDatasourceUsingRemoteQueryAgent_aroundBody18((WebClientExtractAppService) state[0], (IAuthenticatedUser) state[1], (String) state[2], (JoinPoint) state[3]);
        return rv;
    }
}
