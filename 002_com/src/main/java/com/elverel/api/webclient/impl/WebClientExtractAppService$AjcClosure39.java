/*
 * Replays runExtractRefreshesOnDatasources for around advice from the service, user, list and
 * string captured in its state.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientExtractAppService$AjcClosure39 extends AroundClosure {
    public WebClientExtractAppService$AjcClosure39(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // The body's return value goes straight back to the advice; the join point is the last
        // slot, state[4].
        Object rv = WebClientExtractAppService.runExtractRefreshesOnDatasources_aroundBody38((WebClientExtractAppService) state[0], (IAuthenticatedUser) state[1], (List) state[2], (String) state[3], (JoinPoint) state[4]);
        return rv;
    }
}
