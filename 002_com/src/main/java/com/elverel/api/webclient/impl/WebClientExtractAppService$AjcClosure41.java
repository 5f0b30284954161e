/*
 * Around-advice closure for runExtractRefreshesOnPublishedConnection, replaying the call with two
 * strings, a list and a string after the service and user.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientExtractAppService$AjcClosure41 extends AroundClosure {
    public WebClientExtractAppService$AjcClosure41(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // The body yields nothing, so null is returned; the three String slots cannot be told
        // apart by their casts, so array order alone decides which parameter each fills.
        Object rv = null;
        WebClientExtractAppService.runExtractRefreshesOnPublishedConnection_aroundBody40((WebClientExtractAppService) state[0], (IAuthenticatedUser) state[1], (String) state[2], (String) state[3], (List) state[4], (String) state[5], (JoinPoint) state[6]);
        return rv;
    }
}
