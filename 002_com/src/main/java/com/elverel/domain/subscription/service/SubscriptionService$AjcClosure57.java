/*
 * Resumes findSubscriptionsForSchedule from around advice. Its body takes no user, so only the
 * schedule id is read from state, at index 1, and the body's result is returned unchanged.
 */
package com.elverel.domain.subscription.service;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SubscriptionService$AjcClosure57 extends AroundClosure {

    public SubscriptionService$AjcClosure57(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        SubscriptionService service = (SubscriptionService)args[0];
        int scheduleId = Conversions.intValue(state[1]);
        
        return SubscriptionService.findSubscriptionsForSchedule_aroundBody56(service, scheduleId);
    }
}
