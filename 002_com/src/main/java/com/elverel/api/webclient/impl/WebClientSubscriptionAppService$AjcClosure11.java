/*
 * Holds the arguments for getSubscriptions_aroundBody10 so that around advice can invoke it
 * through run, which returns that static method's result.
 */
package com.elverel.api.webclient.impl;

import org.aspectj.runtime.internal.AroundClosure;

public class WebClientSubscriptionAppService$AjcClosure11 extends AroundClosure
{ 
    public WebClientSubscriptionAppService$AjcClosure11(Object[] state)
    {
        super(state);
    }

    public Object run(Object[] ajc$args)
    {
        Object[] state = this.state;
        // ajc$args is not read. The slots are, in order, the service, the user, PagingParams,
        // FilterParams, a raw List and the JoinPoint.
        return WebClientSubscriptionAppService.getSubscriptions_aroundBody10((com.elverel.api.webclient.impl.WebClientSubscriptionAppService) state[0], (com.elverel.domain.user.IAuthenticatedUser) state[1], (com.elverel.api.webclient.PagingParams) state[2], (com.elverel.api.webclient.FilterParams) state[3], (java.util.List) state[4], (org.aspectj.lang.JoinPoint) state[5]);
    }
}
