/*
 * Holds the arguments for deleteSubscriptions_aroundBody22 so that around advice can invoke it
 * through run, which returns that method's result.
 */
package com.elverel.api.webclient.impl;

import org.aspectj.runtime.internal.AroundClosure;

public class WebClientSubscriptionAppService$AjcClosure23 extends AroundClosure
{ 
    public WebClientSubscriptionAppService$AjcClosure23(Object[] state)
    {
        super(state);
    }

    public Object run(Object[] ajc$args)
    {
        Object[] state = this.state;
        // ajc$args is ignored. The slots are the service, the user, a List and the JoinPoint, cast
        // in that order.
        return WebClientSubscriptionAppService.deleteSubscriptions_aroundBody22((com.elverel.api.webclient.impl.WebClientSubscriptionAppService) state[0], (com.elverel.domain.user.IAuthenticatedUser) state[1], (java.util.List) state[2], (org.aspectj.lang.JoinPoint) state[3]);
    }
}
