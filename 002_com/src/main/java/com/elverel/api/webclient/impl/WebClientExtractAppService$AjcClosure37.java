/*
 * Around-advice closure for runCreateExtractsOnWorkbooks, replaying the call with two lists and a
 * Boolean after the service and user.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientExtractAppService$AjcClosure37 extends AroundClosure {
    public WebClientExtractAppService$AjcClosure37(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // Slots 2 and 3 are both raw Lists, so swapping them in the state array would not fail at
        // the cast.
        Object rv = WebClientExtractAppService.runCreateExtractsOnWorkbooks_aroundBody36((WebClientExtractAppService) state[0], (IAuthenticatedUser) state[1], (List) state[2], (List) state[3], (Boolean) state[4], (JoinPoint) state[5]);
        return rv;
    }
}
