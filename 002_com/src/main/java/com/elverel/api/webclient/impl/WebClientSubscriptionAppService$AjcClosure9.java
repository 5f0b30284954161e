/*
 * Holds the arguments for checkIfCanSupportExtractRefreshSubscription_aroundBody8 so that around
 * advice can invoke it through run, which returns that method's result.
 */
package com.elverel.api.webclient.impl;

import org.aspectj.runtime.internal.AroundClosure;

public class WebClientSubscriptionAppService$AjcClosure9 extends AroundClosure
{ 
    public WebClientSubscriptionAppService$AjcClosure9(Object[] state)
    {
        super(state);
    }

    public Object run(Object[] ajc$args)
    {
        Object[] state = this.state;
        // ajc$args is ignored. The slots are the service, the user, one String and the JoinPoint,
        // cast in that order.
        return WebClientSubscriptionAppService.checkIfCanSupportExtractRefreshSubscription_aroundBody8((com.elverel.api.webclient.impl.WebClientSubscriptionAppService) state[0], (com.elverel.domain.user.IAuthenticatedUser) state[1], (java.lang.String) state[2], (org.aspectj.lang.JoinPoint) state[3]);
    }
}
