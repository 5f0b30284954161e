/*
 * Replays runCreateExtractsOnDatasources for around advice using the service, user, list and a
 * Boolean flag from state.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientExtractAppService$AjcClosure35 extends AroundClosure {
    public WebClientExtractAppService$AjcClosure35(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // The flag is cast as a boxed Boolean, not unboxed, so a null in state[3] reaches the body
        // as null.
        Object rv = WebClientExtractAppService.runCreateExtractsOnDatasources_aroundBody34((WebClientExtractAppService) state[0], (IAuthenticatedUser) state[1], (List) state[2], (Boolean) state[3], (JoinPoint) state[4]);
        return rv;
    }
}
