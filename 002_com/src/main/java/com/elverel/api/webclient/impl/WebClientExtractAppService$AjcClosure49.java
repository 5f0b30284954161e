/*
 * Around-advice closure for changeExtractToLiveActionOnDatasources, replaying the call with the
 * captured service, user, list and string.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientExtractAppService$AjcClosure49 extends AroundClosure {
    public WebClientExtractAppService$AjcClosure49(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // Casts follow the fixed slot order 0 to 4; a wrong type in any slot throws
        // ClassCastException before the body runs.
        Object rv = WebClientExtractAppService.changeExtractToLiveActionOnDatasources_aroundBody48((WebClientExtractAppService) state[0], (IAuthenticatedUser) state[1], (List) state[2], (String) state[3], (JoinPoint) state[4]);
        return rv;
    }
}
