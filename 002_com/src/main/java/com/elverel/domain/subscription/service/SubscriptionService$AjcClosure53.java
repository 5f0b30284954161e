/*
 * Resumes runSubscriptionsForServerSchedule from around advice by calling the static body with the
 * service, user and schedule id.
 */
package com.elverel.domain.subscription.service;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SubscriptionService$AjcClosure53 extends AroundClosure {

    public SubscriptionService$AjcClosure53(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        SubscriptionService service = (SubscriptionService)args[0];
        IAuthenticatedUser user = (IAuthenticatedUser)state[1];
        int scheduleId = Conversions.intValue(state[2]);
        
        // The body's int result is boxed with intObject so the advice's proceed call receives it
        // as an Integer object.
        return Conversions.intObject(SubscriptionService.runSubscriptionsForServerSchedule_aroundBody52(service, user, scheduleId));
    }
}
