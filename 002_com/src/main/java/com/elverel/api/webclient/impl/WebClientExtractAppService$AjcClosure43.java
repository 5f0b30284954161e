/*
 * Replays runExtractRefreshesOnWorkbooks for around advice from the service, user, list and string
 * stored in state.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientExtractAppService$AjcClosure43 extends AroundClosure {
    public WebClientExtractAppService$AjcClosure43(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // The result is passed back unchanged as Object; the args given to run are not read.
        Object rv = WebClientExtractAppService.runExtractRefreshesOnWorkbooks_aroundBody42((WebClientExtractAppService) state[0], (IAuthenticatedUser) state[1], (List) state[2], (String) state[3], (JoinPoint) state[4]);
        return rv;
    }
}
