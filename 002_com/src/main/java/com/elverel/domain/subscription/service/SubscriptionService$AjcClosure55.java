/*
 * Resumes runSubscriptionsForSchedule from around advice. It unpacks the user and schedule id from
 * state indexes 1 and 2 and calls the static body.
 */
package com.elverel.domain.subscription.service;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SubscriptionService$AjcClosure55 extends AroundClosure {

    public SubscriptionService$AjcClosure55(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        SubscriptionService service = (SubscriptionService)args[0];
        IAuthenticatedUser user = (IAuthenticatedUser)state[1];
        int scheduleId = Conversions.intValue(state[2]);
        
        // Boxing is needed because run returns Object; for example, a body result of 5 reaches the
        // advice as Integer 5.
        return Conversions.intObject(SubscriptionService.runSubscriptionsForSchedule_aroundBody54(service, user, scheduleId));
    }
}
