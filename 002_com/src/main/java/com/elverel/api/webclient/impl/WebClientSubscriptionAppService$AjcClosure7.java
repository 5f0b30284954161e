/*
 * Holds the nineteen arguments for createSubscriptionsWithSelfServiceSchedule_aroundBody6 so that
 * around advice can invoke it through run, which returns that method's result.
 */
package com.elverel.api.webclient.impl;

import org.aspectj.runtime.internal.AroundClosure;

public class WebClientSubscriptionAppService$AjcClosure7 extends AroundClosure
{ 
    public WebClientSubscriptionAppService$AjcClosure7(Object[] state)
    {
        super(state);
    }

    public Object run(Object[] ajc$args)
    {
        Object[] state = this.state;
        // The layout matches the createSubscriptions closure except at slot 2, which holds a
        // SelfServiceScheduleViewModel instead of a string. Slot 3 is a string, 4 and 5 Lists, 6
        // to 11 strings, 12 to 14 Booleans, 15 and 16 strings, 17 the flow details and 18 the
        // JoinPoint.
        return WebClientSubscriptionAppService.createSubscriptionsWithSelfServiceSchedule_aroundBody6((com.elverel.api.webclient.impl.WebClientSubscriptionAppService) state[0], (com.elverel.domain.user.IAuthenticatedUser) state[1], (com.elverel.api.webclient.viewmodels.SelfServiceScheduleViewModel) state[2], (java.lang.String) state[3], (java.util.List) state[4], (java.util.List) state[5], (java.lang.String) state[6], (java.lang.String) state[7], (java.lang.String) state[8], (java.lang.String) state[9], (java.lang.String) state[10], (java.lang.String) state[11], (java.lang.Boolean) state[12], (java.lang.Boolean) state[13], (java.lang.Boolean) state[14], (java.lang.String) state[15], (java.lang.String) state[16], (com.elverel.api.webclient.viewmodels.SubscriptionFlowDetailsViewModel) state[17], (org.aspectj.lang.JoinPoint) state[18]);
    }
}
