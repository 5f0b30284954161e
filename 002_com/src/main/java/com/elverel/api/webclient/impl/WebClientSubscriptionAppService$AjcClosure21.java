/*
 * Holds the arguments for resumeSubscription_aroundBody20 so that around advice can invoke it
 * through run. The slots are the service, the user, one String and the JoinPoint.
 */
package com.elverel.api.webclient.impl;

import org.aspectj.runtime.internal.AroundClosure;

public class WebClientSubscriptionAppService$AjcClosure21 extends AroundClosure
{ 
    public WebClientSubscriptionAppService$AjcClosure21(Object[] state)
    {
        super(state);
    }

    public Object run(Object[] ajc$args)
    {
        Object[] state = this.state;
        WebClientSubscriptionAppService.resumeSubscription_aroundBody20((com.elverel.api.webclient.impl.WebClientSubscriptionAppService) state[0], (com.elverel.domain.user.IAuthenticatedUser) state[1], (java.lang.String) state[2], (org.aspectj.lang.JoinPoint) state[3]);
        // That method returns nothing, so null is always what run hands back.
        return null;
    }
}
