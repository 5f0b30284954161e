/*
 * Around-advice closure for setExtractTaskPconnAttributes, replaying the call with a string, a
 * list and two more strings after the service and user.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientExtractAppService$AjcClosure27 extends AroundClosure {
    public WebClientExtractAppService$AjcClosure27(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // No value comes back from the body, so run returns null; the join point is carried last,
        // in state[6].
        Object rv = null;
        WebClientExtractAppService.setExtractTaskPconnAttributes_aroundBody26((WebClientExtractAppService) state[0], (IAuthenticatedUser) state[1], (String) state[2], (List) state[3], (String) state[4], (String) state[5], (JoinPoint) state[6]);
        return rv;
    }
}
