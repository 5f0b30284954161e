/*
 * Holds the arguments for createSubscriptionWithSelfServiceSchedule_aroundBody2 so that around
 * advice can invoke it through run, which returns that static method's result.
 */
package com.elverel.api.webclient.impl;

import org.aspectj.runtime.internal.AroundClosure;

public class WebClientSubscriptionAppService$AjcClosure3 extends AroundClosure
{ 
    public WebClientSubscriptionAppService$AjcClosure3(Object[] state)
    {
        super(state);
    }

    public Object run(Object[] ajc$args)
    {
        Object[] state = this.state;
        // ajc$args is ignored. Slot 0 is the service, slot 1 the user, slot 2 a
        // SelfServiceScheduleViewModel, slots 3 to 7 five strings and slot 8 the JoinPoint.
        return WebClientSubscriptionAppService.createSubscriptionWithSelfServiceSchedule_aroundBody2((com.elverel.api.webclient.impl.WebClientSubscriptionAppService) state[0], (com.elverel.domain.user.IAuthenticatedUser) state[1], (com.elverel.api.webclient.viewmodels.SelfServiceScheduleViewModel) state[2], (java.lang.String) state[3], (java.lang.String) state[4], (java.lang.String) state[5], (java.lang.String) state[6], (java.lang.String) state[7], (org.aspectj.lang.JoinPoint) state[8]);
    }
}
