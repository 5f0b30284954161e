/*
 * Holds the arguments for setSubscriptionsSelfServiceSchedule_aroundBody14 so that around advice
 * can invoke it through run, which returns that method's result.
 */
package com.elverel.api.webclient.impl;

import org.aspectj.runtime.internal.AroundClosure;

public class WebClientSubscriptionAppService$AjcClosure15 extends AroundClosure
{ 
    public WebClientSubscriptionAppService$AjcClosure15(Object[] state)
    {
        super(state);
    }

    public Object run(Object[] ajc$args)
    {
        Object[] state = this.state;
        // ajc$args is ignored. The slots are the service, the user, a List, a
        // SelfServiceScheduleViewModel, a Boolean and the JoinPoint. A mismatched slot throws
        // ClassCastException.
        return WebClientSubscriptionAppService.setSubscriptionsSelfServiceSchedule_aroundBody14((com.elverel.api.webclient.impl.WebClientSubscriptionAppService) state[0], (com.elverel.domain.user.IAuthenticatedUser) state[1], (java.util.List) state[2], (com.elverel.api.webclient.viewmodels.SelfServiceScheduleViewModel) state[3], (java.lang.Boolean) state[4], (org.aspectj.lang.JoinPoint) state[5]);
    }
}
