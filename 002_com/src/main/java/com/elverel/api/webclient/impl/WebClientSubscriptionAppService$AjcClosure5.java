/*
 * Holds the nineteen arguments for createSubscriptions_aroundBody4 so that around advice can
 * invoke it through run, which returns that method's result.
 */
package com.elverel.api.webclient.impl;

import org.aspectj.runtime.internal.AroundClosure;

public class WebClientSubscriptionAppService$AjcClosure5 extends AroundClosure
{ 
    public WebClientSubscriptionAppService$AjcClosure5(Object[] state)
    {
        super(state);
    }

    public Object run(Object[] ajc$args)
    {
        Object[] state = this.state;
        // ajc$args is ignored. Slot 0 is the service and slot 1 the user. Slots 2 and 3 are
        // strings, 4 and 5 Lists, 6 to 11 strings, 12 to 14 Booleans, 15 and 16 strings, 17 a
        // SubscriptionFlowDetailsViewModel and 18 the JoinPoint.
        return WebClientSubscriptionAppService.createSubscriptions_aroundBody4((com.elverel.api.webclient.impl.WebClientSubscriptionAppService) state[0], (com.elverel.domain.user.IAuthenticatedUser) state[1], (java.lang.String) state[2], (java.lang.String) state[3], (java.util.List) state[4], (java.util.List) state[5], (java.lang.String) state[6], (java.lang.String) state[7], (java.lang.String) state[8], (java.lang.String) state[9], (java.lang.String) state[10], (java.lang.String) state[11], (java.lang.Boolean) state[12], (java.lang.Boolean) state[13], (java.lang.Boolean) state[14], (java.lang.String) state[15], (java.lang.String) state[16], (com.elverel.api.webclient.viewmodels.SubscriptionFlowDetailsViewModel) state[17], (org.aspectj.lang.JoinPoint) state[18]);
    }
}
