/*
 * Holds the arguments for setSubscriptionSubject_aroundBody16 so that around advice can invoke it
 * through run. The slots are the service, the user, two strings and the JoinPoint.
 */
package com.elverel.api.webclient.impl;

import org.aspectj.runtime.internal.AroundClosure;

public class WebClientSubscriptionAppService$AjcClosure17 extends AroundClosure
{ 
    public WebClientSubscriptionAppService$AjcClosure17(Object[] state)
    {
        super(state);
    }

    public Object run(Object[] ajc$args)
    {
        Object[] state = this.state;
        WebClientSubscriptionAppService.setSubscriptionSubject_aroundBody16((com.elverel.api.webclient.impl.WebClientSubscriptionAppService) state[0], (com.elverel.domain.user.IAuthenticatedUser) state[1], (java.lang.String) state[2], (java.lang.String) state[3], (org.aspectj.lang.JoinPoint) state[4]);
        // The called method returns nothing, so run always gives null back to the advice that
        // proceeds.
        return null;
    }
}
