/*
 * Lets around advice run the static WebClientSubscriptionAppService.createSubscription_aroundBody0
 * later. The constructor stores the arguments in the AroundClosure state, and run returns that
 * method's result.
 */
package com.elverel.api.webclient.impl;

import org.aspectj.runtime.internal.AroundClosure;

public class WebClientSubscriptionAppService$AjcClosure1 extends AroundClosure
{ 
    public WebClientSubscriptionAppService$AjcClosure1(Object[] state)
    {
        super(state);
    }

    public Object run(Object[] ajc$args)
    {
        Object[] state = this.state;
        // Slot 0 is the service, slot 1 the user, slots 2 to 7 six strings and slot 8 the
        // JoinPoint. A slot of another type throws ClassCastException.
        return WebClientSubscriptionAppService.createSubscription_aroundBody0((com.elverel.api.webclient.impl.WebClientSubscriptionAppService) state[0], (com.elverel.domain.user.IAuthenticatedUser) state[1], (java.lang.String) state[2], (java.lang.String) state[3], (java.lang.String) state[4], (java.lang.String) state[5], (java.lang.String) state[6], (java.lang.String) state[7], (org.aspectj.lang.JoinPoint) state[8]);
    }
}
