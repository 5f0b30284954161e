/*
 * Resumes deleteAllSubscriptionsForSchedule from around advice, feeding its static body the
 * service, user and schedule id. Each run reads the user and id from the state array given to the
 * constructor.
 */
package com.elverel.domain.subscription.service;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SubscriptionService$AjcClosure23 extends AroundClosure {

    public SubscriptionService$AjcClosure23(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        SubscriptionService service = (SubscriptionService)args[0];
        IAuthenticatedUser user = (IAuthenticatedUser)state[1];
        int scheduleId = Conversions.intValue(state[2]);
        
        SubscriptionService.deleteAllSubscriptionsForSchedule_aroundBody22(service, user, scheduleId);
        
        // There is no body result to pass on, so the advice's proceed call gets null.
        return null;
    }
}
