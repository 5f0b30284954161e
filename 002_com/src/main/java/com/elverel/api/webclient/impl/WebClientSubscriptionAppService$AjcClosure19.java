/*
 * Holds the arguments for setSubscriptionsDataCondition_aroundBody18 so that around advice can
 * invoke it through run, which returns that method's result.
 */
package com.elverel.api.webclient.impl;

import org.aspectj.runtime.internal.AroundClosure;

public class WebClientSubscriptionAppService$AjcClosure19 extends AroundClosure
{ 
    public WebClientSubscriptionAppService$AjcClosure19(Object[] state)
    {
        super(state);
    }

    public Object run(Object[] ajc$args)
    {
        Object[] state = this.state;
        // ajc$args is ignored. The slots are the service, the user, a List, an
        // ISubscription.DataConditionType and the JoinPoint, cast in that order.
        return WebClientSubscriptionAppService.setSubscriptionsDataCondition_aroundBody18((com.elverel.api.webclient.impl.WebClientSubscriptionAppService) state[0], (com.elverel.domain.user.IAuthenticatedUser) state[1], (java.util.List) state[2], (com.elverel.domain.subscription.ISubscription.DataConditionType) state[3], (org.aspectj.lang.JoinPoint) state[4]);
    }
}
