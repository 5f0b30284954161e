/*
 * Replays getPreferredRefreshOptionByUrlName for around advice from the service, user and list
 * captured in state.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientExtractAppService$AjcClosure55 extends AroundClosure {
    public WebClientExtractAppService$AjcClosure55(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // Returns the body's result as Object; the join point comes from state[3].
        Object rv = WebClientExtractAppService.getPreferredRefreshOptionByUrlName_aroundBody54((WebClientExtractAppService) state[0], (IAuthenticatedUser) state[1], (List) state[2], (JoinPoint) state[3]);
        return rv;
    }
}
