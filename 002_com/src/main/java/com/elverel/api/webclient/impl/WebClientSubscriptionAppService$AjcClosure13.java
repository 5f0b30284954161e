/*
 * Holds the arguments for setSubscriptionsSchedule_aroundBody12 so that around advice can invoke
 * it through run, which returns that method's result.
 */
package com.elverel.api.webclient.impl;

import org.aspectj.runtime.internal.AroundClosure;

public class WebClientSubscriptionAppService$AjcClosure13 extends AroundClosure
{ 
    public WebClientSubscriptionAppService$AjcClosure13(Object[] state)
    {
        super(state);
    }

    public Object run(Object[] ajc$args)
    {
        Object[] state = this.state;
        // ajc$args is ignored. The slots are the service, the user, a List, a String, a Boolean
        // and the JoinPoint, cast in that order.
        return WebClientSubscriptionAppService.setSubscriptionsSchedule_aroundBody12((com.elverel.api.webclient.impl.WebClientSubscriptionAppService) state[0], (com.elverel.domain.user.IAuthenticatedUser) state[1], (java.util.List) state[2], (java.lang.String) state[3], (java.lang.Boolean) state[4], (org.aspectj.lang.JoinPoint) state[5]);
    }
}
