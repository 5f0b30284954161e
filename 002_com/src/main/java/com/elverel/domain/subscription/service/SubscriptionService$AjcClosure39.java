/*
 * Resumes setScheduleForSubscription from around advice, restoring the service, user, subscription
 * id, schedule id and flag before calling the static body.
 */
package com.elverel.domain.subscription.service;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SubscriptionService$AjcClosure39 extends AroundClosure {

    public SubscriptionService$AjcClosure39(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        SubscriptionService service = (SubscriptionService)args[0];
        IAuthenticatedUser user = (IAuthenticatedUser)state[1];
        int subscriptionId = Conversions.intValue(state[2]);
        int scheduleId = Conversions.intValue(state[3]);
        // Both ids are unboxed to int, but the flag stays a Boolean wrapper, so a null flag
        // reaches the body as null rather than false.
        Boolean flag = (Boolean)state[4];
        
        SubscriptionService.setScheduleForSubscription_aroundBody38(service, user, subscriptionId, scheduleId, flag);
        
        return null;
    }
}
